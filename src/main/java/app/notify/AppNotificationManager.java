/*
 * Turns app events into Android status-bar notifications for incoming, outgoing and ongoing calls,
 * missed calls, voicemail, instant messages, do-not-disturb state, contact sync progress and
 * connection status. After register() subscribes it to the event bus, each event arrives in
 * onActivityResult2 as an operation code plus an Intent. The code picks a private method that
 * reads the extras, looks up the call or the stored counts, and posts or cancels a notification
 * under a fixed id or one carried in the event. Cloud push payloads go to a CloudMessageHandler,
 * which is built with this object as its listener for the IM methods. Channels are created once in
 * the constructor, and events that arrive while unregistered are dropped.
 */
package app.notify;

import app.callforward.ActivityResultListener;
import app.callforward.CallForwardItemResIds;
import app.callforward.CallForwardViewResIds;
import app.callforward.NotificationResources;
import app.callforward.StringIds;
import app.call2.RtuClientCall;
import app.calls.CallLogRepository;
import compat.NotificationChannels;
import app.model.ContactOperations;
import events.EventBus;
import factory.IntentFactory;
import network.NetworkMonitor;
import push.EventPushPayload;
import push.ImPushPayload;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.core.service.CallActivityService;
import settings.SettingsRepository;
import app.call2.CallGroup;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Listens on the event bus through ActivityResultListener and receives IM callbacks from its own
 * CloudMessageHandler; all posting and cancelling goes through the one NotificationManager fetched
 * in the constructor.
 */
public class AppNotificationManager implements ActivityResultListener, CloudMessageHandler.CloudListener {
    private static final String TAG = "AppNotificationManager";

    /**
     * Channel ids used by every builder below: MAIN for messages, missed calls and voicemail,
     * SYSTEM for quiet status entries, CALLS for the incoming-call alert.
     */
    private static final String CHANNEL_ID_MAIN = "rtuclient_channel_regular";
    private static final String CHANNEL_ID_SYSTEM = "rtuclient_channel_system";
    private static final String CHANNEL_ID_CALLS = "rtuclient_channel_incomming_call";

    /**
     * Used both as the call channel's light color and as the accent color of the incoming-call
     * notification.
     */
    private static final int APP_NOTIFICATION_LED_COLOR = 2699601;

    /**
     * One id per kind of notification, so posting again replaces the earlier one and cancel(id)
     * removes it; call notifications can instead use an id carried in EXTRA_CALL_NOTIFICATION_ID,
     * falling back to CALL_EVENT or CALL.
     */
    private static final int APP_NOTIFICATION_ID_PUSH_NOTIFICATION = 4002;
    private static final int APP_NOTIFICATION_ID_CALL_EVENT = 4003;
    private static final int APP_NOTIFICATION_ID_CALL = 4004;
    private static final int APP_NOTIFICATION_ID_DND = 4005;
    private static final int APP_NOTIFICATION_ID_CONTACTS_SYNC = 4006;
    private static final int APP_NOTIFICATION_ID_MISSED_CALL = 4007;
    private static final int APP_NOTIFICATION_ID_VOICEMAIL = 4008;
    private static final int APP_NOTIFICATION_ID_IM_MESSAGE = 4009;

    /**
     * Operation codes compared against requestCode in onActivityResult2;
     * OPERATION_CHANGE_NOTIFICATION_TYPE is also sent back out on the bus by handleDndIntent.
     */
    private static final int OPERATION_CALL_STATE = 1004;
    private static final int OPERATION_CALL_CHANGED_STATE = 1027;
    private static final int OPERATION_CHANGE_NOTIFICATION_TYPE = 1070;
    private static final int OPERATION_SHOW_REGULAR_NOTIFICATION = 1071;
    private static final int OPERATION_NEW_IM_PAYLOAD = 2002;
    private static final int OPERATION_NEW_EVENT_PAYLOAD = 2003;
    private static final int OPERATION_CONNECT_CLOUD_MESSAGING = 2004;
    private static final int OPERATION_SHOW_MISSED_NOTIFICATION = 2005;
    private static final int OPERATION_SHOW_VOICEMAIL_NOTIFICATION = 2006;
    private static final int OPERATION_SHOW_CONTACT_SYNC = 3083;

