/*
 * Runs one SIP call over the native libre stack: it builds the session object, drives WebRTC media
 * through CallSession, and sends invite, accept, hold, resume, decline and DTMF through
 * LibreNative. Outside callbacks (onAnswer, onRinging, onCallEnded, onCancelled, onRejected,
 * onReferProgress) update the answerReceived, answered and mConnected flags and mState.
 * updateState broadcasts each change it makes on the event bus and reports it to CallManager.
 * Outgoing calls begin with startOutgoingCall and then sendInvite. Expected incoming calls begin
 * with startInviteSession and startIncomingCall, and are accepted through reinviteAudio or
 * reinviteVideo. Local SDP arrives asynchronously through sdpListener, so inviting and accepting
 * poll every 100 ms until it is set.
 */
package app.call2;

import app.call.CallEvents;
import app.call.CallSession;
import app.call.SdpLineFilter;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.ContactOperations;
import app.model.SipAccount;
import app.sip2.Call;
import app.sip2.CallInfo;
import app.sip2.CallOptions;
import app.sip2.Session;
import app.sip2.SipFactory;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import audio.AudioSession;

import events.EventBus;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bralelix.libre.LibreNative;
import org.webrtc.SurfaceViewRenderer;

import ru.bralelix.rtuclient.MissedCallsNotificationWorker;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.core.SipConnection;

import factory.IntentFactory;

import softphone.R;
import app.callforward.MainHandler;

public class RtuClientCall extends MainHandler {

    /**
     * toString supplies the text sent as EXTRA_CALL_STATE; IncomingWithExist reports "Incoming",
     * so listeners reading that string cannot tell the two apart.
     */
    public enum CallState {
        None("None"),
        OutgoingAudio("OutgoingAudio"),
        OutgoingVideo("OutgoingVideo"),
        Incoming("Incoming"),
        IncomingWithExist("Incoming"),
        Ringing("Ringing"),
        Connected("Connected"),
        StreamsRunning("StreamsRunning"),
        Paused("Paused"),
        PausedByRemote("PausedByRemote"),
        Audio("Audio"),
        Video("Video"),
        End("End");

        private final String mStrValue;

        CallState(String pStrValue) {
            mStrValue = pStrValue;
        }

        @Override
        public String toString() {
            return mStrValue;
        }
    }

    /**
     * Starts at None; End is terminal, because isEnded makes terminate, declineCall and a first
     * sendInvite return early once it is reached.
     */
    private CallState mState;

    private final Context mContext;

    /**
     * Stays null until startOutgoingCall or startInviteSession creates it; most methods
     * dereference it without a check, so one of those must run first.
     */
    private Call mSession;
    private final SipAccount mAccount;
    private final CallSession mediaStreams;
    private final EventBus mEventBus;
    private final CallManager callManager;

    private final CallTimer mCallTimer;
    private final boolean mIsTracked;
    private boolean mIsActive;
    private boolean mVideoEnabled;
    private boolean mConnected;
    private final String mCallUid;
    private final DtmfProcessor mDtmfSender;
    private final SipConnection sipConnection;
    private final AudioSession audioSession;
    /**
     * The other call that existed when this incoming call arrived; startIncomingCall links both
     * calls to each other, and terminate resumes the other call if it was held.
     */
    private RtuClientCall linkedCall = null;
    /**
     * Set by sendFeatureCode; it makes resumeCall send the "*#" DTMF code instead of a re-invite,
     * and is cleared after that one use.
     */
    private Boolean resumeAfterSwitch = false;
    /**
     * The single scheduled timeout: either the 33 s answer wait or the 7 s INVITE wait. Starting
     * either one overwrites it; onAnswer and startIncomingCall cancel it.
     */
    private Runnable pendingTimeout;

    private int notificationId;
    /**
     * Guards onAnswer against duplicate answers and makes the answer timeout do nothing;
     * resumeCall and startOutgoingCall reset it to false.
     */
    private boolean answerReceived = false;
    private boolean ringing = false;
	/**
	 * Set once an answer arrives or an accept is sent; sendDtmf needs it, and declineCall and
	 * onCallEnded use it to choose the final status.
	 */
	private boolean answered;
	/**
	 * True only after startIncomingCall ran; while false, the INVITE timeout treats the call as
	 * missed and terminate skips the call-log update for incoming sessions.
	 */
	private boolean incoming;
    private String localSdp;
    private boolean inviteSent;
    private boolean remoteEnded;
    
    private final boolean videoAllowed;
    private String remoteSdp;
    private String referTarget;
    private boolean referSent;

