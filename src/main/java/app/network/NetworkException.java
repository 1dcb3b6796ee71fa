/*
 * Checked error holding an integer code and a non-null reason, exposed through getters and
 * compared by value in equals and hashCode.
 */
package app.network;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkException extends ApiException {

    private final int code;

    private final String reason;

    public NetworkException(int code, String reason) {
        super();
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.code = code;
        this.reason = reason;
    }

    // Falls back to the default value of each argument whose bit is set in mask
    public NetworkException(int code, String reason, int mask, DefaultConstructorMarker marker) {
        // Bit 1 replaces code with -1 and bit 2 replaces reason with an empty string; for example
        // mask 3 gives (-1, "") whatever was passed, and the marker is ignored.
        this((mask & 1) != 0 ? -1 : code, (mask & 2) != 0 ? "" : reason);
    }

    public final int getCode() {
        return this.code;
    }

    public final String getReason() {
        return this.reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            NetworkException that;
            if (other instanceof NetworkException) {
                that = (NetworkException)other;
            } else {
                that = null;
            }

            if (that == null) {
                return false;
            }

            // Both fields must match; any mismatch falls through to the false return.
            if (this.code == that.code) {
                if (Intrinsics.areEqual(this.reason, that.reason)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Example: code 1 and reason hash 5 give 1*31+5 = 36.
        return this.code * 31 + this.reason.hashCode();
    }

    @Override
    public String toString() {
        return "RtuApiNetworkException(code=" + this.code + ", reason=" + this.reason + ')';
    }
}
