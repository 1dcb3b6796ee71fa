/*
 * Checked error carrying a response text, an error text and an integer error code, each readable
 * through a getter. The constructor throws on null strings, so equals and hashCode can rely on
 * non-null fields. Both cover all three fields, so equal instances hash alike.
 */
package app.network;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionException extends ApiException {

    private final String response;

    private final String error;

    private final int errorCode;

    /**
     * errorCode is stored as given, with no range check.
     */
    public ConnectionException(String response, String error, int errorCode) {
        super();
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(error, "error");
        this.response = response;
        this.error = error;
        this.errorCode = errorCode;
    }

    public final String getError() {
        return this.error;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getResponse() {
        return this.response;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            ConnectionException that;
            if (other instanceof ConnectionException) {
                that = (ConnectionException)other;
            } else {
                that = null;
            }

            if (that == null) {
                return false;
            }

            // The break is reached only when both response and error match; otherwise the block
            // returns false before errorCode is compared.
            fieldsMatch: {
               if (Intrinsics.areEqual(this.response, that.response)) {
                  if (Intrinsics.areEqual(this.error, that.error)) {
                     break fieldsMatch;
                  }
               }

               return false;
            }

            if (this.errorCode == that.errorCode) {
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
        // Example: response hash 1, error hash 2 and errorCode 3 give (1*31+2)*31+3 = 1026.
        return (this.response.hashCode() * 31 + this.error.hashCode()) * 31 + this.errorCode;
    }

    @Override
    public String toString() {
        return "RtuApiConnectionException(response=" + this.response + ", error=" + this.error + ", errorCode=" + this.errorCode + ')';
    }
}