    /**
     * Extra keys read from event Intents and written into the launch Intents built here;
     * EXTRA_CONTACT_SYNC_PROGRESS is also used as a status value matched in
     * handleContactSyncIntent.
     */
    private static final String EXTRA_IS_DO_NOT_DISTURB_ENABLED = "EXTRA_IS_DO_NOT_DISTURB_ENABLED";
    private static final String EXTRA_CHANGE_NOTIFICATION_TYPE = "EXTRA_CHANGE_NOTIFICATION_TYPE";
    private static final String EXTRA_CALL_UID_TAG = "EXTRA_CALL_UID_TAG";
    private static final String EXTRA_CALL_NOTIFICATION_ID = "EXTRA_CALL_NOTIFICATION_ID";
    private static final String EXTRA_CALL_STATE = "EXTRA_CALL_STATE";
    private static final String EXTRA_UPDATE_CALL_DURATION = "EXTRA_UPDATE_CALL_DURATION";
    private static final String EXTRA_CLOUD_MESSAGE = "EXTRA_CLOUD_MESSAGE";
    private static final String EXTRA_CONTACT_SYNC = "EXTRA_CONTACT_SYNC";
    private static final String EXTRA_CONTACT_SYNC_PROGRESS = "EXTRA_CONTACT_SYNC_PROGRESS";
    private static final String EXTRA_PRV_STATUS = "progress_info";
    private static final String EXTRA_RTU_ACTION = "com.switchray.rtuclient.rtu_event_action";
    private static final String EXTRA_PHONE = "EXTRA_PHONE";
    private static final String EXTRA_CALL_VOICEMAIL = "EXTRA_CALL_VOICEMAIL";
    /**
     * The status values carried in EXTRA_CONTACT_SYNC; any other value makes
     * handleContactSyncIntent post nothing.
     */
    private static final String SYNC_STARTED = "sync_started";
    private static final String SYNC_FINISHED = "sync_finished";

    /**
     * The two clear actions are sent as broadcasts when the DND or missed-call notification is
     * dismissed; the answer, decline and video actions make the call-button Intents differ so
     * their PendingIntents stay separate; ACTION_IM_CANCEL is what CancelReceiver listens for.
     */
    private static final String ACTION_CLEAR_DND_NOTIFICATION = "ru.bralelix.rtuclient.clear.dnd.notification";
    private static final String ACTION_CLEAR_MISSED_NOTIFICATION = "ru.bralelix.rtuclient.clear.missed.events";
    private static final String ACTION_CALL_ANSWER = "ACTION_CALL_ANSWER";
    private static final String ACTION_CALL_DECLINE = "ACTION_CALL_DECLINE";
    private static final String ACTION_CALL_ANSWER_VIDEO = "ACTION_CALL_ANSWER_VIDEO";
    private static final String ACTION_IM_CANCEL = "ACTION_IM_CANCEL";
    private static final String ACTION_VOICEMAIL_NOTIFY = "ACTION_VOICEMAIL_NOTIFY";

    /**
     * Application context, so the manager does not keep alive the Activity or Service that
     * constructed it.
     */
    private final Context appContext;
    private final NotificationManager notificationManager;
    private final EventBus eventDispatcher;
    /**
     * Created by each register() and set back to null by unregister(), so it is non-null only
     * while registered.
     */
    private CancelReceiver receiver;
    private final CallLogRepository missedCallStore;
    private final NetworkMonitor networkMonitor;
    private final SettingsRepository settings;
    private final CloudMessageHandler cloudMessageHandler;
    private final CallManager callManager;
    /**
     * Gate for register/unregister; onActivityResult2 ignores every event while this is false.
     */
    private boolean registered;

    public AppNotificationManager(Context context, SettingsRepository mPreferencesService,
                                  EventBus mSoftphoneEventDispatcher, CallManager callManager,
                                  CallLogRepository missedCallStore,
                                  NetworkMonitor networkMonitor) {
        // The application context is taken before anything else because every later call,
        // including channel creation, uses it.
        appContext = context.getApplicationContext();
        settings = mPreferencesService;
        eventDispatcher = mSoftphoneEventDispatcher;
        this.callManager = callManager;
        this.missedCallStore = missedCallStore;
        this.networkMonitor = networkMonitor;
        notificationManager = (NotificationManager)
                appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The handler is given this object as its CloudListener, so IM notifications it decides to
        // show come back through showImNotification and the methods after it.
        cloudMessageHandler = new CloudMessageHandler(appContext, this);
        // Channels are created only when CallUtils reports support; builders still pass channel
        // ids, which older systems ignore.
        if (CallUtils.supportsChannels()) {
            createNotificationChannels();
        }
    }

    /**
     * Registers the three channels, all named with the app name and sharing one description;
     * creating an id that already exists on the device leaves its importance and sound as they
     * were, so changes here reach only fresh installs.
     */
    private void createNotificationChannels() {
        String name = getString(StringIds.appName);
        String description =
                getString(StringIds.channelDescription);
        NotificationChannel imChannel =
                NotificationChannels.create(
                        CHANNEL_ID_MAIN, name, NotificationManager.IMPORTANCE_HIGH);
        imChannel.setDescription(description);
        imChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(imChannel);

        // The system channel is low importance, has no badge and no sound, which suits the ongoing
        // call, DND, sync and connection entries posted on it.
        NotificationChannel pushChannel =
                NotificationChannels.create(
                        CHANNEL_ID_SYSTEM, name, NotificationManager.IMPORTANCE_LOW);
        pushChannel.setDescription(description);
        pushChannel.setShowBadge(false);
        pushChannel.setSound(null, null);
        notificationManager.createNotificationChannel(pushChannel);

        // The call channel alerts at high importance with lights but has its sound cleared, so the
        // notification itself plays no ringtone.
        NotificationChannel incomingCallChannel =
                NotificationChannels.create(
                        CHANNEL_ID_CALLS, name, NotificationManager.IMPORTANCE_HIGH);
        incomingCallChannel.setDescription(description);
        incomingCallChannel.enableLights(true);
        incomingCallChannel.setLightColor(APP_NOTIFICATION_LED_COLOR);
        incomingCallChannel.setSound(null, null);
        notificationManager.createNotificationChannel(incomingCallChannel);
    }

