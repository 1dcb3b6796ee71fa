package ru.bralelix.rtuclient.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.imageloader.CallUtils;
import app.testing.JniRobolectricTestRunner;
import events.EventBus;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import push.ImPushPayload;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.gcm.CloudMessagingReceiver;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import stubs.rtuserver.RtuServer;

/** The chat with a contact over the IM stand-in, and the push messages, as the app runs them. */
@RunWith(JniRobolectricTestRunner.class)
public class ChatTest {
    private RtuServer server;

    @Before
    public void start() throws Exception {
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
    }

    @After
    public void stop() {
        server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void signIn(String user, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) login.findViewById(R.id.etServer)).setText("localhost:" + server.port());
        ((EditText) login.findViewById(R.id.etDomain)).setText("rtu.test");
        login.findViewById(R.id.btnOk).performClick();
        await(() -> App.Companion.getDiContainer().getMessagingAccountRepository().getMessagingAccount() != null);
    }

    /** Hands an intent to the push service as the push service would. */
    private void push(Intent intent) {
        Robolectric.buildService(CloudMessagingReceiver.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBusEvent(int type) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (EventBus.ACTION.equals(intent.getAction()) && intent.getIntExtra(EventBus.EXTRA_EVENT_TYPE, 0) == type) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void anImPushReachesTheBusWithItsMessage() {
        push(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "push")
                .putExtra("aps", "{\"alert\":{\"loc-key\":\"IM\",\"loc-args\":[\"Bob\"]}}")
                .putExtra("eventId", "1200")
                .putExtra("imLogin", "<sip:74951110002@rtu.test>"));

        ImPushPayload payload = lastBusEvent(2002).getParcelableExtra("EXTRA_CLOUD_MESSAGE");
        assertEquals("74951110002", payload.getImUser());
        assertEquals("Bob", payload.getLocArg());
    }

    @Test
    public void aNewPushTokenIsRegisteredWithTheSelectedTerminal() throws Exception {
        signIn("bob", "bob-pass22");
        String terminal = App.Companion.getDiContainer().getTerminalStorage().loadTerminal().getId();

        push(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-1"));
        await(() -> "push-token-1".equals(server.store().users.get("bob").terminal(terminal).token));
    }
}
