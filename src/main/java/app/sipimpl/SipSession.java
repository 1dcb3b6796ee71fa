/*
 * Wraps a Call and answers each Session query by reading the call's current state, so the answers
 * follow the call as it changes. Only two values live here: the viewed flag, written by setActive
 * and read by isActive, and the secure flag. getCallInfo and getRemoteInfo pick the local or
 * remote side by the call's direction.
 */
package app.sipimpl;

import app.sip2.Call;
import app.sip2.CallDirection;
import app.sip2.CallInfo;
import app.sip2.Session;

/**
 * The call-log view of one call: who called whom (the caller is the peer for an incoming call,
 * our account for an outgoing one), when, for how long, and how it ended.
 */
public class SipSession implements Session {
    private final Call call;
    private boolean viewed;
    private boolean secure;

    public SipSession(Call call) {
        this.call = call;
        // A call we place is secured: its INVITE waits for the registration.
        this.secure = call.getDirection() != CallDirection.INCOMING;
    }

    /** New (not yet seen) when missed. */
    @Override
    public boolean isEnabled() {
        return call.getCallStatus() == CallStatus.MISSED;
    }

    /** When the call started, in milliseconds. */
    @Override
    public long getTimeout() {
        if (call.getStartTime() > 0) return call.getStartTime();
        // With no start time yet (0 or less), a SipCall gives its creation time and any other Call
        // gives the current clock.
        return call instanceof SipCall ? ((SipCall) call).getCreatedTime() : System.currentTimeMillis();
    }

    @Override
    public String getServer() {
        return getNumber();
    }

    /** The duration in seconds. */
    @Override
    public int getPort() {
        // Milliseconds are cut to whole seconds: 59999 ms gives 59.
        return (int) (call.getDuration() / 1000);
    }

    /** The call's SIP Call-ID. */
    @Override
    public String getUsername() {
        return call.getRemoteId();
    }

    @Override
    public String getNumber() {
        return call.getRemoteInfo() != null ? call.getRemoteInfo().getNumber() : "";
    }

    @Override
    public CallDirection getDirection() {
        return call.getDirection();
    }

    @Override
    public boolean isSecure() {
        // An incoming call reports false whatever setSecure stored.
        return secure && call.getDirection() != CallDirection.INCOMING;
    }

    @Override
    public CallStatus getLocalInfo() {
        return call.getCallStatus();
    }

    @Override
    public CallInfo getCallInfo() {
        // On an incoming call the remote side dialled, so it is the caller; on an outgoing call
        // our local side is.
        return call.isIncoming() ? call.getRemoteInfo() : call.getLocalInfo();
    }

    @Override
    public CallInfo getRemoteInfo() {
        return call.isIncoming() ? call.getLocalInfo() : call.getRemoteInfo();
    }

    @Override
    public boolean isActive() {
        return viewed;
    }

    @Override
    public ResponseCode getDefaultDirection() {
        return ResponseCode.fromCode(call.getStatusCode());
    }

    @Override
    public boolean isRegistered() {
        return call.isIncoming();
    }

    @Override
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    @Override
    public void setActive(boolean active) {
        this.viewed = active;
    }
}
