/*
 * Immutable record of the locally stored account: login, the AuthNode it authenticated against, a
 * logged-in flag and a web-access string. Changes are made by building new instances through copy.
 * The static copy variant takes a bitmask that chooses which arguments to ignore in favour of the
 * existing values. equals and hashCode span all four fields, including the nested AuthNode's own
 * value equality.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class LocalAccount {
    private final AuthNode authNode;
    private final boolean isLoggedIn;
    private final String login;
    private final String webAccess;

    public LocalAccount(String login, AuthNode authNode, boolean isLoggedIn, String webAccess) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(authNode, "authNode");
        Intrinsics.checkNotNullParameter(webAccess, "webAccess");
        this.login = login;
        this.authNode = authNode;
        this.isLoggedIn = isLoggedIn;
        this.webAccess = webAccess;
    }

    /**
     * Each set bit keeps the current value: 1 login, 2 authNode, 4 isLoggedIn, 8 webAccess.
     * Example: mask 11 (1+2+8) keeps login, authNode and webAccess and takes only the passed
     * isLoggedIn, so nulls passed for the kept fields are never checked.
     */
    public static LocalAccount copy(LocalAccount account, String login, AuthNode authNode, boolean isLoggedIn, String webAccess, int mask, Object marker) {
        return account.copy(
                (mask & 1) != 0 ? account.login : login,
                (mask & 2) != 0 ? account.authNode : authNode,
                (mask & 4) != 0 ? account.isLoggedIn : isLoggedIn,
                (mask & 8) != 0 ? account.webAccess : webAccess);
    }

    /**
     * Returns a fresh instance and leaves the original untouched; all three reference arguments
     * must be non-null.
     */
    public final LocalAccount copy(String login, AuthNode authNode, boolean isLoggedIn, String webAccess) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(authNode, "authNode");
        Intrinsics.checkNotNullParameter(webAccess, "webAccess");
        return new LocalAccount(login, authNode, isLoggedIn, webAccess);
    }

    public final AuthNode getAuthNode() {
        return this.authNode;
    }

    public final String getLogin() {
        return this.login;
    }

    public final String getWebAccess() {
        return this.webAccess;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalAccount)) {
            return false;
        }
        LocalAccount localAccount = (LocalAccount) other;
        if (!Intrinsics.areEqual(this.login, localAccount.login)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.authNode, localAccount.authNode)) {
            return false;
        }
        if (this.isLoggedIn != localAccount.isLoggedIn) {
            return false;
        }
        return Intrinsics.areEqual(this.webAccess, localAccount.webAccess);
    }

    public final boolean isLoggedIn() {
        return this.isLoggedIn;
    }

    public int hashCode() {
        // Folds the four fields left to right with multiplier 31. The authNode term uses
        // AuthNode.hashCode, so equal nested nodes give equal hashes.
        return (((((this.login.hashCode() * 31) + this.authNode.hashCode()) * 31) + Boolean.hashCode(this.isLoggedIn)) * 31) + this.webAccess.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "LocalAccount(login=" + this.login + ", authNode=" + this.authNode + ", isLoggedIn=" + this.isLoggedIn + ", webAccess=" + this.webAccess + ')';
    }
}
