/*
 * Pairs a terminals map with a count of available terminals. Both values are immutable references,
 * and equality and hashing cover both.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** Terminals info. */
public final class RtuTerminals {

    /**
     * Stored as the reference passed in, and the getter returns that same reference.
     */
    private final Map terminals;
    private final int availableTerminalsCount;

    @NotNull
    public final Map getTerminals() {
        return this.terminals;
    }

    public final int getAvailableTerminalsCount() {
        return this.availableTerminalsCount;
    }

    public RtuTerminals(@NotNull Map terminals, int availableTerminalsCount) {
        super();
        this.terminals = terminals;
        this.availableTerminalsCount = availableTerminalsCount;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RtuTerminals)) {
            return false;
        } else {
            RtuTerminals that = (RtuTerminals)other;
            // Intrinsics.areEqual delegates to Map.equals, so maps with the same entries match
            // even if their implementations differ.
            if (!Intrinsics.areEqual(this.terminals, that.terminals)) {
                return false;
            } else {
                return this.availableTerminalsCount == that.availableTerminalsCount;
            }
        }
    }

    public int hashCode() {
        int result;
        result = this.terminals.hashCode();
        // Integer.hashCode returns the value itself; for example, a map hash of 7 with a count of
        // 3 gives 7*31+3 = 220.
        result = result * 31 + Integer.hashCode(this.availableTerminalsCount);
        return result;
    }

    @NotNull
    public String toString() {
        Map terminals = this.terminals;
        int availableTerminalsCount = this.availableTerminalsCount;
        return "RtuTerminals(terminals=" + terminals + ", availableTerminalsCount=" + availableTerminalsCount + ")";
    }
}
