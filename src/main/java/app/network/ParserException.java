/*
 * Checked error pairing a non-null reason text with a response text, compared and hashed by both
 * strings.
 */
package app.network;

import kotlin.jvm.internal.Intrinsics;

public final class ParserException extends ApiException {

    private final String reason;

    private final String response;

    public ParserException(String reason, String response) {
        super();
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(response, "response");
        this.reason = reason;
        this.response = response;
    }

    @Override
    public boolean equals(Object other) {
        // An identical reference skips the checks and reaches the final true return; otherwise
        // each field mismatch returns false early.
        if (this != other) {
            ParserException that;
            if (other instanceof ParserException) {
                that = (ParserException)other;
            } else {
                that = null;
            }

            // Covers null and any argument that is not a ParserException, since the instanceof
            // test left that as null.
            if (that == null) {
                return false;
            }

            if (!Intrinsics.areEqual(this.reason, that.reason)) {
                return false;
            }

            if (!Intrinsics.areEqual(this.response, that.response)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal instances produce equal hashes.
        return this.reason.hashCode() * 31 + this.response.hashCode();
    }

    @Override
    public String toString() {
        return "RtuApiParserException(reason=" + this.reason + ", response=" + this.response + ')';
    }
}
