/*
 * Coordinates SIP calls. It keeps a list of active calls and a list of incoming calls still
 * waiting for their invite. It builds each RtuClientCall on one shared SipConnection and routes
 * that connection's callbacks to the call with the matching id. The constructor runs start(),
 * which subscribes to the SIP account, network and phone-state LiveData, the event bus and a local
 * broadcast. Outgoing calls are checked on a background thread and then placed on the main thread.
 * Incoming calls go into pendingCalls first and move to activeCalls when the SIP layer reports the
 * invite. Losing the network either ends all calls at once or schedules their end after a 30
 * second grace period.
 */
package ru.bralelix.rtuclient.core;

import app.callforward.ActivityResultListener;
import app.callforward.StringIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.account2.TerminalStorage;
import app.calls.CallLogRepository;
import app.call2.RtuClientCall;
import app.imageloader.Logger2;
import app.model.ContactOperations;
import app.model.SelectedTerminal;
import app.model.SipAccount;
import app.settings.Config;
import app.sip.SipAccountRepository;
import app.sip2.Session;

import audio.AudioSession;

import events.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import network.NetworkMonitor;
import network.NetworkState;

import ru.bralelix.rtuclient.App;

import telephony.PhoneState;
import telephony.TelephonyState;

import notifications.Notifier;

import app.version.AppVersionProvider;

import settings.SettingsRepository;

/**
 * The call lists are plain ArrayLists with no locking. Listener callbacks and outgoing-call
 * placement reach them through postToMainThread, while onCallRinging reads activeCalls on whatever
 * thread the SipConnection calls it from.
 */
public class CallManager {

    public static final String TAG = "b";

    /**
     * Calls that were started or accepted, in the order they were added. The last element is what
     * getCurrentCall returns.
     */
    private final ArrayList<RtuClientCall> activeCalls = new ArrayList<>();
    /**
     * Incoming calls created by startIncomingCall that wait for the matching onIncomingCall from
     * the SIP layer. They are matched by the digits of their remote id.
     */
    private final ArrayList<RtuClientCall> pendingCalls = new ArrayList<>();
    /**
     * Runs on the main looper. It carries both the delayed end-all-calls task and the 100 ms
     * retries of startIncomingCall.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Observer networkObserver = new Observer() {
        // The same Runnable instance is posted and later removed. removeCallbacks matches by
        // identity, so a fresh lambda each time could never be cancelled.
        private final Runnable endCallsTask = () -> endCalls();

        private void endCalls() {
            CallManager.this.endAllCalls();
        }

        @Override
        public void onChanged(Object state) {
            onNetworkStateChanged((NetworkState) state);
        }

        // Two flags choose the path. With both true, established calls are refreshed and a
        // scheduled end is cancelled. With isConnected false and the second flag true, calls get a
        // grace period or end now. When the second flag is false, nothing happens.
        public void onNetworkStateChanged(NetworkState state) {
            boolean isConnected = state.isConnected();
            boolean isInternetAvailable = state.getNetworkChanged();
            Logger2.debug(TAG, "New network state - " + (isConnected ? "CONNECTED" : "DISCONNECTED"));

            if (isConnected && isInternetAvailable) {
                if (hasEstablishedCall()) {
                    Iterator it = getEstablishedCalls().iterator();
                    while (it.hasNext()) {
                        RtuClientCall call = (RtuClientCall) it.next();
                        // Each established call is told to refresh itself on the restored network.
                        call.updateCall();
                    }
                    // Cancels the end posted on an earlier loss, so the calls survive a reconnect
                    // that arrives within 30 seconds.
                    handler.removeCallbacks(endCallsTask);
                }
            } else if (!isConnected && isInternetAvailable) {
                // The grace period is granted only when the current (last) call is connected. A
                // call that is still ringing, or a set of calls with none established, is declined
                // immediately.
                if (hasEstablishedCall() && getCurrentCall().isConnected()) {
                    // calls are ended unless the connection comes back within 30 seconds
                    handler.postDelayed(endCallsTask, 30000L);
                    Logger2.debug(TAG, " -> EVENT_CALL_LOST_CONNECTION");
                    // EVENT_CALL_LOST_CONNECTION
                    eventBus.sendEvent(1082);
                } else {
                    endAllCalls();
                }
            }
        }
    };

    /**
     * Forwards each phone-state value to onPhoneStateChanged.
     */
    private final Observer phoneStateObserver = state -> onPhoneStateChanged((PhoneState) state);

