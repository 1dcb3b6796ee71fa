/*
 * Checked error that wraps a non-null Throwable and bases equality, hashing and toString on it.
 */
package app.network;

import kotlin.jvm.internal.Intrinsics;

public final class UnknownException extends ApiException {

    private final Throwable cause;

    public UnknownException(Throwable t) {
        super();
        Intrinsics.checkNotNullParameter(t, "t");
        this.cause = t;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            UnknownException that;
            if (other instanceof UnknownException) {
                that = (UnknownException)other;
            } else {
                that = null;
            }

            if (that == null) {
                return false;
            }

            // Delegates to the wrapped Throwable's own equals, which is identity unless that type
            // overrides it.
            if (!Intrinsics.areEqual(this.cause, that.cause)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both use only the wrapped Throwable.
        return this.cause.hashCode();
    }

    @Override
    public String toString() {
        return "RtuApiUnknownException(t=" + this.cause + ')';
    }
}
