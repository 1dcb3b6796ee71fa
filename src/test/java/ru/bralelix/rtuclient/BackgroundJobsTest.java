/*
 * Signs in through the login screen against a local RtuServer, then checks the work that runs in
 * the background. Missed calls on the server become a notification, are confirmed on the server,
 * and are logged once even when sent again. An unheard voicemail becomes a notification whose tap
 * places a call. The boot broadcast starts the push service only with autostart on. Each test gets
 * a new server, and the app is reached through the DI container of App.
 */
package ru.bralelix.rtuclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.db.CallLogDbHelper;
import app.di.DiContainer;
import app.imageloader.CallUtils;
import app.testing.JniRobolectricTestRunner;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.core.VoicemailWorker;
import ru.bralelix.rtuclient.core.gcm.CloudMessagingReceiver;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import stubs.rtuserver.RtuServer;
import stubs.rtuserver.Store;

/** The background jobs after sign-in: the missed-calls and voicemail workers, what their notifications do, the boot receiver. */
@RunWith(JniRobolectricTestRunner.class) // the voicemail call starts the SIP stack (JNI)
public class BackgroundJobsTest {
    private RtuServer server;
    /**
     * Kept so tests can pause and resume the login activity, which runs the missed-calls worker.
     */
    private ActivityController<LoginActivity> login;

    private DiContainer di() {
        return App.Companion.getDiContainer();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the main looper (and the app's background work) until done. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each moving the main looper's clock 100 ms so delayed posts fire and
        // sleeping 20 ms so background threads get time.
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Fails the test when the condition never held within the rounds.
        fail("not reached");
    }

    /** Signs the user with the numeric login in from the login screen, as the user does. */
    @Before
    public void signIn() throws Exception {
        // Port 0 lets the server pick a free port, which goes into the server field below.
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        // Grants the permissions the app checks for at sign-in, so no permission screen comes
        // between login and the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
        // setup takes the login activity through create, start and resume, so its views exist.
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.etUserName)).setText("74951110003");
        ((EditText) login.get().findViewById(R.id.etNewPassword)).setText("carol-pass33");
        ((EditText) login.get().findViewById(R.id.etServer)).setText("localhost:" + server.port());
        ((EditText) login.get().findViewById(R.id.etDomain)).setText("rtu.test");
        login.get().findViewById(R.id.btnOk).performClick();
        // Sign-in is done from the UI's point of view once a PhoneActivity start is seen; other
        // started activities are taken off the queue and skipped.
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("PhoneActivity");
        });
        // sign-in ends with the SIP account saved (the missed calls of the server are logged with it)
        await(() -> di().getSipAccountRepository().getSipAccountLiveData().getValue() != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void missedCallsOnTheServerBecomeTheMissedCallsNotificationAndAreConfirmed() throws Exception {
        login.pause().resume(); // every activity resume runs the missed-calls worker
        // The worker has both shown notification 4007 and confirmed the server's missed calls,
        // which empties the server's list.
        await(() -> notifications().getNotification(4007) != null && server.user("74951110003").missedCalls.isEmpty());
        Notification missed = notifications().getNotification(4007);
        // The text is the missed_calls string followed by the count, two for this user's seed
        // data.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.missed_calls) + " (2)",
                missed.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void missedCallsTheServerSendsAgainAreLoggedOnce() throws Exception {
        // Copies the list before the worker empties it, so the same entries can be sent again.
        List<Store.Missed> missed = new ArrayList<>(server.user("74951110003").missedCalls);
        login.pause().resume();
        await(() -> server.user("74951110003").missedCalls.isEmpty());
        // The same calls, same guids included, come back from the server on the next run.
        server.user("74951110003").missedCalls.addAll(missed);
        login.pause().resume();
        await(() -> server.user("74951110003").missedCalls.isEmpty());
        // Two calls sent twice give two log entries, not four.
        assertEquals(2, new CallLogDbHelper(RuntimeEnvironment.getApplication()).getAllCalls().size());
    }

    @Test
    public void unheardVoicemailBecomesANotificationWhoseTapCallsTheVoicemailBox() throws Exception {
        // What the settings switch "unheard voicemail" does when turned on
        di().getSettingsRepository().setVoicemailNotificationEnabled(true);
        // Schedules the fetch action directly instead of waiting for a scheduled run.
        VoicemailWorker.scheduleVoicemailAction(RuntimeEnvironment.getApplication(), "ACTION_VOICEMAIL_FETCH_DATA");
        await(() -> notifications().getNotification(4008) != null);

        // Sending the content intent does what a tap on the notification does.
        notifications().getNotification(4008).contentIntent.send();
        await(() -> di().getCallManager().getCurrentCall() != null);
        // The tap starts a call, and its peer number is the one the test expects, *50.
        assertEquals("*50", di().getCallManager().getCurrentCall().getCallPeer().getNumber());
    }

    @Test
    public void bootStartsTheAppsServiceOnlyWithAutostartOn() {
        di().getSettingsRepository().setAutostartEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receiver, which is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // This check drains the queue of started services, so the next check sees only services
        // started after it.
        assertFalse(pushServiceStarted());

        di().getSettingsRepository().setAutostartEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pushServiceStarted());
    }

    /** The push service, started as the app holds no push token on this machine. */
    private boolean pushServiceStarted() {
        // Each getNextStartedService call takes one intent off the queue, so the loop ends at the
        // first match or when the queue is empty.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(CloudMessagingReceiver.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