    /**
     * Acts only on the clear-missed-events action. The null checks skip intents that carry no
     * action.
     */
    private final android.content.BroadcastReceiver missedEventsReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("ru.bralelix.rtuclient.clear.missed.events")) {
                clearMissedEvents();
            }
        }
    };

    /**
     * Adapts the event bus callback to onNewEvent.
     */
    private final ActivityResultListener eventHandler = (event, intent) -> onNewEvent(event, intent);

    private final Notifier notifier;
    private final Context context;
    private final Config config;
    private final CallLogRepository callLog;
    private final NetworkMonitor networkMonitor;
    private final TelephonyState telephonyState;
    private final EventBus eventBus;
    private final SettingsRepository settings;
    private final AudioSession audioSession;
    private final SipAccountRepository sipAccountState;
    private final TerminalStorage terminalStorage;
    /**
     * One connection is created in the constructor and passed to every call that newCall builds.
     */
    private SipConnection sipClient;
    /**
     * Becomes true after the first SIP account value arrives. startIncomingCall waits on it, and
     * resetSipAccount leaves it set.
     */
    boolean sipAccountUpdated;

    /**
     * Results of checkCallAvailability. NONE means a new call may start.
     */
    public enum CallAvailability {
        NONE,
        NETWORK_UNREACHABLE,
        GSM_CALL_EXIST,
        ANOTHER_CALL_IN_PROCESS;

        /**
         * Joins the generic "call unavailable" text with the text for the reason. NONE returns
         * null, so callers use this only after canCall has failed.
         */
        public String buildMessage(Context context) {
            if (this == NETWORK_UNREACHABLE) {
                return context.getString(StringIds.call_unavailable) + context.getString(StringIds.network_unreachable);
            }
            if (this == GSM_CALL_EXIST) {
                return context.getString(StringIds.call_unavailable) + context.getString(StringIds.gsm_call_exist);
            }
            if (this == ANOTHER_CALL_IN_PROCESS) {
                return context.getString(StringIds.call_unavailable) + context.getString(StringIds.another_call_in_process);
            }
            return null;
        }
    }

    /**
     * Receives whether an outgoing call was started. placeOutgoingCall invokes it on the main
     * thread.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Every callback except onCallRinging is posted to the main thread before it touches the call
     * lists. An unknown call id is silently ignored.
     */
    private final SipConnection.SipConnectionListener sipListener = new SipConnection.SipConnectionListener() {
        @Override
        public void onConnectionFailed() {
            App.Companion.postToMainThread(() -> { handleRegistrationError(); });
        }

        @Override
        public void onRegistrationSuccess() {
            App.Companion.postToMainThread(() -> { handleRegistrationSuccess(); });
        }

        @Override
        public void onCallAnswer(String callId, String sdp) {
            App.Companion.postToMainThread(() -> { handleCallAnswer(callId, sdp); });
        }

        @Override
        public void onCallRinging(String callId, String sdp) {
            // Runs on the caller's thread. A ringing report without an SDP is dropped.
            RtuClientCall call = findActiveCallById(callId);
            if (call != null && sdp != null) {
                call.onRinging(sdp);
            }
        }

        @Override
        public void onCallEnded(String callId) {
            App.Companion.postToMainThread(() -> { handleCallEnded(callId); });
        }

        @Override
        public void onUpdateOutgoingCall(String callId, String phoneNumber) {
            App.Companion.postToMainThread(() -> { handleUpdateOutgoingCall(callId, phoneNumber); });
        }

        @Override
        public void onIncomingCall(String phoneNumber, String callId, String sdp, String displayName) {
            App.Companion.postToMainThread(() -> { handleIncomingCall(phoneNumber, callId, sdp, displayName); });
        }

        @Override
        public void onCallReInvite(String callId, String sdp, boolean isVideo) {
            App.Companion.postToMainThread(() -> { handleCallReInvite(callId, sdp, isVideo); });
        }

        @Override
        public void onCallCancelled(String callId) {
            App.Companion.postToMainThread(() -> { handleCallCancelled(callId); });
        }

        @Override
        public void onCallDeclineInternal(String callId) {
            App.Companion.postToMainThread(() -> handleCallDecline(callId));
        }

        private void handleUpdateOutgoingCall(String callId, String username) {
            RtuClientCall call = findActiveCallById(callId);
            if (call != null) {
                call.updateRemoteName(username);
            }
        }

        private void handleCallReInvite(String callId, String sdp, boolean isVideo) {
            RtuClientCall call = findActiveCallById(callId);
            if (call != null) {
                call.onReferProgress(sdp, isVideo);
            }
        }

        private void handleCallEnded(String callId) {
            RtuClientCall call = findActiveCallById(callId);
            if (call != null) {
                call.onCallEnded();
            }
        }

        private void handleCallCancelled(String callId) {
            RtuClientCall call = findActiveCallById(callId);
            if (call != null) {
                call.onCancelled();
            }
        }

        private void handleCallAnswer(String callId, String sdp) {
            RtuClientCall call = findActiveCallById(callId);
            if (call != null) {
                call.onAnswer(sdp);
            }
        }

        // Looks up the pending call by digit-stripped comparison of its argument against the
        // session's remote id. The call leaves pendingCalls in both branches: it is either
        // accepted into activeCalls or declined.
        private void handleIncomingCall(String phoneNumber, String callId, String sdp, String displayName) {
            RtuClientCall call = CallManager.this.findPendingCallByNumber(callId);
            if (call == null) {
                return;
            }
            call.setRemoteName(callId);
            CallManager.this.pendingCalls.remove(call);
            if (CallManager.this.canCall()) {
                // Read before the new call is added, so the value is the call that was already
                // established, not the incoming one.
                RtuClientCall activeCall = hasEstablishedCall() ? CallManager.this.getCurrentCall() : null;
                CallManager.this.activeCalls.add(call);
                call.startIncomingCall(sdp, phoneNumber, activeCall);
            } else {
                // The reason is only logged here. The caller is simply declined.
                CallAvailability availability = CallManager.this.checkCallAvailability();
                String message = availability.buildMessage(CallManager.this.context);
                Logger2.debug(CallManager.TAG, "CallManager.onIncomingCall(), call unavailable, reason: " + message);
                call.declineCall();
            }
        }

        private void handleCallDecline(String callId) {
            RtuClientCall call = CallManager.this.findActiveCallById(callId);
            if (call != null) {
                call.onRejected();
            }
        }

        // Pending-answer calls are terminated. Pending incoming calls are removed from
        // activeCalls, and then the pending list is emptied.
        private void handleRegistrationError() {
            Logger2.debug(CallManager.TAG, "registrationError()");
            for (RtuClientCall call : CallManager.this.getPendingAnswerCalls()) {
                call.terminate(true);
            }
            for (RtuClientCall call : CallManager.this.getPendingCalls()) {
                CallManager.this.activeCalls.remove(call);
            }
            CallManager.this.pendingCalls.clear();
        }

        // After registration, waiting secure calls send their invite and pending incoming calls
        // send a refer. Neither list is changed here.
        private void handleRegistrationSuccess() {
            for (RtuClientCall call : CallManager.this.getPendingAnswerCalls()) {
                call.sendInvite(false, true);
            }
            for (RtuClientCall call : CallManager.this.getPendingCalls()) {
                call.sendRefer();
            }
        }
    };

    /**
     * start() calls LiveData.observeForever, which Android requires on the main thread. The
     * constructor therefore has to run there.
     */
    public CallManager(Context context, Config config, AppVersionProvider appVersion, CallLogRepository callLog, NetworkMonitor networkMonitor, TelephonyState telephonyState, EventBus eventBus, SettingsRepository settings, AudioSession audioSession, SipAccountRepository sipAccountState, TerminalStorage terminalStorage, Notifier notifier) {
        this.context = context;
        this.config = config;
        this.callLog = callLog;
        this.networkMonitor = networkMonitor;
        this.telephonyState = telephonyState;
        this.eventBus = eventBus;
        this.settings = settings;
        this.audioSession = audioSession;
        this.sipAccountState = sipAccountState;
        this.terminalStorage = terminalStorage;
        this.notifier = notifier;
        // sipListener is a field initialiser, so it is already set when the constructor body
        // passes it here.
        this.sipClient = new SipConnection(context, settings, appVersion, sipListener);
        this.sipAccountUpdated = false;
        start();
    }

    /**
     * Debug is allowed when either the build or the settings permit it. Each call receives this
     * manager so it can report back through terminateCall, onCallStateChanged and
     * onCallLogUpdated.
     */
    private RtuClientCall newCall() {
        boolean isDebugAllowed = App.Companion.isDebug() || settings.isDebugAllowed();
        return new RtuClientCall(context, this, eventBus, sipClient, audioSession, isDebugAllowed);
    }

    private void start() {
        Logger2.info("Sip starting");
        sipAccountState.getSipAccountLiveData().observeForever(sipAccount -> onSipAccountUpdated((SipAccount) sipAccount));
        eventBus.register(eventHandler);
        IntentFilter intentFilter = new IntentFilter("ru.bralelix.rtuclient.clear.missed.events");
        // Above API level 33, the receiver is registered as RECEIVER_NOT_EXPORTED. Older levels
        // use the two-argument form.
        if (Build.VERSION.SDK_INT > 33) {
            context.registerReceiver(missedEventsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(missedEventsReceiver, intentFilter);
        }
        // observeForever delivers the current value immediately if one is set, so the existing
        // network and phone state are applied at startup.
        networkMonitor.getLiveData().observeForever(networkObserver);
        telephonyState.getPhoneStateLiveData().observeForever(phoneStateObserver);
    }

    private ArrayList<RtuClientCall> getPendingCalls() {
        return pendingCalls;
    }

    /**
     * Collects active calls whose inner session is secure and that have not sent an invite yet.
     * For example, three active calls with one secure unsent call give a list of one. A new list
     * is returned, so callers do not iterate activeCalls directly.
     */
    private ArrayList<RtuClientCall> getPendingAnswerCalls() {
        ArrayList<RtuClientCall> result = new ArrayList<>();
        Iterator<RtuClientCall> it = activeCalls.iterator();
        while (it.hasNext()) {
            RtuClientCall call = it.next();
            if (call.getSession().getSession().isSecure() && !call.isInviteSent()) {
                result.add(call);
            }
        }
        return result;
    }

    private void onSipAccountUpdated(SipAccount sipAccount) {
        Logger2.debug("Call manager: Sip account updated");
        sipClient.setSipAccount(sipAccount);
        sipAccountUpdated = true;
    }

    /**
     * RINGING only resets audio for a call that is itself ringing. OFFHOOK pauses a connected call
     * and declines any other. Other states are ignored, as is the case of no current call.
     */
    private void onPhoneStateChanged(PhoneState state) {
        RtuClientCall call = getCurrentCall();
        if (call != null) {
            if (state == PhoneState.RINGING) {
                if (call.isRinging()) {
                    call.resetAudioSession();
                }
            } else if (state == PhoneState.OFFHOOK) {
                if (call.isConnected()) {
                    call.pauseCall();
                } else {
                    call.declineCall();
                }
            }
        }
    }

    /**
     * Event 1004 with a call state of End stops the SIP library, but only once no established call
     * remains. valueOf throws IllegalArgumentException for a state name it does not know.
     */
    private void onNewEvent(int event, Intent intent) {
        Logger2.verbose(TAG, "onNewEvent $eventType");
        // call state event
        if (event == 1004) {
            String callState = intent.getStringExtra("EXTRA_CALL_STATE");
            if (callState != null) {
                if (sipClient != null && RtuClientCall.CallState.valueOf(callState) == RtuClientCall.CallState.End && !hasEstablishedCall()) {
                    sipClient.stopLibre();
                }
            }
        }
    }

    /**
     * Goes back through startIncomingCall, so the 100 ms wait repeats until sipAccountUpdated is
     * true.
     */
    private void retryIncomingCall(String remoteUsername, String callUid) {
        startIncomingCall(remoteUsername, callUid);
    }

    /**
     * Runs two gates. The host check done on the background thread gives a generic toast. The
     * availability check gives a reason-specific toast. The callback, when present, fires once on
     * every path, and the call is kept only if startOutgoingCall succeeds.
     */
    private void placeOutgoingCall(boolean canPlaceCall, ResultCallback callback, String remoteUsername, boolean audioOnly, boolean videoEnabled) {
        if (!canPlaceCall) {
            Toast.makeText(context, context.getString(StringIds.call_unavailable), Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if (!canCall()) {
            CallAvailability availability = checkCallAvailability();
            String message = availability.buildMessage(context);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        RtuClientCall call = newCall();
        boolean result = call.startOutgoingCall(remoteUsername, audioOnly, videoEnabled);
        Logger2.debug(TAG, "CallManager.startOutgoingCall(), callid = " + call.getCallId());

        if (result) {
            activeCalls.add(call);
        }

        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void prepareOutgoingCall(String remoteUsername, boolean audioOnly, boolean videoEnabled, ResultCallback callback) {
        Logger2.debug(TAG, "CallManager.startOutgoingCall(number=" + remoteUsername + ", isTracked=" + audioOnly + ", withVideo=" + videoEnabled);

        // The host check runs on the worker thread. Only its result is carried to the main thread.
        boolean isSipReady = sipClient.hasValidHost();
        App.Companion.postToMainThread(() -> { placeOutgoingCall(isSipReady, callback, remoteUsername, audioOnly, videoEnabled); });
    }

    /**
     * Both sides are reduced to digits, so "+7 (900) 123-45-67" and "79001234567" match. The first
     * match wins.
     */
    private RtuClientCall findPendingCallByNumber(String uid) {
        String normalizedUid = ContactOperations.stripNonDigits(uid);
        for (RtuClientCall call : pendingCalls) {
            String callUid = ContactOperations.stripNonDigits(call.getSession().getRemoteId());
            if (callUid.equals(normalizedUid)) {
                return call;
            }
        }
        return null;
    }

    private RtuClientCall findActiveCallById(String callId) {
        for (RtuClientCall call : activeCalls) {
            if (call.getCallId().equals(callId)) {
                return call;
            }
        }
        return null;
    }

    /**
     * The checks run in order: network, GSM, pending calls, then active calls. One connected
     * active call gives NONE, which allows a second call. One unconnected active call, or two or
     * more active calls, gives ANOTHER_CALL_IN_PROCESS.
     */
    private CallAvailability checkCallAvailability() {
        if (!networkMonitor.isConnected()) {
            return CallAvailability.NETWORK_UNREACHABLE;
        }
        if (telephonyState.isGsmCallActive()) {
            return CallAvailability.GSM_CALL_EXIST;
        }
        if (!pendingCalls.isEmpty()) {
            return CallAvailability.ANOTHER_CALL_IN_PROCESS;
        }
        if (activeCalls.size() == 1 && !activeCalls.get(0).isConnected()) {
            return CallAvailability.ANOTHER_CALL_IN_PROCESS;
        }
        if (activeCalls.size() > 1) {
            return CallAvailability.ANOTHER_CALL_IN_PROCESS;
        }
        return CallAvailability.NONE;
    }

    private boolean canCall() {
        CallAvailability availability = checkCallAvailability();
        Logger2.debug(TAG, "canCall: " + availability);
        return availability == CallAvailability.NONE;
    }

    /**
     * Declines only active calls. Pending calls are dropped without being declined. The 30 second
     * task and the network observer both use this.
     */
    public void endAllCalls() {
        for (RtuClientCall call : activeCalls) {
            call.declineCall();
        }
        activeCalls.clear();
        pendingCalls.clear();
    }

    /**
     * The most recently added call counts as current, and null is returned when none exist.
     */
    public RtuClientCall getCurrentCall() {
        if (activeCalls.isEmpty()) {
            return null;
        }
        return (RtuClientCall) activeCalls.get(activeCalls.size() - 1);
    }

    public SipConnection getSipClient() {
        return this.sipClient;
    }

    /**
     * True when any active call reports isActive. An empty list returns false through the first
     * check.
     */
    public boolean hasEstablishedCall() {
        if (getCurrentCall() == null) {
            return false;
        }
        for (RtuClientCall call : activeCalls) {
            if (call.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires the config flag and a stored terminal that supports video. A missing terminal gives
     * false.
     */
    public boolean isServiceAvailable() {
        boolean enabled = config.isEnabled();
        SelectedTerminal terminal = terminalStorage.loadTerminal();
        boolean videoSupported = (terminal != null) && terminal.isVideoSupported();
        return enabled && videoSupported;
    }

    public void resetSipAccount() {
        sipClient.setSipAccount(null);
    }

    /**
     * Until the SIP account has arrived, the request is re-posted every 100 ms. After that, the
     * call is parked in pendingCalls and starts its invite session.
     */
    public void startIncomingCall(String remoteUsername, String callUid) {
        Logger2.debug(TAG, "1.1 CallManager.startIncomingCall() " + remoteUsername);
        if (sipAccountUpdated) {
            RtuClientCall call = newCall();
            pendingCalls.add(call);
            call.startInviteSession(remoteUsername, callUid);
        } else {
            handler.postDelayed(() -> retryIncomingCall(remoteUsername, callUid), 100L);
        }
    }

    public void startOutgoingCall(String remoteUsername, boolean audioOnly, boolean videoEnabled) {
        startOutgoingCallWithCallback(remoteUsername, audioOnly, videoEnabled, null);
    }

    /**
     * Starts a new thread for each request. The call itself is still placed on the main thread.
     */
    public void startOutgoingCallWithCallback(String remoteUsername, boolean audioOnly, boolean videoEnabled, ResultCallback callback) {
        new Thread(() -> { prepareOutgoingCall(remoteUsername, audioOnly, videoEnabled, callback); }).start();
    }

    /**
     * Only removes the call from both lists. It does not decline it.
     */
    public void terminateCall(RtuClientCall call) {
        Logger2.debug(TAG, "terminateCall()");
        activeCalls.remove(call);
        pendingCalls.remove(call);
    }

    public boolean canUseVideo() {
        return isServiceAvailable() && settings.isVideoAllowed();
    }

    /**
     * Returns a new list of active calls that report isActive. The network observer iterates this
     * list.
     */
    ArrayList<RtuClientCall> getEstablishedCalls() {
        ArrayList<RtuClientCall> result = new ArrayList<>();
        for (RtuClientCall call : activeCalls) {
            if (call.isActive()) {
                result.add(call);
            }
        }
        return result;
    }

    /**
     * Matches on the call uid, unlike findActiveCallById, which uses the call id.
     */
    public RtuClientCall findCallByToken(String token) {
        for (RtuClientCall call : activeCalls) {
            if (call.getCallUid().equals(token)) {
                return call;
            }
        }
        return null;
    }

    public void onCallLogUpdated(Session session) {
        Logger2.verbose(TAG, "callLogUpdated: " + session.getLocalInfo() + " (" + session.getDefaultDirection() + ") for call " + session.getUsername() + " to " + session.getRemoteInfo().getName());
        // Aborted and declined sessions refresh the missed-call notification before the session is
        // written to the call log.
        if (session.getLocalInfo() == Session.CallStatus.ABORTED || session.getLocalInfo() == Session.CallStatus.DECLINED) {
            notifier.updateMissedNotification(false);
        }
        callLog.addNewCall(session);
    }

    public void onCallStateChanged(RtuClientCall call) {
        Logger2.debug("CALL_STATE", "call (" + call.getCallPeer().getName() + ") state is " + call.getState().toString());
        // Only calls ended by the remote side refresh the missed-call notification.
        if (call.isRemoteEnded()) {
            notifier.updateMissedNotification(false);
        }
    }

    public void updateMissedCallsNotification() {
        notifier.updateMissedNotification(false);
    }

    /**
     * Searches only pendingCalls. terminateCall edits that list during the loop, so the immediate
     * return is what keeps the iterator from seeing the change.
     */
    public void removeCallById(String callId) {
        for (RtuClientCall call : getPendingCalls()) {
            if (call.getCallId().equals(callId)) {
                terminateCall(call);
                return;
            }
        }
    }

    /**
     * Triggered by missedEventsReceiver as well as by direct calls.
     */
    public void clearMissedEvents() {
        callLog.clearMissedEvents();
    }

}
