/*
 * Mutable state of one call, read and written through the Call interface; the class sends no
 * signalling of its own. Each call owns a SipSession created along with it. The copy constructor
 * moves another Call's state into this type. Timing is stamped once by hangUp and turned into a
 * duration once by answer.
 */
package app.sipimpl;

import java.util.UUID;

import app.sip2.Call;
import app.sip2.CallDirection;
import app.sip2.CallInfo;
import app.sip2.CallOptions;
import app.sip2.Session;

/**
 * One call as the SIP stack knows it. The remote id is the call's SIP Call-ID, by which requests
 * and callbacks name it: a new call gets a fresh one, an incoming call takes the pushed one. The
 * local info is our account, the remote info the peer. hangUp marks the moment the call connects
 * and answer the moment it ends, which gives the duration.
 */
public class SipCall implements Call {
    private Session.CallStatus callStatus = Session.CallStatus.NONE;
    /**
     * A random UUID until setRemoteId replaces it, so a fresh call always has a non-null id.
     */
    private String remoteId = UUID.randomUUID().toString();
    private CallInfo localInfo;
    private CallInfo remoteInfo;
    /**
     * Outgoing unless setDirection says otherwise; isIncoming reads only this field.
     */
    private CallDirection direction = CallDirection.OUTGOING;
    private CallOptions callOptions;
    private CallOptions settings;
    private final long createdTime;
    private long startTime;
    private long duration;
    private int statusCode;
    private boolean muted;
    /**
     * Set only through setMuted, and only to the opposite of the value it is given.
     */
    private boolean cameraOff;
    private final SipSession session;

    public SipCall() {
        createdTime = System.currentTimeMillis();
        // Each instance builds its own SipSession around itself.
        session = new SipSession(this);
    }

    /** A copy of the given call's state. */
    public SipCall(Call call) {
        // this() gives the copy its own createdTime and SipSession; cameraOff is not copied, so it
        // starts false.
        this();
        callStatus = call.getCallStatus();
        remoteId = call.getRemoteId();
        localInfo = call.getLocalInfo();
        remoteInfo = call.getRemoteInfo();
        direction = call.getDirection();
        callOptions = call.getCallOptions();
        settings = call.getSettings();
        startTime = call.getStartTime();
        duration = call.getDuration();
        statusCode = call.getStatusCode();
        muted = call.isMuted();
    }

    long getCreatedTime() {
        return createdTime;
    }

    @Override
    public Session.CallStatus getCallStatus() {
        return callStatus;
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public String getRemoteId() {
        return remoteId;
    }

    @Override
    public CallInfo getLocalInfo() {
        return localInfo;
    }

    @Override
    public CallInfo getRemoteInfo() {
        return remoteInfo;
    }

    @Override
    public CallDirection getDirection() {
        return direction;
    }

    @Override
    public CallOptions getOptions() {
        // Never null: with no options set, a new SipCallOptions is made on each call and not kept,
        // so changes to it don't stick; getCallOptions returns the raw field.
        return callOptions != null ? callOptions : new SipCallOptions();
    }

    @Override
    public CallOptions getCallOptions() {
        return callOptions;
    }

    @Override
    public CallOptions getSettings() {
        return settings;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    /** In milliseconds, 0 until the call has connected and ended. */
    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    /** Video runs both ways and the camera has not been switched off. */
    @Override
    public boolean isOnHold() {
        // All four conditions must hold: both option sets present and enabled, and cameraOff
        // false; a null in either set gives false.
        return callOptions != null && callOptions.isEnabled() && settings != null && settings.isEnabled() && !cameraOff;
    }

    @Override
    public void setRemoteId(String remoteID) {
        this.remoteId = remoteID;
    }

    @Override
    public void setLocalInfo(CallInfo local) {
        this.localInfo = local;
    }

    @Override
    public void setRemoteInfo(CallInfo remote) {
        this.remoteInfo = remote;
    }

    @Override
    public void setDirection(CallDirection direction) {
        this.direction = direction;
    }

    @Override
    public void setCallOptions(CallOptions options) {
        this.callOptions = options;
    }

    @Override
    public void setSettings(CallOptions settings) {
        this.settings = settings;
    }

    @Override
    public void setCallStatus(Session.CallStatus status) {
        this.callStatus = status;
    }

    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Takes the camera switch (RtuClientCall.setCameraEnabled): false switches the camera off. */
    @Override
    public void setMuted(boolean mute) {
        this.muted = mute;
        // The two flags always move in opposite directions: setMuted(true) gives cameraOff false,
        // and setMuted(false) gives cameraOff true, which makes isOnHold false.
        this.cameraOff = !mute;
    }

    /** The call has ended: the time since it connected becomes its duration. */
    @Override
    public void answer() {
        // Only the first call after startTime is set counts; a later call keeps that duration, and
        // a call that never connected stays at 0. With startTime 10000 and the clock at 25000, the
        // duration is 15000.
        if (startTime > 0 && duration == 0) {
            duration = System.currentTimeMillis() - startTime;
        }
    }

    /** The call has connected. */
    @Override
    public void hangUp() {
        // Only the first call stamps the time and repeats keep it; currentTimeMillis is the wall
        // clock, so a clock change before answer shifts the duration.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean isIncoming() {
        return direction == CallDirection.INCOMING;
    }
}
