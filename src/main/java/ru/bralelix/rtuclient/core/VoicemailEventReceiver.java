/*
 * Handles a voicemail broadcast. When the ACTION_VOICEMAIL_NOTIFY action comes with
 * EXTRA_CALL_VOICEMAIL set to true, it loads the account asynchronously. If the account has a
 * voicemail box number, it places an outgoing call to that number through the call manager. The
 * call manager and account manager are taken from the App container on the first broadcast.
 */
package ru.bralelix.rtuclient.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.account2.RtuAccountManager;

import app.model.RtuAccount;

import ru.bralelix.rtuclient.App;

import app.imageloader.Logger2;

public class VoicemailEventReceiver extends BroadcastReceiver {

    private CallManager callManager;
    private RtuAccountManager accountManager;

    /**
     * The container is read at the first broadcast, not at construction: a receiver of the
     * manifest may be created before the application has made the container.
     */
    private void init() {
        App.Companion companion = App.companion;

        callManager = companion.getDiContainer().getCallManager();
        accountManager = companion.getDiContainer().getRtuAccountManager();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callManager == null) {
            init();
        }
        String action = intent.getAction();
        // The broadcast must carry an action, since equals is called on it. Any other action is
        // ignored.
        if (action.equals("ACTION_VOICEMAIL_NOTIFY")) {
            handleVoicemailNotify(intent);
        }
    }


    private void handleVoicemailNotify(Intent intent) {
        // A missing extra and an explicit false both skip the call.
        if (intent.hasExtra("EXTRA_CALL_VOICEMAIL") &&
                intent.getBooleanExtra("EXTRA_CALL_VOICEMAIL", false)) {


            accountManager.loadAccount(new RtuAccountManager.RtuAccountListener() {
                @Override
                public void onSuccess(RtuAccount account) {
                        Logger2.tagDebug("Voicemail", "Special extra is present and valid");
                        String voiceboxNumberString = account.getVoiceMailBoxNumber();
                        // An empty or null box number means no call is placed and nothing is
                        // logged.
                        if (!TextUtils.isEmpty(voiceboxNumberString)) {
                            Logger2.tagDebug("Voicemail", "Trying to perform voicemail call");

                            // The callback's result only feeds logPendingCall.
                            callManager.startOutgoingCallWithCallback(voiceboxNumberString, false, false, success -> logPendingCall(success));
                        }
                }

                @Override
                public void onError(Exception error) {
                    Logger2.tagWarn("Voicemail", "Account error: " + error.toString());
                }
            });
        }
    }


    /**
     * Only success is logged; false leaves no trace.
     */
    private static void logPendingCall(boolean isOk) {
        if (isOk) {
            Logger2.tagDebug("Voicemail", "Pending call seems to be ok");
        }
    }
}
