/*
 * Checked error holding an integer code, a reason and a response string, compared by value. The
 * constructors reject null strings, which lets equals and hashCode use the fields without null
 * checks. equals, hashCode and toString all cover the same three fields, so equal instances hash
 * alike.
 */
package app.network;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CommandException extends ApiException {

    private final int code;

    private final String reason;

    private final String response;

    public CommandException(int code, String reason, String response) {
        super();
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(response, "response");
        this.code = code;
        this.reason = reason;
        this.response = response;
    }

    // Falls back to the default value of each argument whose bit is set in mask
    public CommandException(int code, String reason, String response, int mask, DefaultConstructorMarker marker) {
        // Example: mask 5 (bits 1 and 4) yields code -1, the given reason and an empty response;
        // the marker argument is not used.
        this((mask & 1) != 0 ? -1 : code, (mask & 2) != 0 ? "" : reason, (mask & 4) != 0 ? "" : response);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            CommandException that;
            if (other instanceof CommandException) {
                that = (CommandException)other;
            } else {
                that = null;
            }

            if (that == null) {
                return false;
            }

            // Leaving this block by break means code and reason both matched; reaching the return
            // below means one of them differed.
            fieldsMatch: {
               if (this.code == that.code) {
                  if (Intrinsics.areEqual(this.reason, that.reason)) {
                     break fieldsMatch;
                  }
               }

               return false;
            }

            if (Intrinsics.areEqual(this.response, that.response)) {
               return true;
            } else {
               return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Int arithmetic may overflow and wrap here, which does not affect its use as a hash.
        return (this.code * 31 + this.reason.hashCode()) * 31 + this.response.hashCode();
    }

    @Override
    public String toString() {
        return "RtuApiCommandException(code=" + this.code + ", reason=" + this.reason + ", response=" + this.response + ')';
    }
}