    /**
     * Handles the IM delete broadcast: when the user dismisses an IM notification its delete
     * intent fires ACTION_IM_CANCEL and this cancels the same id.
     */
    private class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is ignored, so the equals call below never runs on
            // null.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(ACTION_IM_CANCEL)) {
                notificationManager.cancel(APP_NOTIFICATION_ID_IM_MESSAGE);
            }
        }
    }

    /**
     * Looks up the contact photo for the peer address and falls back to the bundled default avatar
     * when there is no photo or it cannot be read; callers still check for null because decoding
     * the resource can fail.
     */
    private Bitmap loadNotificationBitmap(final String subjectAddress) {
        Bitmap bitmap = null;
        Uri uri = ContactOperations.findPhotoUri(appContext, subjectAddress);
        if (uri != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        appContext.getContentResolver(),
                        uri);
            } catch (Exception e) {
                // A failed photo read is only logged; the fallback below then supplies the avatar.
                Logger2.debug(TAG, "Cant create bitmap for notification" + e);
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(
                    appContext.getResources(), NotificationResources.defaultAvatar);
        }
        return bitmap;
    }

    private String getString(final int resId) {
        return appContext.getString(resId);
    }

    /**
     * Handles three cases: DND on in the event, a request to change the notification type, or DND
     * off. With DND on, the notification is ongoing if settings also say DND is enabled,
     * dismissible if not and the app is not silenced, and not posted at all if silenced.
     */
    private void handleDndIntent(Intent data) {
        final boolean isDndEnabled = data.getBooleanExtra(EXTRA_IS_DO_NOT_DISTURB_ENABLED, false);
        if (isDndEnabled) {
            final Intent launchIntent = IntentFactory.getInstance(appContext)
                    .getIntents()
                    .createPhoneIntent(0);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.putExtra(EXTRA_IS_DO_NOT_DISTURB_ENABLED, isDndEnabled);

            // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get no flags here.
            int flag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            // Tapping opens the phone screen with the DND extra; dismissing sends the clear-DND
            // broadcast, but only the dismissible variant below attaches it.
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, launchIntent, flag);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(
                    appContext, 0, new Intent(ACTION_CLEAR_DND_NOTIFICATION), flag);

            // setWhen(0) gives the notification a fixed zero timestamp rather than the posting
            // time.
            final NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(appContext, CHANNEL_ID_SYSTEM)
                            .setSmallIcon(NotificationResources.dndSmallIcon)
                            .setLargeIcon(
                                    BitmapFactory.decodeResource(
                                            appContext.getResources(),
                                            NotificationResources.appIcon))
                            .setContentTitle(getString(StringIds.dndNotificationTitle))
                            .setContentText(getString(StringIds.dndNotificationText))
                            .setContentIntent(contentIntent)
                            .setWhen(0);

            // Settings DND enabled: non-dismissible ongoing entry. Otherwise, when not silenced:
            // auto-cancelling entry with the delete broadcast. Both use the DND id, so each
            // replaces the other.
            if (settings.isDndEnabled()) {
                mBuilder
                        .setAutoCancel(false)
                        .setOngoing(true);
                notificationManager.notify(APP_NOTIFICATION_ID_DND, mBuilder.build());
            } else if (!settings.isSilenced()) {
                mBuilder
                        .setDeleteIntent(deleteIntent)
                        .setAutoCancel(true)
                        .setOngoing(false);
                notificationManager.notify(APP_NOTIFICATION_ID_DND, mBuilder.build());
            }
        } else if (data.hasExtra(EXTRA_CHANGE_NOTIFICATION_TYPE)) {
            // Cancels the DND entry and re-sends the same operation code with the DND flag true;
            // onActivityResult2 routes that code back to this method, so if the event returns here
            // the first branch runs.
            notificationManager.cancel(APP_NOTIFICATION_ID_DND);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_IS_DO_NOT_DISTURB_ENABLED, true);
            eventDispatcher.sendEvent(OPERATION_CHANGE_NOTIFICATION_TYPE, intent);
        } else {
            // DND off: the stored setting is cleared as well as the notification, so a later
            // DND-on event with this setting false posts the dismissible variant.
            settings.setDndEnabled(false);
            notificationManager.cancel(APP_NOTIFICATION_ID_DND);
        }
    }

    /**
     * Posts the full-screen incoming-call alert with decline and answer buttons, plus video answer
     * for video calls. Nothing is shown when the event lacks a call id or the call manager no
     * longer knows the call.
     */
    private void showIncomingCallNotification(final Intent data) {
        if (!data.hasExtra(EXTRA_CALL_UID_TAG)) {
            return;
        }
        final String callUid = data.getStringExtra(EXTRA_CALL_UID_TAG);
        // The id comes from the event so the matching End event can cancel this exact
        // notification; 4003 is used when the extra is absent.
        final int notificationId = data.getIntExtra(EXTRA_CALL_NOTIFICATION_ID, APP_NOTIFICATION_ID_CALL_EVENT);
        final RtuClientCall call = callManager.findCallByToken(callUid);
        if (call == null) {
            return;
        }
        Logger2.debug(TAG, "showCallNotification, callid=" + callUid);
        Logger2.debug(TAG, "callid=" + callUid + ", notification id=" + notificationId);
        Intent intent = CallUtils.buildCallIntent(appContext, call, false);
        intent.putExtra(EXTRA_CALL_UID_TAG, callUid);

        // FLAG_UPDATE_CURRENT makes a reused PendingIntent carry the latest extras, such as the
        // current call id, instead of those from an earlier call.
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // This one PendingIntent is both the tap target and the full-screen intent that opens the
        // call screen over the lock screen.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, flag);

        // create answer intent
        Intent answerIntent = CallUtils.buildCallIntent(appContext, call, false);
        answerIntent.putExtra(EXTRA_CALL_UID_TAG, callUid);
        answerIntent.setAction(ACTION_CALL_ANSWER);
        // All call PendingIntents use request code 0; the distinct actions set on answer, decline
        // and video are what keep them from collapsing into one.
        PendingIntent answerAction = PendingIntent.getActivity(appContext, 0, answerIntent, flag);
        // create decline intent
        Intent declineIntent = CallUtils.buildCallIntent(appContext, call, false);
        declineIntent.putExtra(EXTRA_CALL_UID_TAG, callUid);
        declineIntent.setAction(ACTION_CALL_DECLINE);
        PendingIntent declineAction = PendingIntent.getActivity(appContext, 0, declineIntent, flag);

        NotificationCompat.Action answerButton =
                new NotificationCompat.Action(
                        NotificationResources.answerIcon,
                        getString(StringIds.answerCallText),
                        answerAction);
        NotificationCompat.Action declineButton =
                new NotificationCompat.Action(
                        NotificationResources.declineIcon,
                        getString(StringIds.declineCallText),
                        declineAction);
        // Decline is added before answer, so it appears first; the notification is ongoing so the
        // user cannot swipe it away while the call rings.
        NotificationCompat.Builder mBuilder =
                (new NotificationCompat.Builder(appContext, CHANNEL_ID_CALLS)
                        .setSmallIcon(android.R.drawable.ic_menu_call)
                        .setContentTitle(getString(StringIds.incomingCallTitle))
                        .setContentText(call.getDisplayName())
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setFullScreenIntent(contentIntent, true)
                        .setColor(APP_NOTIFICATION_LED_COLOR)
                        .setColorized(true)
                        .addAction(declineButton)
                        .addAction(answerButton)
                        .setSubText(getString(StringIds.appName)));
        // A third button is added only for video-capable calls, using the same call id and its own
        // action.
        if (call.isVideoEnabled()) {
            Intent answerIntentVideo = CallUtils.buildCallIntent(appContext, call, false);
            answerIntentVideo.putExtra(EXTRA_CALL_UID_TAG, callUid);
            answerIntentVideo.setAction(ACTION_CALL_ANSWER_VIDEO);
            PendingIntent answerActionVideo = PendingIntent.getActivity(appContext, 0, answerIntentVideo, flag);
            NotificationCompat.Action answerButtonVideo =
                    new NotificationCompat.Action(
                            NotificationResources.answerVideoIcon,
                            getString(StringIds.answerVideoCallText),
                            answerActionVideo);
            mBuilder.addAction(answerButtonVideo);
        }
        // The large icon is the peer's contact photo or the default avatar.
        Bitmap bitmap = loadNotificationBitmap(call.getPeerAddress());
        if (bitmap != null) {
            mBuilder.setLargeIcon(bitmap);
        }
        Notification notification = mBuilder.build();

        // Posting under the event's id means a second incoming call with a different id gets its
        // own notification instead of replacing this one.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posts a single-message IM notification; every IM notification shares one id, so a new
     * message replaces the previous one and the grouped variant below replaces it too.
     */
    @Override // notify.CloudMessageHandler.CloudListener
    public void showImNotification(final String phone, final String sender, final String message, final boolean isVibrate) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(appContext, CHANNEL_ID_MAIN)
                        .setSmallIcon(NotificationResources.imIcon)
                        .setContentTitle(sender)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setAutoCancel(true)
                        .setSubText(getString(StringIds.appName));
        if (!isVibrate) {
            mBuilder.setDefaults(-1);
        }

        Intent intent = IntentFactory.getInstance(appContext)
                .getIntents()
                .createCallIntent(appContext, null, false);
        // The sender's phone travels as an extra on the call screen Intent; CLEAR_TOP brings an
        // existing instance of that screen forward instead of stacking another.
        intent.putExtra(EXTRA_PHONE, phone);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, flag);
        // The delete intent is the ACTION_IM_CANCEL broadcast that CancelReceiver answers by
        // cancelling this id.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(appContext, 0, new Intent(ACTION_IM_CANCEL), flag);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDeleteIntent(cancelIntent);
        Notification notification = mBuilder.build();

        notificationManager.notify(APP_NOTIFICATION_ID_IM_MESSAGE, notification);
    }

    /**
     * Called by the CloudMessageHandler to remove the current IM notification.
     */
    @Override // notify.CloudMessageHandler.CloudListener
    public void cancelImNotification() {
        notificationManager.cancel(APP_NOTIFICATION_ID_IM_MESSAGE);
    }

    /**
     * Posts several IM messages as an inbox-style list under the shared IM id, with the title
     * repeated as the expanded title and the summary as the footer.
     */
    @Override // notify.CloudMessageHandler.CloudListener
    public void showImNotificationGroup(final String title, final String text, final List messages, final String summary, final boolean isVibrate) {
        Logger2.debug(TAG, "");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(appContext, CHANNEL_ID_MAIN)
                        .setSmallIcon(NotificationResources.imIcon)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setAutoCancel(true)
                        .setSubText(getString(StringIds.appName));
        if (!isVibrate) {
            mBuilder.setDefaults(-1);
        }
        NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle().setBigContentTitle(title);
        // The raw list is cast to List<String>, so every element must be a String or the loop
        // throws ClassCastException.
        for (String message : (List<String>) messages) {
            inBoxStyle.addLine(message);
        }
        inBoxStyle.setSummaryText(summary);
        mBuilder.setStyle(inBoxStyle);

        final Intent intent = IntentFactory.getInstance(appContext)
                .getIntents()
                .createCallIntent(appContext, null, false);
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Unlike the single-message variant, this content intent carries no phone extra, so
        // tapping opens the call screen without a target.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, flag);
        PendingIntent cancelIntent = PendingIntent.getBroadcast(appContext, 0, new Intent(ACTION_IM_CANCEL), flag);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDeleteIntent(cancelIntent);
        Notification notification = mBuilder.build();
        notificationManager.notify(APP_NOTIFICATION_ID_IM_MESSAGE, notification);
    }

    /**
     * Shows the missed-call count and the five newest numbers missed in an expanded view. A count
     * of zero or less removes the notification.
     */
    private void showMissedCallNotification() {
        Logger2.debug(TAG, "showMissedNotification");
        // The count decides the whole outcome: above zero builds and posts, zero or less cancels.
        final int missedCount = missedCallStore.getMissedCallCount();
        if (missedCount > 0) {

            Logger2.debug(TAG, "showMissedNotification: " + missedCount);

            // The title combines the missed-calls string with the count in brackets, for a count
            // of 3 ending in " (3)"; it is shown as content text while the app name is the content
            // title.
            final String title = getString(StringIds.missedCallsTitle) + " (" + missedCallStore.getMissedCallCount() + ")";
            final String summary = getString(StringIds.appName);

            // The second argument true is passed only here, for the missed-call tap target; the
            // call is null because the notification covers many calls.
            final Intent intent = CallUtils.buildCallIntent(appContext, null, true);
            int flag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, flag);
            // Dismissing the notification sends the clear-missed broadcast.
            PendingIntent deleteIntent = PendingIntent.getBroadcast(
                    appContext, 0, new Intent(ACTION_CLEAR_MISSED_NOTIFICATION), flag);

            // add notification with summary text and count of missed calls
            final Notification notification = new NotificationCompat.Builder(appContext, CHANNEL_ID_MAIN)
                    .setSmallIcon(android.R.drawable.stat_notify_missed_call)
                    .setContentTitle(summary)
                    .setAutoCancel(true)
                    .setContentText(title)
                    .setContentIntent(contentIntent)
                    .setOngoing(false)
                    .setDeleteIntent(deleteIntent)
                    .setNumber(missedCount)
                    .setSubText(getString(StringIds.appName))
                    .build();

            // One row per number, newest first as the store gives them.
            final List<CallGroup> missedCalls = missedCallStore.getMissedEvents();
            // The custom expanded view is attached only when the store returns events; otherwise
            // the plain notification is posted alone.
            if (missedCalls.size() > 0) {
                RemoteViews expandedView = new RemoteViews(appContext.getPackageName(),
                        CallForwardItemResIds.firstItemResId);

                // The row container is emptied before rows are added, so each rebuild starts from
                // an empty list.
                expandedView.removeAllViews(CallForwardViewResIds.secondViewResId);
                expandedView.setTextViewText(CallForwardViewResIds.firstViewResId, title);

                // add rows for up to five missed numbers
                for (int i = 0; i < 5; ++i) {
                    // The bound of 5 caps rows; with 2 events only two rows are added, and with 7
                    // the last two are left out.
                    if (i < missedCalls.size()) {
                        RemoteViews rowView = new RemoteViews(appContext.getPackageName(),
                                CallForwardItemResIds.secondItemResId);
                        // The row shows the contact's display name when the number is in the
                        // address book, otherwise the raw number.
                        String personName = missedCalls.get(i).getCallInfo().getNumber();
                        final String addressbookName = ContactOperations.findDisplayName(appContext, personName);
                        if (addressbookName != null) {
                            personName = addressbookName;
                        }
                        rowView.setTextViewText(CallForwardViewResIds.thirdViewResId, personName);
                        // getTimeout() is read as epoch milliseconds for the call's time.
                        Date date = new Date(missedCalls.get(i).getTimeout());
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(date);
                        Date now = new Date(System.currentTimeMillis());
                        Calendar calendarToday = new GregorianCalendar();
                        calendarToday.setTime(now);
                        final String pattern;
                        // Year, month and day are all compared, so a call at 09:15 today shows
                        // "09:15", while one from another day shows day, full month name and time
                        // in the device locale.
                        if (calendar.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
                                calendar.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) &&
                                calendar.get(Calendar.DATE) == calendarToday.get(Calendar.DATE)) {
                            pattern = "HH:mm";
                        } else {
                            pattern = "dd MMMM HH:mm";
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                        String timeString = simpleDateFormat.format(date);
                        rowView.setTextViewText(CallForwardViewResIds.fourthViewResId, timeString);
                        expandedView.addView(CallForwardViewResIds.secondViewResId, rowView);
                    }
                }

                // The expanded layout is set on the already built Notification because
                // bigContentView is a field of the Notification object.
                notification.bigContentView = expandedView;
            }

            Logger2.debug(TAG, "showMissedNotification " + notification);

            notificationManager.notify(APP_NOTIFICATION_ID_MISSED_CALL, notification);
        } else {
            // A count of zero or less removes any earlier missed-call notification.
            notificationManager.cancel(APP_NOTIFICATION_ID_MISSED_CALL);
        }
    }

    /**
     * Posts a silent, ongoing outgoing-call notification on the system channel whose tap and
     * full-screen intent open the call screen; an unknown call id posts nothing.
     */
    private void showOutgoingCallNotification(final Intent data) {
        final String callUid = data.getStringExtra(EXTRA_CALL_UID_TAG);
        // Uses the same id rule as the incoming case, so the End event cancels it with the same
        // default.
        final int notificationId = data.getIntExtra(EXTRA_CALL_NOTIFICATION_ID, APP_NOTIFICATION_ID_CALL_EVENT);
        final RtuClientCall call = callManager.findCallByToken(callUid);
        if (call == null) {
            return;
        }
        final String initialCallMessage = call.getDisplayName();
        final String appName = getString(StringIds.appName);
        final Intent intent = CallUtils.buildCallIntent(appContext, call, false);
        intent.putExtra(EXTRA_CALL_UID_TAG, callUid);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, flag);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(appContext, CHANNEL_ID_SYSTEM)
                        .setSmallIcon(android.R.drawable.ic_menu_call)
                        .setContentTitle(appName)
                        .setContentText(initialCallMessage)
                        .setOngoing(true)
                        .setFullScreenIntent(contentIntent, true)
                        .setSound(null)
                        .setSubText(getString(StringIds.appName));
        Bitmap bitmap = loadNotificationBitmap(call.getPeerAddress());
        if (bitmap != null) {
            mBuilder.setLargeIcon(bitmap);
        }
        Notification notification = mBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Shows the connection-status entry: online text and icon when connected, offline text and
     * icon when not, cancelled when connected and the ongoing setting is off.
     */
    private void showOngoingCallNotification() {
        final boolean isOngoing = settings.isOngoingNotificationEnabled();
        Logger2.debug("dbg", "showRegularNotificationGcm(): isOngoing: " + isOngoing);
        final boolean sipConnected = networkMonitor.isConnected();
        String notificationTitle;
        int notificationIcon;
        if (sipConnected) {
            notificationTitle = getString(StringIds.ongoingCallText);
            notificationIcon = NotificationResources.onlineIcon;
        } else {
            notificationTitle = getString(StringIds.regularNotificationText);
            notificationIcon = NotificationResources.offlineIcon;
        }

        final Intent intent = CallUtils.buildCallIntent(appContext, null, false);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, flag);

        // Disconnected always posts, with the ongoing flag following the setting; connected posts
        // only when the setting is on. For example, connected with the setting off falls to the
        // cancel below.
        if (isOngoing || !sipConnected) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(appContext, CHANNEL_ID_SYSTEM);
            mBuilder.setShowWhen(false);
            mBuilder.setSmallIcon(notificationIcon);
            mBuilder.setContentTitle(getString(StringIds.appName));
            mBuilder.setContentText(notificationTitle);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setOngoing(isOngoing);
            Notification notification = mBuilder.build();
            notificationManager.notify(APP_NOTIFICATION_ID_PUSH_NOTIFICATION, notification);
        } else {
            notificationManager.cancel(APP_NOTIFICATION_ID_PUSH_NOTIFICATION);
        }
    }

    /**
     * Posts, updates or cancels the contact-sync notification according to the status string in
     * EXTRA_CONTACT_SYNC; the tap target reopens the call screen in a fresh task marked with the
     * sync action extra.
     */
    private void handleContactSyncIntent(final Intent intent) {
        final String addressBookStatus = intent.getStringExtra(EXTRA_CONTACT_SYNC);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID_SYSTEM);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentTitle(getString(StringIds.appName));
        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), NotificationResources.defaultAvatar);
        builder.setSmallIcon(NotificationResources.appIcon);
        builder.setLargeIcon(bitmap);

        final Intent launchIntent = CallUtils.buildCallIntent(appContext, null, false);
        // The sync marker is the EXTRA_CONTACT_SYNC key stored as the value of the
        // EXTRA_RTU_ACTION extra.
        launchIntent.putExtra(EXTRA_RTU_ACTION, EXTRA_CONTACT_SYNC);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contactsSyncIntent = PendingIntent.getActivity(appContext, 0, launchIntent, flag);
        builder.setContentIntent(contactsSyncIntent);
        // Started posts the base sync text, progress posts it with the progress string appended,
        // finished cancels; statuses matching no case leave the notification as it is.
        switch (addressBookStatus) {
            case SYNC_STARTED:
                builder.setContentText(getString(StringIds.contactSyncText));
                notificationManager.notify(APP_NOTIFICATION_ID_CONTACTS_SYNC, builder.build());
                break;
            case SYNC_FINISHED:
                notificationManager.cancel(APP_NOTIFICATION_ID_CONTACTS_SYNC);
                break;
            case EXTRA_CONTACT_SYNC_PROGRESS:
                final String progressInfo = intent.getStringExtra(EXTRA_PRV_STATUS);
                // The progress string is appended with no separator, so any spacing must come from
                // the string resource or the progress value.
                builder.setContentText(getString(StringIds.contactSyncText) + progressInfo);
                notificationManager.notify(APP_NOTIFICATION_ID_CONTACTS_SYNC, builder.build());
                break;
        }
    }

    /**
     * Posts the voicemail count when voicemail notifications are enabled; when they are disabled,
     * stored voicemail is cleared and the notification removed.
     */
    private void showVoicemailNotification() {
        if (!settings.isVoicemailNotificationEnabled()) {
            Logger2.warning(TAG, "Settings prevents to set notification. Returning.");
            // Clearing the store here means counts do not pile up while the setting is off.
            missedCallStore.clearVoicemail(null);
            notificationManager.cancel(APP_NOTIFICATION_ID_VOICEMAIL);
            return;
        }
        final int voicemailCount = missedCallStore.getVoicemailCount();
        if (voicemailCount > 0) {
            String summary;
            // A count of 1 uses the singular string; a count such as 4 formats the plural string
            // with 4 as its argument.
            if (voicemailCount == 1) {
                summary = getString(StringIds.voicemailSingleText);
            } else {
                summary = appContext.getString(StringIds.voicemailPluralText, voicemailCount);
            }
            final String title = getString(StringIds.appName);
            final int icon = NotificationResources.voicemailIcon;

            // Tapping sends a broadcast with ACTION_VOICEMAIL_NOTIFY limited to this app's
            // package, not an Activity launch.
            final Intent intent = new Intent(ACTION_VOICEMAIL_NOTIFY);
            intent.setPackage(appContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(EXTRA_CALL_VOICEMAIL, true);
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent contentIntent = PendingIntent.getBroadcast(appContext, 0, intent, flag);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(appContext, CHANNEL_ID_MAIN);
            mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), NotificationResources.appIcon));
            mBuilder.setSmallIcon(icon);
            mBuilder.setContentTitle(title);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentText(summary);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setOngoing(false);
            Notification notification = mBuilder.build();
            notificationManager.notify(APP_NOTIFICATION_ID_VOICEMAIL, notification);
        } else {
            notificationManager.cancel(APP_NOTIFICATION_ID_VOICEMAIL);
        }
    }

    /**
     * Refreshes the ongoing notification of an active call with the caller name and formatted
     * duration; an unknown call or the End state posts nothing.
     */
    private void handleCallStateNotification(final Intent data) {
        final String callUid = data.getStringExtra(EXTRA_CALL_UID_TAG);
        final RtuClientCall call = callManager.findCallByToken(callUid);
        final String callState = data.getStringExtra(EXTRA_CALL_STATE);
        // Default id here is CALL (4004), not CALL_EVENT, when the extra is missing.
        final int notificationId = data.getIntExtra(EXTRA_CALL_NOTIFICATION_ID, APP_NOTIFICATION_ID_CALL);

        if (call != null && !callState.equals(RtuClientCall.CallState.End.toString())) {
            final int duration = data.getIntExtra(EXTRA_UPDATE_CALL_DURATION, 0);
            final String callTitle = call.getDisplayName();
            final String callTime = CallUtils.formatDuration(duration);
            // text in notification has the next format - 'caller name (call duration)'
            final String notificationText = callTitle + " (" + callTime + ")";
            final String summary = getString(StringIds.appName);
            final Intent intent = CallUtils.buildCallIntent(appContext, call, false);
            // Setting the call id as the action and using the notification id as request code
            // gives each call its own PendingIntent.
            intent.setAction(callUid);
            intent.putExtra(EXTRA_CALL_UID_TAG, callUid);
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, notificationId, intent, flag);
            // setOnlyAlertOnce keeps the repeated duration updates from sounding or vibrating
            // again after the first post.
            final Notification notification =
                    new NotificationCompat.Builder(appContext, CHANNEL_ID_SYSTEM)
                            .setSmallIcon(android.R.drawable.ic_menu_call)
                            .setContentTitle(summary)
                            .setContentText(notificationText)
                            .setContentIntent(contentIntent)
                            .setOngoing(true)
                            .setSound(null)
                            .setOnlyAlertOnce(true)
                            .setShowWhen(true)
                            .setSubText(getString(StringIds.appName))
                            .build();
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Single entry point for bus events: each requestCode is matched against the operation codes
     * and routed to one handler; unknown codes are ignored.
     */
    @Override
    public void onActivityResult2(int requestCode, final Intent data)
    {
        if (!registered) {
            return;
        }
        if (requestCode == OPERATION_CALL_CHANGED_STATE) {
            handleCallStateNotification(data);
        } else if (requestCode == OPERATION_CALL_STATE) {
            // Call state arrives as the name of a CallState constant and is compared by its
            // toString value.
            final String callState = data.getStringExtra(EXTRA_CALL_STATE);
            if (callState.equals(RtuClientCall.CallState.OutgoingAudio.toString())
                    || callState.equals(RtuClientCall.CallState.OutgoingVideo.toString())) {
                showOutgoingCallNotification(data);
            } else if (callState.equals(RtuClientCall.CallState.Incoming.toString())
                    || callState.equals(RtuClientCall.CallState.IncomingWithExist.toString())) {
                showIncomingCallNotification(data);
            } else if (callState.equals(RtuClientCall.CallState.Connected.toString())) {
                // A connected call starts the call foreground service; notifications for the
                // connected call then come through OPERATION_CALL_CHANGED_STATE.
                final Intent intent2 = new Intent(appContext, CallActivityService.class);
                ContextCompat.startForegroundService(appContext, intent2);
            } else if (callState.equals(RtuClientCall.CallState.End.toString())) {
                // Cancels the notification with the event's id, default 4003, then stops the call
                // service only when no other established call remains.
                notificationManager.cancel(data.getIntExtra(EXTRA_CALL_NOTIFICATION_ID,
                        APP_NOTIFICATION_ID_CALL_EVENT));
                if (!callManager.hasEstablishedCall()) {
                    final Intent serviceIntent = new Intent(appContext, CallActivityService.class);
                    appContext.stopService(serviceIntent);
                }
            }
        } else if (requestCode == OPERATION_CHANGE_NOTIFICATION_TYPE) {
            handleDndIntent(data);
        } else if (requestCode == OPERATION_SHOW_REGULAR_NOTIFICATION) {
            showOngoingCallNotification();
        } else if (requestCode == OPERATION_CONNECT_CLOUD_MESSAGING) {
            // Cloud messaging is started only on this event, not in the constructor.
            cloudMessageHandler.start();
        } else if (requestCode == OPERATION_NEW_IM_PAYLOAD) {
            if (data.hasExtra(EXTRA_CLOUD_MESSAGE)) {
                // Payloads are read only when the extra is present; events without it are ignored.
                final ImPushPayload payload = data.getParcelableExtra(EXTRA_CLOUD_MESSAGE);
                cloudMessageHandler.handleImPayload(payload);
            }
        } else if (requestCode == OPERATION_NEW_EVENT_PAYLOAD) {
            if (data.hasExtra(EXTRA_CLOUD_MESSAGE)) {
                final EventPushPayload payload = data.getParcelableExtra(EXTRA_CLOUD_MESSAGE);
                cloudMessageHandler.handleEventPayload(payload);
            }
        } else if (requestCode == OPERATION_SHOW_MISSED_NOTIFICATION) {
            showMissedCallNotification();
        } else if (requestCode == OPERATION_SHOW_VOICEMAIL_NOTIFICATION) {
            showVoicemailNotification();
        } else if (requestCode == OPERATION_SHOW_CONTACT_SYNC) {
            handleContactSyncIntent(data);
        }
    }

    /**
     * Subscribes to the bus, registers the IM cancel receiver and removes all of this app's
     * notifications; calling it twice does nothing the second time.
     */
    public void register() {
        if (registered) {
            return;
        }
        // The bus sends every event under its one action.
        eventDispatcher.register(this);
        registered = true;
        receiver = new CancelReceiver();
        // API levels above 33 require an export flag for runtime receivers, so the receiver is
        // registered as not exported there.
        if (Build.VERSION.SDK_INT > 33) {
            appContext.registerReceiver(receiver, new IntentFilter(ACTION_IM_CANCEL), Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, new IntentFilter(ACTION_IM_CANCEL));
        }
        // Clearing every notification on register drops anything left from before, so only events
        // received after registering are shown.
        notificationManager.cancelAll();
    }

    /**
     * Reverses register(): stops event delivery, unregisters the receiver and drops it; calling it
     * when not registered does nothing.
     */
    public void unregister() {
        if (!registered) {
            return;
        }
        registered = false;
        eventDispatcher.unregister(this);
        appContext.unregisterReceiver(receiver);
        receiver = null;
    }
}
