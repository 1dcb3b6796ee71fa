/*
 * Shows an ongoing, silent "incoming call" notification and keeps the service in the foreground
 * with it while the service runs. onCreate gets the notification manager and, on Oreo or later,
 * creates the channel that onStartCommand names. onStartCommand posts the notification and
 * promotes the service with the same id. onDestroy cancels that id. The manager field is set in
 * onCreate, and the other two methods rely on it.
 */
package ru.bralelix.rtuclient.core.service;

import app.callforward.StringIds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;

public class CallActivityService extends Service {
    static final String TAG = CallActivityService.class.getSimpleName();
    /**
     * One id is shared by notify, startForeground and cancel, so all three act on the same
     * notification.
     */
    private final int notificationId = 1000;
    private NotificationManager notificationManager;

    public CallActivityService() {
        Logger2.debug(TAG, "CallActivityService");
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    /**
     * The channel id must match the one the builder in onStartCommand uses. The channel is
     * registered only when the manager was obtained.
     */
    private synchronized void createNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel("rtuclient_channel_incoming_call",
                getString(StringIds.incomingCallTitle),
                NotificationManager.IMPORTANCE_HIGH);
        if(notificationManager != null){
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(0x00293151);
            // Clearing the channel sound, together with setSound(null) on the builder, makes the
            // call notification silent.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onCreate() {
        Logger2.debug(TAG, "onCreate");
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so older devices skip channel creation.
        if(CallUtils.isOreoOrLater()) {
            createNotificationChannel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the notification posted in onStartCommand, using the manager obtained in
        // onCreate.
        notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(TAG, "onHandleWork");
        // Ongoing keeps the user from swiping the notification away. setOnlyAlertOnce means that
        // later start commands only update the posted notification and do not alert again.
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(getApplicationContext(), "rtuclient_channel_incoming_call")
                .setContentTitle(getString(StringIds.incomingCallTitle))
                .setSmallIcon(android.R.drawable.ic_menu_call)
                .setOngoing(true)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setShowWhen(true)
                .setSubText(getString(StringIds.incomingCallTitle));

        Notification notification = notifyBuilder.build();
        notificationManager.notify(notificationId, notification);

        // The id is the same as in notify, so the foreground notification replaces the posted one.
        // The phone-call service type is passed only from API 30; below that the service has none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(notificationId, notification);
        }


        // The intent argument is never read, so a sticky restart with a null intent rebuilds the
        // same notification.
        return START_STICKY;
    }

}
