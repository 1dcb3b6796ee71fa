/*
 * Immutable pair of access and refresh token strings, either of which may be null, compared by
 * value.
 */
package api;

import kotlin.jvm.internal.Intrinsics;

public final class AuthToken {
    private final String accessToken;
    private final String refreshToken;

    public AuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AuthToken)) {
            return false;
        }
        AuthToken authToken = (AuthToken) object;
        // Fields are compared with a null-safe equality, so two tokens whose fields are both null
        // are equal.
        if (!Intrinsics.areEqual(this.accessToken, authToken.accessToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.refreshToken, authToken.refreshToken)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.accessToken;
        // The hash is 31 times the access token's hash plus the refresh token's hash, with null
        // counting as 0, so two null fields give 0.
        int iHashCode = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.refreshToken;
        return iHashCode + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AuthToken(accessToken=" + this.accessToken + ", refreshToken=" + this.refreshToken + ")";
    }
}
