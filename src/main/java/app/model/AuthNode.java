/*
 * Immutable value that holds the server, the domain and the manual-domain flag read from the auth
 * config, with value-based equals and hashCode over all three fields. The second constructor fills
 * in a default flag of true when its mask marks that argument as omitted.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AuthNode {
    private final String domain;
    private final boolean isManualDomainEnabled;
    private final String server;

    public AuthNode(String server, String domain, boolean isManualDomainEnabled) {
        // Both strings must be non-null, or checkNotNullParameter throws; this is why AuthConfig
        // passes "" instead of null for missing values.
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.server = server;
        this.domain = domain;
        this.isManualDomainEnabled = isManualDomainEnabled;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final String getServer() {
        return this.server;
    }

    public final boolean isManualDomainEnabled() {
        return this.isManualDomainEnabled;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AuthNode)) {
            return false;
        }
        AuthNode authNode = (AuthNode) other;
        if (!Intrinsics.areEqual(this.server, authNode.server)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.domain, authNode.domain)) {
            return false;
        }
        return this.isManualDomainEnabled == authNode.isManualDomainEnabled;
    }

    public int hashCode() {
        // Combines the fields with multiplier 31 in the order server, domain, flag, consistent
        // with equals.
        return (((this.server.hashCode() * 31) + this.domain.hashCode()) * 31) + Boolean.hashCode(this.isManualDomainEnabled);
    }

    @Override // java.lang.Object
    public String toString() {
        return "AuthNode(server=" + this.server + ", domain=" + this.domain + ", isManualDomainEnabled=" + this.isManualDomainEnabled + ')';
    }

    // Bit 4 of the mask marks isManualDomainEnabled as omitted, defaulting it to true
    public AuthNode(String server, String domain, boolean isManualDomainEnabled, int mask, DefaultConstructorMarker marker) {
        // Example: mask 4 yields true whatever flag was passed, mask 0 keeps the passed flag, and
        // other mask bits have no effect.
        this(server, domain, (mask & 4) != 0 ? true : isManualDomainEnabled);
    }
}
