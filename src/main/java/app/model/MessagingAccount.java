/*
 * Carries what a messaging connection needs: user name, terminal id, password, server address and
 * port, all fixed at construction. The three string fields are checked for null, while the integer
 * fields accept any value, with no range check on port or terminal id.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Connection details for the messaging server. Every field, password included, takes part in
 * equals and hashCode; toString masks the password.
 */
public final class MessagingAccount {
    private final String password;
    private final String serverAddress;
    private final int serverPort;
    private final int terminalId;
    private final String username;

    public MessagingAccount(String username, int terminalId, String password, String serverAddress, int serverPort) {
        // checkNotNullParameter throws when any of the three strings is null and names that
        // parameter.
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(serverAddress, "serverAddress");
        this.username = username;
        this.terminalId = terminalId;
        this.password = password;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getServerAddress() {
        return this.serverAddress;
    }

    public final int getServerPort() {
        return this.serverPort;
    }

    public final int getTerminalId() {
        return this.terminalId;
    }

    public final String getUsername() {
        return this.username;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessagingAccount)) {
            return false;
        }
        MessagingAccount messagingAccount = (MessagingAccount) other;
        if (!Intrinsics.areEqual(this.username, messagingAccount.username)) {
            return false;
        }
        // Fields are compared in declaration order and the method stops at the first difference;
        // ints use ==, strings compare by content.
        if (this.terminalId != messagingAccount.terminalId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.password, messagingAccount.password)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.serverAddress, messagingAccount.serverAddress)) {
            return false;
        }
        return this.serverPort == messagingAccount.serverPort;
    }

    public int hashCode() {
        // Five-term fold with multiplier 31 in the same field order as equals, so equal accounts
        // hash alike; the password contributes to the hash.
        return (((((((this.username.hashCode() * 31) + Integer.hashCode(this.terminalId)) * 31) + this.password.hashCode()) * 31) + this.serverAddress.hashCode()) * 31) + Integer.hashCode(this.serverPort);
    }

    @Override // java.lang.Object
    public String toString() {
        // Only the password is replaced by a fixed mask, so logged instances still show username,
        // terminal id, address and port.
        return "MessagingAccount(username=" + this.username + ", terminalId=" + this.terminalId + ", password=****, serverAddress=" + this.serverAddress + ", serverPort=" + this.serverPort + ')';
    }
}
