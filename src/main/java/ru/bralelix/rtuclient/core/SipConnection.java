/*
 * Wraps the native SIP stack LibreNative in a start, register and stop cycle and passes its events
 * on to one SipConnectionListener. startLibre looks up the account's host on a worker thread and
 * starts the stack. The stack's init callback then registers the account stored by setSipAccount,
 * using the address kept in resolvedIp. A registration error that qualifies for a retry stops the
 * stack with needRestart set, and the stop callback starts it again until hasRetriesLeft says the
 * budget is used up. libreStarted, needRestart and retryCount are shared between the public
 * methods and the native callbacks, and setSipAccount must be called before startLibre for
 * anything to register.
 */
package ru.bralelix.rtuclient.core;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.model.SipAccount;
import app.version.AppVersionProvider;
import settings.SettingsRepository;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;

import java.net.UnknownHostException;

import kotlin.Unit;

import org.bralelix.libre.LibreListener;
import org.bralelix.libre.LibreNative;

import ru.bralelix.rtuclient.App;

public final class SipConnection {

    public static final Companion Companion = new Companion();

    private final Context context;
    private final SettingsRepository settingsRepository;
    private final SipConnectionListener sipConnectionListener;

    private final String userAgent;
    private final LibreListener libreListener;

    /**
     * Written by the startLibre worker thread and read by sipRegister. It stays empty until the
     * first lookup and is reused for every later registration, including those on a stack that is
     * already started.
     */
    private String resolvedIp = "";
    /**
     * Set only by the init-success callback and cleared only by the stopped callback. It decides
     * whether startLibre re-registers or does a full start, and whether stopLibre does anything.
     */
    private boolean libreStarted;
    /**
     * Counts restarts since the last success or the last requestRestart, and is compared with 3 in
     * hasRetriesLeft.
     */
    private int retryCount;
    /**
     * Tells onLibreStopped whether the stop was asked for in order to restart. It is cleared on
     * success, on an error that is not retried, and when retries run out.
     */
    private boolean needRestart;
    private SipAccount sipAccount;

    /**
     * Returns true only if an account is set, its host is non-null and CallUtils.resolveIp gives a
     * non-empty string. Any exception thrown along the way gives false instead of propagating.
     */
    public boolean hasValidHost() {
        try {
            String host = sipAccount != null ? sipAccount.getWebrtcToSipAddr() : null;
            if (host == null) return false;

            String resolved = CallUtils.resolveIp(host);
            return !(resolved == null || resolved.length() == 0);
        }catch (Exception e){ return  false; }
    }