    public RtuClientCall(Context pContext, CallManager pManager, EventBus pEventBus, SipConnection pSipConnection,
                         AudioSession session, boolean videoAllowed) {
        super(pContext);
        mContext = pContext;
        callManager = pManager;
        mEventBus = pEventBus;
        sipConnection = pSipConnection;
        audioSession = session;
        this.videoAllowed = videoAllowed;
        mAccount = pSipConnection.getSipAccount();
        // sdpListener is set by its field initializer before this constructor body runs, so the
        // reference passed here is already non-null.
        mediaStreams = new CallSession(pContext, sdpListener);
        mDtmfSender = new DtmfProcessor(new DtmfProcessor.NativeDtmfListener(this));

        mState = CallState.None;
        mIsTracked = true;
        mVideoEnabled = false;
        mConnected = false;
        mIsActive = false;
        UUID uniqueId = UUID.randomUUID();
        // This uid tags every event this call sends and keys the call activity.
        mCallUid = uniqueId.toString();
        mCallTimer = new CallTimer(pContext);
        // -1 means no id chosen yet; ensureNotificationId fills it on first use.
        notificationId = -1;
    }
    
    private void setLinkedCall(RtuClientCall toCall) {
		linkedCall = toCall;
	}
    
    private void setVideoEnabled(boolean value) {
        mVideoEnabled = value;
    }

    private void attachToService() {
        IntentFactory.getInstance(mContext).getIntents().openCallActivity(mContext, mCallUid);
    }
    
    /**
     * Marks the call paused locally and sends event 1030, but sends no hold message to the remote
     * side; sendFeatureCode relies on this.
     */
    private void sendPausedState() {
        updateState(CallState.Paused);
        Intent lIntent = (new Intent()).putExtra("EXTRA_CALL_UID_TAG", mCallUid);
        mEventBus.sendEvent(1030, lIntent);
    }

    /**
     * Chooses Video only when isVideoCall holds, which needs local video, remote video and
     * callManager.canUseVideo all true; otherwise Audio.
     */
    private void sendResumedState() {
        if (isVideoCall()) {
            updateState(CallState.Video);
        } else {
            updateState(CallState.Audio);
        }
        Intent lIntent = (new Intent()).putExtra("EXTRA_CALL_UID_TAG", mCallUid);
        mEventBus.sendEvent(1030, lIntent);
    }

    private void startDurationTimer() {
        mCallTimer.start();
    }

	private boolean isAnswered() {
		return answered;
	}

	/**
	 * Requests the connection restart first, then starts libre.
	 */
	private void prepareAudio() {
		sipConnection.requestRestart();
		sipConnection.startLibre();
	}

	/**
	 * After 33 s without an answer, onAnswerTimeout declines a call that was ringing and otherwise
	 * terminates it as ended from the remote side.
	 */
	private void startWaitForAnswerTimer() {
		pendingTimeout = () -> {
			onAnswerTimeout();
		};
		postDelayedTask(pendingTimeout, 33 * 1000);
	}
    
    /**
     * Gives the INVITE 7 s to arrive after startInviteSession; startIncomingCall cancels this
     * timer when the INVITE comes.
     */
    private void startInviteTimer() {
		pendingTimeout = () -> {
			onInviteTimeout();
		};
		postDelayedTask(pendingTimeout, 7 * 1000);
    }

	private boolean isEnded() {
		return mState == CallState.End;
	}

    private void stopDurationTimer() {
        mCallTimer.stop();
        // Runs with the current state, so after terminate this last update reports 0 seconds with
        // state End.
        sendDurationUpdate(0);
    }

    /**
     * Sends event 1027 with the elapsed seconds, the current state string and the notification id;
     * CallTimer calls it once a second.
     */
    private void sendDurationUpdate(int duration) {
        Intent intent = (new Intent())
            .putExtra("EXTRA_CALL_UID_TAG", mCallUid)
            .putExtra("EXTRA_UPDATE_CALL_DURATION", duration)
            .putExtra("EXTRA_CALL_STATE", mState.toString())
            .putExtra("EXTRA_CALL_NOTIFICATION_ID", ensureNotificationId());

        mEventBus.sendEvent(1027, intent);
    }

	private boolean hasLocalVideo() {
        return mSession.getCallOptions() != null && mSession.getCallOptions().isEnabled();
    }

    /**
     * A plain substring test on the SDP text; callers must pass non-null SDP.
     */
    private boolean sdpHasVideo(String sdp) {
        return sdp.contains("m=video");
    }

    private void retryAccept(boolean withVideo, int attemptCount) {
		doAcceptCall(withVideo, attemptCount);
	}

    /**
     * Keeps the reinvite flag but passes initializeSdp false, so each 100 ms retry does not start
     * media and create an offer again.
     */
    private void postponeInvite(boolean reinvite) {
		Logger2.log("libre", "RtuClientCall postpone sendInvite()");
		sendInvite(reinvite, false);
	}

