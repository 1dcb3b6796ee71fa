/*
 * Holds SIP credentials and a WebRTC-to-SIP gateway address, transport and port. The constructor
 * derives two extra fields: sipIdentity is a copy of sipId, and wssUri is built from sipId and the
 * gateway address. Equality and hashing use the seven constructor inputs. The derived fields
 * follow directly from those inputs, so leaving them out does not change the result. toString
 * masks the password.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** SIP account config. */
public final class SipAccount {
    /**
     * Kept as a primitive int, so it is compared with == and added to the hash directly.
     */
    private final int webrtcToSipPort;
    @NotNull
    private final String sipId;
    @NotNull
    private final String sipLogin;
    @NotNull
    private final String sipPassword;
    @NotNull
    private final String sipDomain;
    @NotNull
    private final String webrtcToSipAddr;
    @NotNull
    private final String webrtcToSipTransport;
    @NotNull
    private final String sipIdentity;
    @NotNull
    private final String wssUri;

    @NotNull
    public final String getSipIdentity() {
        return this.sipIdentity;
    }

    @NotNull
    public final String getSipDomain() {
        return this.sipDomain;
    }

    @NotNull
    public final String getSipId() {
        return this.sipId;
    }

    @NotNull
    public final String getSipLogin() {
        return this.sipLogin;
    }

    @NotNull
    public final String getSipPassword() {
        return this.sipPassword;
    }

    @NotNull
    public final String getWssUri() {
        return this.wssUri;
    }

    @NotNull
    public final String getWebrtcToSipAddr() {
        return this.webrtcToSipAddr;
    }

    public final int getWebrtcToSipPort() {
        return this.webrtcToSipPort;
    }

    @NotNull
    public final String getWebrtcToSipTransport() {
        return this.webrtcToSipTransport;
    }

    public SipAccount(@NotNull String sipId, @NotNull String sipLogin, @NotNull String sipPassword, @NotNull String sipDomain,
                      @NotNull String webrtcToSipAddr, int webrtcToSipPort, @NotNull String webrtcToSipTransport) {
        super();
        this.sipId = sipId;
        this.sipLogin = sipLogin;
        this.sipPassword = sipPassword;
        this.sipDomain = sipDomain;
        this.webrtcToSipAddr = webrtcToSipAddr;
        this.webrtcToSipPort = webrtcToSipPort;
        this.webrtcToSipTransport = webrtcToSipTransport;
        // The identity is the same string as sipId.
        this.sipIdentity = sipId;
        // Example: sipId "u1", address "gw" and port 443 give "wss:u1@gw:443". The URI has no "//"
        // after the scheme, and the transport is not part of it.
        this.wssUri = "wss:" + sipId + "@" + webrtcToSipAddr + ":" + webrtcToSipPort;
    }


    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SipAccount)) {
            return false;
        } else {
            SipAccount that = (SipAccount)other;
            if (!Intrinsics.areEqual(this.sipId, that.sipId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sipLogin, that.sipLogin)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sipPassword, that.sipPassword)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sipDomain, that.sipDomain)) {
                return false;
            } else if (!Intrinsics.areEqual(this.webrtcToSipAddr, that.webrtcToSipAddr)) {
                return false;
            } else if (this.webrtcToSipPort == that.webrtcToSipPort) {
                if (!Intrinsics.areEqual(this.webrtcToSipTransport, that.webrtcToSipTransport)) {
                    return false;
                }
            } else {
            return false;
        }

            return true;
        }
    }

    public int hashCode() {
        int result;
        // Calls hashCode on every string field, so it relies on the @NotNull contract; the
        // constructor does not enforce it.
        result = this.sipId.hashCode();
        result = result * 31 + this.sipLogin.hashCode();
        result = result * 31 + this.sipPassword.hashCode();
        result = result * 31 + this.sipDomain.hashCode();
        result = result * 31 + this.webrtcToSipAddr.hashCode();
        result = result * 31 + this.webrtcToSipPort;
        result = result * 31 + this.webrtcToSipTransport.hashCode();
        return result;
    }

    /**
     * The text masks the SIP password and leaves out the derived fields.
     */
    @NotNull
    public String toString() {
        String sipId = this.sipId;
        String sipLogin = this.sipLogin;
        String sipDomain = this.sipDomain;
        String webrtcToSipAddr = this.webrtcToSipAddr;
        int webrtcToSipPort = this.webrtcToSipPort;
        String webrtcToSipTransport = this.webrtcToSipTransport;
        return "SipAccount(sipId=" + sipId + ", sipLogin=" + sipLogin + ", sipPassword=****, sipDomain=" + sipDomain + ", webrtcToSipAddr=" + webrtcToSipAddr + ", webrtcToSipPort=" + webrtcToSipPort + ", webrtcToSipTransport=" + webrtcToSipTransport + ")";
    }
}
