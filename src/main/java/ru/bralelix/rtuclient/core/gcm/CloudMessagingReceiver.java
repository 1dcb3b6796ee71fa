/*
 * Receives Firebase Cloud Messaging traffic and turns it into app actions. Each data message is
 * logged, classified by PushPayload.getNotificationType and parsed into the matching payload type.
 * Chat messages and their hide events go out on the event bus, incoming calls reach the session
 * store on the main thread, and hidden calls are removed from the call manager. The registration
 * token lives in a static field shared by all instances. It is fetched when the service is
 * created, fetched again on demand by getToken, and replaced by onNewToken, which also redoes push
 * registration.
 */
package ru.bralelix.rtuclient.core.gcm;

import app.callforward.SessionStore;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import push.PushPayload;
import push.CallPushPayload;
import push.EventPushPayload;
import push.ImPushPayload;
import push.CallToPushPayload;

import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;

import app.imageloader.Logger2;

import events.EventBus;

import registration.PushRegistrar;

public class CloudMessagingReceiver extends FirebaseMessagingService {

    static final String TAG = "CloudMessagingReceiver";
    /**
     * Static, so a token fetched by any instance is visible to every getToken caller in the
     * process; it stays null until a fetch succeeds or onNewToken runs.
     */
    private static String cachedToken;
    private final SessionStore sessionStore;
    private final CallManager callManager;
    private final EventBus localBroadcaster;
    private final PushRegistrar pushRegistrar;


    /**
     * All four collaborators come from the application's DI container, which must be reachable
     * through App.companion when the system constructs this service.
     */
    public CloudMessagingReceiver() {

        App.Companion companion = App.companion;
        this.sessionStore = companion.getDiContainer().getSessionStore();
        this.callManager = companion.getDiContainer().getCallManager();
        this.localBroadcaster = companion.getDiContainer().getEventBus();
        this.pushRegistrar = companion.getDiContainer().getPushRegistrar();
    }

    private static void logTokenError(Exception e) {

        Logger2.info(TAG, "cant get token, error " + e);
    }

    private void dispatchIncomingCall(CallToPushPayload pushPayload) {

        this.sessionStore.onIncomingCall(pushPayload);
    }

    private static void requestToken() {

        // The fetch is asynchronous. On success the token is stored through setToken; on failure
        // the error is only logged and cachedToken keeps its old value.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> setToken(token))
                .addOnFailureListener((e) -> CloudMessagingReceiver.logTokenError(e));
    }

    private void hideIncomingCall(CallPushPayload pushPayload) {

        Logger2.info(TAG, "CloudMessagingBroadcastReceiver -> EVENT_HIDE_INCOMING_CALL_MESSAGE");
        this.callManager.removeCallById(pushPayload.getCallId());
    }

    private void hideImMessage(EventPushPayload pushPayload) {

        Logger2.info(TAG, "CloudMessagingBroadcastReceiver -> EVENT_IM_HIDE_MESSAGE");
        this.localBroadcaster.sendEvent(2003,
                (new Intent()).putExtra("EXTRA_CLOUD_MESSAGE", pushPayload));
    }

    private void handleImMessage(ImPushPayload pushPayload) {

        Logger2.info(TAG, "CloudMessagingBroadcastReceiver -> EVENT_IM_CLOUD_MESSAGE");
        // Chat messages go out as event 2002 and hide events as 2003, both carrying the parsed
        // payload under the EXTRA_CLOUD_MESSAGE key.
        this.localBroadcaster.sendEvent(2002,
                (new Intent()).putExtra("EXTRA_CLOUD_MESSAGE", pushPayload));
    }

    private void handleIncomingCall(CallToPushPayload pushPayload) {

        Logger2.info(TAG, "CloudMessagingBroadcastReceiver -> EVENT_INCOMING_CALL_MESSAGE: id=" +
                pushPayload.getCallId());
        // onMessageReceived runs off the main thread, so the session store is reached through this
        // post rather than called directly.
        App.companion.postToMainThread(() -> dispatchIncomingCall(pushPayload));
    }


    private static void setToken(String str) {
        cachedToken = str;
    }

    /**
     * Returns whatever is cached at this moment, possibly null, and starts a fetch when nothing
     * usable is cached.
     */
    public static String getToken() {
        String str = cachedToken;
        // An empty string counts as missing and triggers a fetch just like null.
        if (str == null || str.isEmpty()) {
            requestToken();
        }
        // The fetch finishes later, so a call that started one still returns the old null or empty
        // value; only a later call sees the new token.
        return cachedToken;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        Logger2.log("CloudMessagingReceiver create");
        requestToken();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteData) {

        Logger2.debug(TAG, "CloudMessagingReceiver::onReceive: from:" + remoteData.getFrom());
        Logger2.debug(TAG, "CloudMessagingReceiver::onReceive: data:" + remoteData.getData());
        // The map is raw-typed, so keys and values are cast to String only when they are logged.
        Map data = remoteData.getData();
        for (String key : (Set<String>) data.keySet()) {
            Logger2.debug(TAG, "key: " + key + ", value: " + ((String) data.get(key)));
        }
        try {
            // Only 3001, 3002, 3003 and 3005 select a handler; every other value falls to the
            // default branch and the message is dropped.
            switch (PushPayload.getNotificationType(data)) {
                case 3001:
                    handleImMessage(new ImPushPayload(data));
                    break;
                case 3002:
                    hideImMessage(new EventPushPayload(data));
                    break;
                case 3003:
                    handleIncomingCall(new CallToPushPayload(data));
                    break;
                case 3005:
                    hideIncomingCall(new CallPushPayload(data));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "CloudMessage parser error", e);
        }
    }

    @Override
    public void onNewToken(String str) {
        super.onNewToken(str);
        cachedToken = str;
        Logger2.info(TAG, "CloudMessagingReceiver -> EVENT_NEW_GMC_REGISTRATION");
        // Push registration is redone each time Firebase issues a token, after the new token is
        // already cached.
        this.pushRegistrar.register(true);
    }
}