    /**
     * declineCall records the call as ABORTED when no answer arrived, while terminate(true) only
     * marks it as ended from the remote side.
     */
    private void onAnswerTimeout() {
    	if (!answerReceived) {
            Logger2.log("libre", "[RtuClientCall] startWaitForAnswerTimer timeout");
            if (ringing)declineCall(); else terminate(true);
        }
		pendingTimeout = null;
	}

	private void onInviteTimeout() {
            // incoming is still false only when no INVITE followed startInviteSession; the MISSED
            // status makes terminate schedule the missed-calls notification.
            if (!incoming) { mSession.setCallStatus(Session.CallStatus.MISSED); terminate(true); }
        pendingTimeout = null;
	}

	private void sendForwardCode(String code) {
		try {
			// Example: SIP id 100 and code 5 give "*#100*5#", eight characters, so the sleep lasts
			// 1000 + 8 × TONE_INTERVAL_MS ms. sendDtmf drops the tones when the call is
			// unanswered.
			String tones = "*#" + mAccount.getSipId() + "*" + code + "#";
			sendDtmf(tones);
			// Blocks until the tones have gone out and one second more before declining;
			// sendForwardCodeAsync keeps this off the caller's thread. If interrupted, the call is
			// not declined.
			Thread.sleep(1000 + DtmfProcessor.TONE_INTERVAL_MS * tones.length());
			declineCall();
		} catch (InterruptedException ignored) {
		}
	}

	private void restartLibre() {
		try {
			// Resolves the gateway host to an address before restarting libre with it; a failed
			// lookup declines the call. This runs on the thread updateCall creates.
			String v = CallUtils.resolveHost(mAccount.getWebrtcToSipAddr());
			Logger2.log("libre", "RtuClientCall restart libre with ip=" + v);
			LibreNative.restart(v);
		} catch (UnknownHostException e) {
			Logger2.log("libre",
					"RtuClientCall cant restart libre with address " + mAccount.getWebrtcToSipAddr() + ",  exception = " + e);
			declineCall();
		}
	}

