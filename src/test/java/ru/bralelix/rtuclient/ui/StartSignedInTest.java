/*
 * Exercises the app after sign-in in three ways. A simulated restart rebuilds the container and
 * relaunches, then the test checks the call forwarding sync, DND read again, and a notification
 * for a pushed call. A second IM client, alice, logs in to message bob and to watch his presence.
 * Logging out must take bob offline and keep him offline even after the login screen opens. The
 * bobOnline field carries the last presence alice saw from one poll to the next.
 */
package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;
import androidx.preference.SwitchPreferenceCompat;
import app.di.DiContainer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import events.EventType;
import events.MessageEvent;
import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;
import org.bralelix.rtu.im.core.CoreFactory;
import org.bralelix.rtu.im.db.EventDatabase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import push.CallToPushPayload;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;

/** The app started again while signed in, the IM session after the first sign-in, and log out. */
public class StartSignedInTest extends SignedInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process: the container built again as the app's start builds it, then the launcher. */
    private void startAgain() throws Exception {
        di().getNotificationController().unregister(); // the old process's notifications end with it
        // Replaces App's static container field by reflection so di() returns the new container;
        // the startup controller then runs as at process start, before the launcher activity.
        Field container = App.class.getDeclaredField("diContainer");
        container.setAccessible(true);
        container.set(null, new DiContainer(app));
        di().getStartupController().start();
        Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    @Test
    public void startedAgainTheServerIsReachedItsDndReadAndAPushedCallPostsItsNotification() throws Exception {
        signIn("bob", "bob-pass22");
        // DND is cleared locally before the restart, so seeing it on afterwards shows the
        // restarted app read it anew.
        di().getSettingsRepository().setDndEnabled(false);
        startAgain();

        Robolectric.buildActivity(CallForwardingConditionsActivity.class).setup();
        // The server counts as reached once the call forwarding screen shows its sync success
        // toast.
        await(() -> app.getString(R.string.call_forwarding_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.call_forwarding_sync_success), ShadowToast.getTextOfLatestToast());
        await(() -> di().getSettingsRepository().isDndEnabled());
        SettingsPreferencesActivity settings = Robolectric.buildActivity(SettingsPreferencesActivity.class).setup().get();
        assertTrue(((SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.key_do_not_disturb_switcher))).isChecked());

        Map<String, String> push = new HashMap<>();
        // The map holds an aps alert with the INCOMING_CALL loc-key, a call id, and the signed-in
        // account's SIP login as recipient.
        push.put("aps", "{\"alert\":{\"loc-key\":\"INCOMING_CALL\",\"loc-args\":[]}}");
        push.put("call_id", "7401");
        push.put("to", ((app.model.SipAccount) di().getSipAccountRepository().getSipAccountLiveData().getValue()).getSipLogin());
        // Fed straight into the session store as though the push had arrived; the test passes once
        // any notification is posted.
        di().getSessionStore().onIncomingCall(new CallToPushPayload(push));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Another user of the IM stand-in, alice, as her own app would be; signs in as this is made. */
    private final Core alice = CoreFactory.create();
    /**
     * The last presence alice saw for bob. It stays null until a PRESENCE_CHANGED event for him
     * arrives, then keeps its value between polls.
     */
    private Boolean bobOnline;

    private String bob() {
        return di().getMessagingAccountRepository().getMessagingAccount().getUsername();
    }

    /** Whether alice has last heard bob online (she asked for his status), null before she hears. */
    private Boolean bobOnline(String bob) {
        // Drains every queued event by following next from poll. Only presence changes for this
        // contact update the field, taking the event's handle result; all other events are
        // consumed without effect.
        for (MessageEvent e = alice.poll(); e != null; e = e.next()) {
            if (e.getEventType() == EventType.PRESENCE_CHANGED && bob.equals(e.getRemoteContact().getContactId())) {
                bobOnline = e.handle();
            }
        }
        return bobOnline;
    }

    private int incoming(String text) {
        // Counts stored incoming messages with exactly this text; the cursor is closed by
        // try-with-resources.
        try (Cursor c = EventDatabase.query(app, null, "incoming=1 AND message_text=?", new String[]{text}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aMessageSentToTheUserRightAfterTheFirstSignInArrives() throws Exception {
        signIn("bob", "bob-pass22");
        // Alice logs in right after bob's first sign-in with no restart in between, so delivery is
        // tested on that first session.
        alice.login("localhost", 5222, "<sip:74951110001@rtu.test>", 1001, "alice-terminal", 1);
        alice.sendMessage(new Contact(bob()), "welcome bob", 1);
        // Exactly one row is required, so a duplicate delivery also fails the test.
        await(() -> incoming("welcome bob") == 1);
        assertEquals(1, incoming("welcome bob"));
    }

    @Test
    public void logOutTakesTheUserOfflineAndNothingSignsTheImInAgain() throws Exception {
        signIn("bob", "bob-pass22");
        String bob = bob();
        alice.login("localhost", 5222, "<sip:74951110001@rtu.test>", 1001, "alice-terminal", 1);
        // Asking for bob's status makes presence events for him arrive; waiting for TRUE proves he
        // was online before logging out.
        alice.requestStatus(new Contact(bob));
        await(() -> Boolean.TRUE.equals(bobOnline(bob)));

        AccountPreferencesActivity account = Robolectric.buildActivity(AccountPreferencesActivity.class).setup().get();
        account.findPreference(account.getString(R.string.key_exit)).performClick();
        await(() -> Boolean.FALSE.equals(bobOnline(bob)));
        assertFalse(bobOnline(bob));
        assertNull(di().getMessagingAccountRepository().getMessagingAccount());
        // Log out clears both the messaging account and the stored access token.
        assertNull(di().getTokenStorage().getToken().getAccessToken());

        // Opening the login screen and then running a second of looper time plus a real sleep
        // gives anything that might sign the IM in again a chance to act; bob must still be
        // offline.
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertFalse(bobOnline(bob));
    }
}
