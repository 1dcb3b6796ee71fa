/*
 * Immutable value that describes the do-not-disturb service: whether it is available, whether it
 * is on, and its guid. equals and hashCode cover all three fields, so two settings that differ
 * only in guid are unequal.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class DoNotDisturbSettings {
    private final String guid;
    private final boolean isAvailable;
    private final boolean isEnabled;

    public DoNotDisturbSettings(boolean isAvailable, boolean isEnabled, String guid) {
        // The guid must be non-null; the constructor throws otherwise.
        Intrinsics.checkNotNullParameter(guid, "guid");
        this.isAvailable = isAvailable;
        this.isEnabled = isEnabled;
        this.guid = guid;
    }

    public final String getGuid() {
        return this.guid;
    }

    public final boolean isAvailable() {
        return this.isAvailable;
    }

    public final boolean isEnabled() {
        return this.isEnabled;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DoNotDisturbSettings)) {
            return false;
        }
        DoNotDisturbSettings doNotDisturbSettings = (DoNotDisturbSettings) other;
        if (this.isAvailable != doNotDisturbSettings.isAvailable) {
            return false;
        }
        if (this.isEnabled != doNotDisturbSettings.isEnabled) {
            return false;
        }
        return Intrinsics.areEqual(this.guid, doNotDisturbSettings.guid);
    }

    public int hashCode() {
        // Folds isAvailable, isEnabled and guid with multiplier 31, using the same fields that
        // equals compares, so equal settings hash equally.
        return (((Boolean.hashCode(this.isAvailable) * 31) + Boolean.hashCode(this.isEnabled)) * 31) + this.guid.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "DoNotDisturbSettings(isAvailable=" + this.isAvailable + ", isEnabled=" + this.isEnabled + ", guid=" + this.guid + ')';
    }
}