	/**
	 * join blocks the calling thread until the restart ends, which is why updateCall calls this
	 * from a new thread and not from the handler.
	 */
	private void awaitLibreRestart(Thread t) {
		Logger2.log("libre", "RtuClientCall wait libre restarted");
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Logger2.log("libre", "RtuClientCall::updateCall cant update ip = " + e);
			declineCall();
		}
	}
    
    private void sendReinvite(boolean withVideo) {
		// Holds the other call before this one is accepted, so only one call carries media.
		if (linkedCall != null)linkedCall.pauseCall();
		// Video is used only when it was enabled from the remote offer in startIncomingCall and
		// was also requested here.
		mediaStreams.startCall(isVideoEnabled() && withVideo, videoAllowed);
		mediaStreams.handleRemoteOffer(remoteSdp, isVideoEnabled() && withVideo);
		// Attempt 0 starts doAcceptCall's local-SDP polling count.
		doAcceptCall(withVideo, 0);
    }
    
    private String buildHoldSdp() {
        // Returns null while no local SDP exists, and pauseCall then passes that null to sendHold.
        if (localSdp == null) return null;
        return replaceDirection(localSdp, "a=inactive");
    }

	private void clearLinkedCall() {
    	linkedCall = null;
	}

	private void buildResumeSdp() {
        if (localSdp == null) return;
		replaceDirection(localSdp,"a=sendrecv");
    }

	// Drops every media direction attribute from the SDP and appends the given one.
	private String replaceDirection(String sdp, String newDirection) {
		final List<String> directions = Arrays.asList("a=sendonly", "a=sendrecv", "a=recvonly", "a=inactive");

		final String filtered = SdpLineFilter.filterLines(sdp, directions);

		String toBeSet = newDirection + "\r\n";

		final String pauseSdp = (filtered + toBeSet).replace("\0", "");
		return pauseSdp;
	}

    /**
     * mConnected keeps doAcceptCall and onAnswer from connecting the call twice; CallTimer.start
     * ignores a second start.
     */
    private void onConnected() {
        Logger2.debug("RtuClientCall.didConnected()");
        mConnected = true;
        mSession.hangUp();
        startDurationTimer();
        updateState(CallState.Connected);
    }

    private void onStreamsRunning(boolean running) {

        // The local options are dereferenced without a null check, so setCallOptions must have run
        // on the session first.
        CallOptions lLocalOptions = mSession.getCallOptions();
        CallOptions lRemoteOptions = mSession.getSettings();

        Logger2.debug("RtuClientCall.didStreamsRunning()" + " local video: " + lLocalOptions.isEnabled() + ", remote video: " + (lRemoteOptions != null && lRemoteOptions.isEnabled()));

        // With running false, as onRinging passes for early media, only the log line runs; with
        // true, event 1083 is sent and the state becomes Audio or Video.
        if (running) {
            Logger2.log("RAISE_EVENT", " SoftphoneManager -> EVENT_CALL_STREAMS_RUNNING");
            Intent lIntent = (new Intent()).putExtra("EXTRA_CALL_UID_TAG", mCallUid);
            mEventBus.sendEvent(1083, lIntent);
            if (isVideoCall()) updateState(CallState.Video); else updateState(CallState.Audio);
        }
    }
    
    private void doAcceptCall(boolean withVideo, int attemptNumber) {
        Logger2.log("libre", "RtuClientCall.doAcceptCall() ");
    	// Does nothing once the call has ended or is connected; this stops late retries from
    	// accepting twice.
    	if (!isEnded() && !mConnected) {
            if (localSdp == null || localSdp.isEmpty()) {
                Logger2.log("libre", "RtuClientCall.doAcceptCall(), local sdp not ready: " + localSdp);
                // Polling trace: attempt 0 finds no SDP and schedules attempt 1 after 100 ms, and
                // so on up to attempt 15. Attempt 16 exceeds 15 and declines, so polling gives up
                // after about 1.6 s.
                if (attemptNumber > 15) {
                    Logger2.log("libre", "RtuClientCall.doAcceptCall(), cant get local sdp after " + attemptNumber + " retries...");
                    declineCall();
                    return;
                }

				final int i = attemptNumber + 1;
				postDelayedTask(() -> {
					retryAccept(withVideo, i);
				}, 100);
			} else {
                // The audio route is reset and set to video or audio mode before the accept goes
                // out.
                audioSession.reset();
                audioSession.setVideoCall(withVideo);
            	setVideoEnabled(withVideo && callManager.canUseVideo());
                CallOptions vo = SipFactory.createOptions(isVideoEnabled(), true);
                mSession.setCallOptions(vo);

				// After the accept is sent, the call is marked connected and its streams running
				// at once, without waiting for a reply; answered is set last.
				LibreNative.acceptCall(mAccount.getSipIdentity(), mSession.getRemoteId(), localSdp);
            	onConnected();
            	onStreamsRunning(true);
            	answered = true;
			}
        }
    }

    private void sendResumeCode() {
        sendDtmf("*#");
    }

    private void updateState(CallState pNewState) {
        Logger2.log("libre", "RtuClientCall.sendCallState(), state = " + pNewState);
        // mState is set before the broadcast and before onCallStateChanged, so listeners reading
        // getState see the new value.
        mState = pNewState;

        Logger2.log("RAISE_EVENT", " CallManager -> EVENT_NEW_CALL_STATE");

		int id = ensureNotificationId();
		Intent lIntent = (new Intent()).putExtra("EXTRA_CALL_UID_TAG", mCallUid).putExtra("EXTRA_CALL_STATE", pNewState.toString())
			.putExtra("EXTRA_CALL_NOTIFICATION_ID", id);
        mEventBus.sendEvent(1004, lIntent);

        callManager.onCallStateChanged(this);
    }

    // Lazily picks a random four-digit notification id for this call.
    private int ensureNotificationId() {
        if (notificationId == -1) {
            Date now = new Date();
            Random lRandomNumberGen = new Random(now.getTime());
            // nextInt(8998) yields 0 to 8997, so the id falls between 1000 and 9997.
            notificationId = lRandomNumberGen.nextInt(8998) + 1000;
        }

        return notificationId;
    }

    public CallInfo getCallPeer() {
        return mSession.getRemoteInfo();
    }

    public void setRemoteName(String name) {
        mSession.setRemoteId(name);
    }

    public String getPeerName() {
        // Returns the remote GUID, while getPeerAddress returns the remote name field that
        // getDisplayName treats as the number.
        return mSession.getRemoteInfo().getGuid();
    }

    public String getPeerAddress() {
        return mSession.getRemoteInfo().getName();
    }

    public SipAccount getAccount() {
        return mAccount;
    }

    public Call getSession() { return mSession; }
    
    public CallState getState() { return mState; }

    public String getCallUid() {
        return mCallUid;
    }

    public CallSession getMediaStreams() {
        return mediaStreams;
    }
    
    /**
     * Creates the session for an incoming call before its INVITE arrives; the remote alias becomes
     * both the remote id and the target later used by sendRefer.
     */
    public void startInviteSession(String transportAlias, String remoteTransportAlias) {
        CallOptions lOptions = SipFactory.createOptions(isVideoEnabled(), true);
        CallInfo us = SipFactory.createAddress(mAccount.getWssUri());
        mSession = SipFactory.createIncomingCall(us, transportAlias, lOptions);
        referTarget = remoteTransportAlias;
        setRemoteName(remoteTransportAlias);
        prepareAudio();
        startInviteTimer();
    }

    public boolean isActive() { return mIsActive; }

    public boolean startOutgoingCall(String destination, boolean supervisorAudioCall, boolean withVideo) {
        if (mAccount == null) {
            Logger2.log("libre", "[RtuClientCall] startOutgoingCall(): sip account unavailable, not registered yet?");
            CallUtils.showToast(mContext, R.string.tr_sip_not_registered_yet);
            return false;
        }

        String device = sipConnection.getSipAccount().getWebrtcToSipAddr();
        String p = String.valueOf(sipConnection.getSipAccount().getWebrtcToSipPort());
        // Keeps only digits, '+', '*' and '#'; for example "+7 (900) 123-45-67" becomes
        // "+79001234567".
        String d = destination.replaceAll("[^+*#0-9]", "");
        CallInfo to = SipFactory.createAddress(device, p, d);

        // The same toast is shown for an address that cannot be built as for a missing account.
        if (to == null) {
            Logger2.log("libre", "[RtuClientCall] startOutgoingCall(): sip account unavailable, not registered yet?");
            CallUtils.showToast(mContext, R.string.tr_sip_not_registered_yet);
            return false;
        }
        setVideoEnabled(withVideo && callManager.canUseVideo());
        CallOptions callOptions = SipFactory.createOptions(isVideoEnabled(), supervisorAudioCall);
        CallInfo us = SipFactory.createAddress(mAccount.getWssUri());
        mSession = SipFactory.createOutgoingCall(us, to, callOptions);
		// The call activity is opened before the first state event is sent.
		attachToService();
        mIsActive = true;
        if (isVideoEnabled()) {
            updateState(CallState.OutgoingVideo);
        } else {
            updateState(CallState.OutgoingAudio);
        }
		prepareAudio();
		audioSession.setVideoCall(withVideo);
		answerReceived = false;
		// The INVITE itself goes out through sendInvite; this only starts the 33 s wait for an
		// answer.
		startWaitForAnswerTimer();
        return true;
    }
    
    public boolean isConnected() {
        return mConnected;
    }
    
    public boolean isRemoteEnded() {
    	return remoteEnded;
    }

    public boolean isInviteSent() {
        return inviteSent;
    }
    
	public void resetAudioSession() {
		audioSession.reset();
	}
    
    public boolean isMicEnabled() {
        // Reports the mic as enabled when there is no manager or SIP client; otherwise returns the
        // inverse of the mute flag.
        if (callManager == null || callManager.getSipClient() == null) {
            return true;
        }

        boolean val = !audioSession.isMicMuted();
        Logger2.info("RtuClientCall.isMicEnabled() returned - " + val);
        return val;
    }

    public void terminate(boolean fromRemote) {
		Logger2.log("libre", "[RtuClientCall] terminate() ");
        // A second call returns here once the state is End, so each terminate step runs once.
        if (isEnded()) return;

		if (!mSession.isIncoming() && !answerReceived) removeTask(null);
		remoteEnded = fromRemote;
		mConnected = false;
		mIsActive = false;
		mSession.answer();
		// The call log is updated unless a pushed call never received its INVITE.
		if (!mSession.isIncoming() || (mSession.isIncoming() && incoming))callManager.onCallLogUpdated(mSession.getSession());
		callManager.terminateCall(this);
		mediaStreams.disposeCall();
		updateState(CallState.End);
		// Runs after the End update, so the final duration event carries 0 seconds and state End.
		stopDurationTimer();

        // The other call is resumed if held and its link back to this call is cleared; this call
        // keeps its link, so release learns another call remains.
        if (linkedCall != null) {
            if (linkedCall.isPaused()) linkedCall.resumeCall();
            linkedCall.clearLinkedCall();
        }
        audioSession.release(linkedCall != null);
        // Only MISSED calls, set by the INVITE timeout or onCancelled, schedule the missed-calls
        // notification worker.
        if (mSession.getCallStatus() == Session.CallStatus.MISSED)
            MissedCallsNotificationWorker.scheduleMissedCalls(mContext, true);
    }

    public boolean isPaused() {
        return mState == CallState.Paused || mState == CallState.PausedByRemote;
    }

    public void sendForwardCodeAsync(String code) {
        (new Thread(() -> sendForwardCode(code))).start();
    }

    public boolean isRinging() {
        return mState == CallState.Ringing;
    }

    public void transferUnattended(String name) {
        LibreNative.transferUnattendCall(mAccount.getSipIdentity(), mSession.getRemoteId(),
		mSession.getRemoteInfo().getName(), name);
    }

    public boolean isSpeakerOn() {
        return audioSession.isSpeakerOn();
    }

    /**
     * Sequence: event 1082, hold, then after 500 ms a new thread restarts libre and waits for it.
     * The resume is then posted back to the handler, skipped if the call ended meanwhile. It
     * restarts the 33 s answer wait, because resumeCall clears answerReceived and sends a
     * re-invite.
     */
    public void updateCall() {
        Logger2.debug("RtuClientCall.updateCall()");
        mEventBus.sendEvent(1082);
        pauseCall();
		Thread t = new Thread(() -> {
			restartLibre();
		});
		postDelayedTask(() -> {
			new Thread(() -> {
				awaitLibreRestart(t);
				postDelayedTask(() -> {
					if (isEnded()) return;
					Logger2.log("libre", "RtuClientCall.updateCall resume");
					resumeCall();
					startWaitForAnswerTimer();
				}, 0);
			}).start();
		}, 500);
    }

    public boolean isVideoCall() {
        // All three must hold: local video options, remote video options and callManager
        // permission.
        return hasLocalVideo() && hasRemoteVideo() && callManager.canUseVideo();
    }

    public boolean isVideoEnabled() {
        return mVideoEnabled;
    }

    public boolean hasRemoteVideo() {
        return mSession.getSettings() != null && mSession.getSettings().isEnabled();
    }

    public boolean hasSession() {
        if (mSession == null) {
            return false;
        } else {
            return mSession.isOnHold();
        }
    }

    public void enableSpeaker(boolean enabledFlag) {
		Logger2.info("[SPEAKER] RtuClientCall.enableSpeaker(" + enabledFlag + ") " + this);
        audioSession.setSpeakerOn(enabledFlag);
    }

    public void muteMic(boolean mutedFlag) {
        Logger2.info("RtuClientCall.muteMic(" + mutedFlag + ")");
        audioSession.setMicMuted(mutedFlag);
    }

	public void onAnswer(String remoteSdp) {
		Logger2.log("libre", "RtuClientCall.onAnswer()");
		// Duplicate answers are ignored, so only the first one cancels the timeout and sets the
		// flags.
		if (answerReceived) return;
		if (pendingTimeout != null) removeTask(pendingTimeout);
		answerReceived = true;
		answered = true;
		// Remote video follows the answer SDP, and the second argument keeps the session's own
		// video setting.
		CallOptions lO = SipFactory.createOptions(sdpHasVideo(remoteSdp), mSession.getOptions().isVideoEnabled());
		mSession.setSettings(lO);

		// The remote SDP is kept only the first time, and not while paused, so a later answer does
		// not replace the media description.
		if ((this.remoteSdp == null || this.remoteSdp.isEmpty()) && !remoteSdp.isEmpty() && !isPaused()) {
			this.remoteSdp = remoteSdp;
			mediaStreams.setAnswerRemoteSdp(remoteSdp);
		}
		// While paused the answer is recorded but the call is not marked connected; the answer to
		// a re-invite (hold, resume) does not connect a connected call again.
		if (!isPaused() && !mConnected) {
			onConnected();
			onStreamsRunning(true);
		}
	}

	public void onCancelled() {
		Logger2.log("libre", "RtuClientCall.sendCallState(), onCancelled");
		// MISSED makes terminate schedule the missed-calls notification.
		mSession.setCallStatus(Session.CallStatus.MISSED);
        resetAudioSession();
		terminate(false);
	}

	public void onRejected() {
		declineCall();
	}

	public void onCallEnded() {
		Logger2.log("libre", "RtuClientCall.onCallEnded()");
		// Setting answerReceived makes a pending answer timeout do nothing.
		answerReceived = true;
		if (answered) mSession.setCallStatus(Session.CallStatus.SUCCESS);
		else {
            resetAudioSession();
			mSession.setCallStatus(Session.CallStatus.ABORTED);
        }
		terminate(false);
	}

	public void startIncomingCall(String remoteSdp, String transportAlias, RtuClientCall pCall) {
		// Cancels the 7 s INVITE timer set by startInviteSession, which must have run first to
		// create the session.
		if (pendingTimeout != null) removeTask(pendingTimeout);
        this.remoteSdp = remoteSdp;
        linkedCall = pCall;
        if (linkedCall != null) linkedCall.setLinkedCall(this);
		incoming = true;
		boolean hasVideo = sdpHasVideo(this.remoteSdp);
		// The local video flag follows the offer, and reinviteVideo later needs it to accept with
		// video.
		setVideoEnabled(hasVideo);
		mSession.setSettings(SipFactory.createOptions(hasVideo, true));
		mIsActive = true;
        if (linkedCall == null) {
            updateState(CallState.Incoming);
        } else {
            updateState(CallState.IncomingWithExist);
        }
		// An empty alias keeps the existing peer name.
		if (!transportAlias.isEmpty())mSession.getRemoteInfo().setName(transportAlias);
		String name = getCallPeer().getName();
		audioSession.startRinging(name, pCall != null);
		// Sends a progress message for this call to the caller while the phone rings locally.
		LibreNative.progressCall(mAccount.getSipIdentity(), mSession.getRemoteId());
	}

	public void reinviteAudio() {
		sendReinvite(false);
	}

	/**
	 * A re-invite from the remote side (CallManager routes onCallReInvite here): an offer that
	 * holds our media (sendonly or inactive) pauses an Audio or Video call, any other resumes a
	 * call the remote side held; the remote video follows the offer.
	 */
	public void onReferProgress(String sdp, boolean video) {
		mSession.setSettings(SipFactory.createOptions(video, mSession.getOptions().isVideoEnabled()));
		if (sdp.contains("a=sendonly") || sdp.contains("a=inactive")) {
			// A hold offer only pauses a call in Audio or Video; in other states it only updates
			// the remote options.
			if (!(mState.equals(CallState.Audio) || mState.equals(CallState.Video))) return;
			updateState(CallState.PausedByRemote);
			mEventBus.sendEvent(1030, (new Intent()).putExtra("EXTRA_CALL_UID_TAG", mCallUid));
		} else if (mState.equals(CallState.PausedByRemote)) {
			sendResumedState();
		}
	}
    
    public void onRinging(String remoteSdp) {
        ringing = true;
        // Sets the state directly and not through updateState, so no 1004 event is sent and
        // CallManager is not told; event 1027 carries the state instead.
        mState = CallState.Ringing;
		// An empty SDP means no early media; a non-empty one is stored and fed to the media
		// session.
		if (!remoteSdp.isEmpty()) {
			this.remoteSdp = remoteSdp;
			mediaStreams.setAnswerRemoteSdp(remoteSdp);
			onStreamsRunning(false);
		}

        Intent intent = (new Intent())
            .putExtra("EXTRA_CALL_UID_TAG", mCallUid)
            .putExtra("EXTRA_CALL_STATE", mState.toString())
                .putExtra("EXTRA_CALL_NOTIFICATION_ID", ensureNotificationId());
        mEventBus.sendEvent(1027, intent);
    }

    public void reinviteVideo() {
        sendReinvite(true);
    }

    public void updateRemoteName(String remoteName){
        setRemoteName(remoteName);
    }

    public void sendFeatureCode(String featureCode) {
        // For example, feature code 5 sends "*#5#"; the call is then shown as paused, and
        // resumeCall sends "*#" to return.
        sendDtmf("*#" + featureCode +"#");
        resumeAfterSwitch = true;
        sendPausedState();
    }

    public void pauseCall() {
        Logger2.debug("RtuClientCall.pauseCall()");

		// Only an Audio or Video call can be put on hold; any other state returns without sending
		// anything.
		if (!(mState.equals(CallState.Audio) || mState.equals(CallState.Video)) || mState.equals(CallState.Paused)) return;
		updateState(CallState.Paused);
		mEventBus.sendEvent(1030, (new Intent()).putExtra("EXTRA_CALL_UID_TAG", mCallUid));
		String sdp = buildHoldSdp();
		// The hold carries the local SDP with every direction line replaced by a=inactive.
		LibreNative.sendHold(mAccount.getSipIdentity(), mSession.getRemoteId(), sdp);
	}

    public void setVideoRenderers(SurfaceViewRenderer localRenderer, SurfaceViewRenderer remoteRenderer) {
        mediaStreams.bindSurfaces(localRenderer, remoteRenderer);
    }

    public void declineCall() {
        Logger2.log("libre", "[RtuClientCall] decline() ");

        if (isEnded()) return;

        // Incoming sessions split on whether the call was answered. Unanswered ones reject the
        // incoming call and are logged as declined.
        if (mSession.isIncoming()) {
            if (isAnswered()) {
                LibreNative.declineCall(mAccount.getSipIdentity(), mSession.getRemoteId());
                mSession.setCallStatus(Session.CallStatus.SUCCESS);
            } else {
                resetAudioSession();
                LibreNative.rejectIncomingCall(mAccount.getSipIdentity(), mSession.getRemoteId());
                mSession.setCallStatus(Session.CallStatus.DECLINED);
            }
        } else {
			// An outgoing call always sends a decline; the status is SUCCESS once answered and
			// ABORTED otherwise.
			LibreNative.declineCall(mAccount.getSipIdentity(), mSession.getRemoteId());
            if (isAnswered()) {
                mSession.setCallStatus(Session.CallStatus.SUCCESS);
            } else {
                mSession.setCallStatus(Session.CallStatus.ABORTED);
            }
        }
        terminate(false);
    }

    public void stopVideoRendering() {
        mediaStreams.releaseSurfaces();
    }

    public void resumeCall() {
        Logger2.debug("RtuClientCall.resumeCall()");
        if (!isPaused()) return;

        // A call paused by a feature code resumes with the "*#" code; any other pause sends a
        // re-invite, and answerReceived is cleared so its answer is handled.
        if (resumeAfterSwitch) {
            sendResumeCode();
            resumeAfterSwitch = false;
            sendResumedState();
        } else {
            buildResumeSdp();
            answerReceived = false;
            sendInvite(true, false);
        }
    }

    @Override
    public String toString() {
        return "RtuClientCall {" + ", mIsTracked=" + mIsTracked  + ", mVideoEnabled=" + mVideoEnabled + ", mConnected=" + mConnected + ", mIsActive=" + mIsActive + "}";
    }

    public void setCameraEnabled(boolean enabledFlag) {
        mediaStreams.setLocalVideoEnabled(enabledFlag);
        mSession.setMuted(enabledFlag);
    }

    // Reports the elapsed call duration once per second on the main thread.
    private class CallTimer {
        private long startTime;
        private final Handler handler;
        private Runnable tickTask = null;
        private boolean running = false;

        CallTimer(Context context) {
            handler = new Handler(context.getMainLooper());
        }

        private void tick() {
            // Elapsed time is measured from startTime and not counted by ticks, so a late tick
            // does not add error; 3.5 s after start it reports 3.
            long duration = (System.currentTimeMillis() - startTime) / 1000;
			sendDurationUpdate((int) duration);
			scheduleTick();
        }

        void start() {
            // A running timer is not restarted, so repeated connects do not reset the count.
            if (running) return;
            stop();

            running = true;
            startTime = System.currentTimeMillis();
            scheduleTick();
        }

        private void scheduleTick() {
            // Removes any queued tick first, so at most one tick is pending.
            if (tickTask != null) {
                handler.removeCallbacks(tickTask);
                tickTask = null;
            }

            tickTask = () -> { tick(); };
            handler.postDelayed(tickTask, 1000);
        }

        void stop() {
            // Clearing running lets a later start begin a new count.
            running = false;
            if(tickTask != null) {
                handler.removeCallbacks(tickTask);
                tickTask = null;
            }
        }
    }

	private final CallEvents sdpListener = new CallEvents() {
		@Override
		public void onLocalDescription(final String sdp) {
            Logger2.log("libre", "[RtuClientCall] onLocalSdp() ");
            Logger2.verbose("libre", "sdp: " + sdp);
			// Arrives asynchronously; doAcceptCall and sendInvite poll until it is set.
			localSdp = sdp;
		}

		@Override public void onError(String p) {
			Logger2.warn("[RtuClientCall] decline call due to error in webrtc " + p);
			// A WebRTC media error declines the call.
			declineCall();
		}
	};
    
    public void sendDtmfChar(char pDigit) {
        sendDtmf(Character.toString(pDigit));
    }

    public String getCallId() {
        // Returns an empty string until a session exists.
        if (mSession == null) return "";
        else return mSession.getRemoteId();
    }

    public void sendDtmf(final String digits) {
        // Digits are silently dropped until the call is answered.
        if (isAnswered() && mSession != null) {
            mDtmfSender.sendDtmf(digits);
        }
    }

    public String getDisplayName() {
        String number = getPeerAddress();
        // Lookup order: contact name for the number, then the remote GUID, then the raw number;
        // with no number the result is empty.
        if (TextUtils.isEmpty(number)) return "";

        String displayName = ContactOperations.findDisplayName(mContext, number);
        if (!TextUtils.isEmpty(displayName)) return displayName;

        String peerName = getPeerName();
        if (!TextUtils.isEmpty(peerName)) return peerName;

        return number;
    }

    public void sendInvite(boolean reinvite, boolean initializeSdp) {
        Logger2.log("libre", "RtuClientCall.sendInvite() mInviteSent: " + inviteSent + " in state: " + mState);
        // The first INVITE is sent once; re-invites bypass this check and the End check below.
        if (inviteSent && !reinvite) return;
        if (isEnded() && !reinvite) return;
		if (initializeSdp) {
			// Media starts and an offer is created only when asked; the offer's SDP arrives later
			// through sdpListener.
			mediaStreams.startCall(isVideoEnabled(), videoAllowed);
			mediaStreams.createOffer();
		}
		if (localSdp == null || localSdp.isEmpty()) {
			// Local SDP is not ready yet, retry shortly.
			postDelayedTask(() -> { postponeInvite(reinvite); }, 100);
		} else {
			if (reinvite) {
				LibreNative.sendResume(mAccount.getSipIdentity(), mSession.getRemoteId(), localSdp);
				// The resume path reports the streams running right after sending, without waiting
				// for the answer.
				onStreamsRunning(true);
			} else {
				LibreNative.sendInvite(mAccount.getSipIdentity(), mSession.getRemoteInfo().getName(), mSession.getRemoteId(), localSdp);
			}
			// Set only once an INVITE or resume has actually been sent, not when a retry is
			// scheduled.
			inviteSent = true;
		}
    }

	public void sendRefer() {
		// The REFER goes out at most once per call, to the alias stored by startInviteSession.
		if (referSent) return;
		referSent = true;
		LibreNative.sendReferForAccount(referTarget);

	}
}