    public SipConnection(
            @NonNull final Context context,
            @NonNull final SettingsRepository settingsRepository,
            @NonNull final AppVersionProvider appVersionProvider,
            @NonNull final SipConnectionListener sipConnectionListener
    ) {
        this.context = context;
        this.settingsRepository = settingsRepository;
        this.sipConnectionListener = sipConnectionListener;

        // Built once per instance as "RTUClient (Android@ ", then the device model, then ") ",
        // then the version string. It is handed to the stack before each start.
        userAgent = "RTUClient (Android@ " + Build.MODEL + ") "
                + appVersionProvider.getVersion();

        // One listener instance is passed to LibreNative.start on every start, so restarts reuse
        // the same callbacks and the same shared fields.
        libreListener = new LibreListener() {
            @Override
            public void onSessionEnd() {
                Logger2.debug("libre", "SipConnection.onSessionEnd()");
            }

            @Override
            public void onRegistrationError(int sipCode, int libraryErrorCode) {
                Logger2.debug("libre", "SipConnection.onRegistrationError(), sip code " + sipCode + ", error " + libraryErrorCode);
                // A retry is chosen only when the SIP code is 0 or at least 400, the library code
                // is non-zero and retries remain. For example, code 403 with library code 0
                // reports failure at once, while code 0 with library code 5 and retryCount 0 stops
                // the stack for a restart.
                if ((sipCode == 0 || sipCode >= 400) && libraryErrorCode != 0
                        && hasRetriesLeft()) {
                    needRestart = true;
                    // The restart does not happen here; it happens in onLibreStopped once the
                    // stack reports that it has stopped.
                    LibreNative.stop();
                } else {
                    needRestart = false;
                    sipConnectionListener.onConnectionFailed();
                }
            }

            @Override
            public void onRegistrationSuccess() {
                needRestart = false;
                // Resetting the counter gives any later failure the full budget of restarts again.
                retryCount = 0;
                Logger2.debug("libre", "SipConnection.onRegistrationSuccess()");
                sipConnectionListener.onRegistrationSuccess();
            }

            @Override
            public void onLibreInitCompletion(boolean success) {
                Logger2.debug("libre", "SipConnection.onLibreInitCompletion(), success = " + success);
                if (success) {
                    // The flag is set before registering, so that a later startLibre registers
                    // directly instead of starting a second stack.
                    libreStarted = true;
                    SipAccount account = getSipAccount();
                    // With no account set, the stack stays started but unregistered and the
                    // listener is not called.
                    if (account != null) {
                        sipRegister(account);
                    }
                } else {
                    sipConnectionListener.onConnectionFailed();
                }
            }

            @Override
            public void onLibreStopped() {
                Logger2.debug("libre", "SipConnection.onLibreStopped(), need restart = " + needRestart);
                // The flag is cleared first so that startLibre below takes the full start path on
                // a worker thread.
                libreStarted = false;
                if (needRestart) {
                    // Trace: errors at retryCount 0 and 1 lead to restarts, and the count becomes
                    // 1 and then 2. The error at 2 still qualifies, so the stack stops, the count
                    // becomes 3 and failure is reported. That makes three start attempts in all.
                    retryCount++;
                    if (hasRetriesLeft()) {
                        startLibre();
                    } else {
                        // Retries are used up, so the flag is cleared and later stops do not start
                        // the stack again. The failure is reported to the listener.
                        needRestart = false;
                        sipConnectionListener.onConnectionFailed();
                    }
                }
            }

            // CALLS
            @Override
            public void onIncomingCall(String phoneNumber, String callId, String sdp, String displayName) {
                Logger2.debug("libre", "SipConnection.onIncomingCall()");
                sipConnectionListener.onIncomingCall(phoneNumber, callId, sdp, displayName);
            }

            @Override
            public void onCallRinging(String callId, String sdp) {
                Logger2.debug("libre", "SipConnection.onCallRinging()");
                sipConnectionListener.onCallRinging(callId, sdp);
            }

            @Override
            public String onCallReInvite(String callId, String sdp, boolean isAudio, boolean isVideo) {
                Logger2.debug("libre", "SipConnection.onCallReInvite()");
                // Only isVideo is passed on and isAudio is dropped. The string returned to the
                // stack is fixed and does not come from the listener.
                sipConnectionListener.onCallReInvite(callId, sdp, isVideo);
                return "";
            }

            @Override
            public void onCallAnswer(String callId, String sdp) {
                Logger2.debug("libre", "SipConnection.onCallAnswer()");
                sipConnectionListener.onCallAnswer(callId, sdp);
            }

            @Override
            public void onUpdateOutgoingCall(String callId, String sdp) {
                Logger2.debug("libre", "SipConnection.onUpdateOutgoingCall()");
                sipConnectionListener.onUpdateOutgoingCall(callId, sdp);
            }

            @Override
            public void onCallEnded(String callId) {
                Logger2.debug("libre", "SipConnection.onCallEnded()");
                sipConnectionListener.onCallEnded(callId);
            }

            @Override
            public void onCallCancelled(String callId) {
                Logger2.debug("libre", "SipConnection.onCallCanceled()");
                sipConnectionListener.onCallCancelled(callId);
            }

            @Override
            public void onCallDeclineInternal(String callId) {
                Logger2.debug("libre", "SipConnection.onCallDeclineInternal()");
                sipConnectionListener.onCallDeclineInternal(callId);
            }
        };

        initLogging();
    }

    public SipAccount getSipAccount(){
        return this.sipAccount;
    }

    /**
     * Takes effect only while the stack is not marked started. It arms needRestart with a fresh
     * budget, so the next onLibreStopped callback, if one arrives, starts the stack again.
     */
    public void requestRestart() {
        if (libreStarted) return;
        needRestart = true;
        retryCount = 0;
    }

    private boolean hasRetriesLeft() {
        return retryCount < 3;
    }

    /**
     * Relies on resolvedIp having been filled by an earlier startLibre. The port is turned into
     * text with String.valueOf here, while LibreNative.start receives it unconverted.
     */
    private void sipRegister(SipAccount sipAccount) {
        Logger2.debug("libre", "SipConnection.sipRegister");
        Logger2.info("libre", "sip register as " + sipAccount.getSipLogin() + " on " + resolvedIp);
        LibreNative.register(
                sipAccount.getSipId(),
                sipAccount.getSipLogin(),
                sipAccount.getSipPassword(),
                resolvedIp,
                String.valueOf(sipAccount.getWebrtcToSipPort()),
                sipAccount.getSipDomain()
        );
    }

    public void setSipAccount(SipAccount sipAccount){
        this.sipAccount = sipAccount;
    }

    /**
     * If the stack is already started, this only registers again, on the caller's thread.
     * Otherwise the host lookup and LibreNative.start run on a new thread, and registration
     * follows later from onLibreInitCompletion.
     */
    public void startLibre() {
        if (libreStarted) {
            Logger2.debug("libre", "SipConnection.startLibre(), libre already started");
            // The field is read once into a local, so the null check and the call see the same
            // account.
            SipAccount account = sipAccount;
            if (account != null) {
                sipRegister(account);
            }
        } else {
            Logger2.debug("libre", "SipConnection.startLibre(), libre not started yet");
            // The lookup runs off the calling thread. libreStarted is set later by the init
            // callback, not here.
            new Thread(() -> {
                try {
                    SipAccount account = sipAccount;
                    // Holds Unit.INSTANCE only once a start has been issued, so a null here
                    // afterwards means no account was set.
                    Unit unused = null;
                    if (account != null) {
                        Logger2.debug("libre", "SipConnection.startLibre() thread name = " + Thread.currentThread().getName());
                        resolvedIp = CallUtils.resolveIp(account.getWebrtcToSipAddr());
                        // An empty result is turned into UnknownHostException so that it reaches
                        // the same catch as a failed lookup and is reported through
                        // onConnectionFailed on this worker thread.
                        if (resolvedIp.length() == 0) {
                            Logger2.debug("libre", "Cannot resolve " + account.getWebrtcToSipAddr());
                            throw new UnknownHostException();
                        }
                        // The user agent is set before the start on every attempt, including
                        // restarts.
                        LibreNative.setUserAgent(userAgent);
                        LibreNative.start(
                                libreListener,
                                resolvedIp,
                                account.getWebrtcToSipPort(),
                                account.getWebrtcToSipTransport()
                        );
                        unused = Unit.INSTANCE;
                    }
                    if (unused == null) {
                        Logger2.debug("libre", "SipConnection.startLibre() failed, sipAccount unavailable");
                    }
                } catch (UnknownHostException e) {
                    Logger2.debug("libre", "SipConnection.startLibre() exception = " + e);
                    sipConnectionListener.onConnectionFailed();
                }
            }).start();
        }
    }

    public void stopLibre() {
        // Nothing is stopped unless the started flag is set. A stop from here leaves needRestart
        // unchanged, so onLibreStopped restarts the stack if a restart was armed.
        if (libreStarted) {
            LibreNative.stop();
        }
    }

    /**
     * Called from the constructor and also public. It starts native logging into Logger2's log
     * file only when the setting is on, and otherwise does nothing.
     */
    public void initLogging() {
        if (settingsRepository.isLoggingEnabled()) {
            LibreNative.startLogging(
                    Logger2.getLogFile(context),
                    App.Companion.isDebug() || settingsRepository.isLoggingEnabled()
            );
        }
    }

    /**
     * Receives the connection outcome and the call events. onConnectionFailed can come from a
     * failed init, a registration error that is not retried, exhausted retries, or an unresolvable
     * host; the last of these arrives on the startLibre worker thread.
     */
    public interface SipConnectionListener {
        void onRegistrationSuccess();

        void onConnectionFailed();

        void onIncomingCall(@NonNull String phoneNumber, @NonNull String callId, @NonNull String sdp, @NonNull String displayName);

        void onCallRinging(@NonNull String callId, @NonNull String sdp);

        void onCallReInvite(@NonNull String callId, @NonNull String sdp, boolean isVideo);

        void onCallAnswer(@NonNull String callId, @NonNull String sdp);

        void onUpdateOutgoingCall(@NonNull String callId, @NonNull String sdp);

        void onCallEnded(@NonNull String callId);

        void onCallCancelled(@NonNull String callId);

        void onCallDeclineInternal(@NonNull String callId);
    }

    /**
     * Empty holder with a private constructor, whose only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
