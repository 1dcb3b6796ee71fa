package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import api.ConnectionManager;
import app.di.DiContainer;
import donotdisturb.DoNotDisturbController;
import donotdisturb.Sync;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.bralelix.rtuclient.App;
import stubs.rtuserver.RtuServer;

/** Do Not Disturb, signed in as alice, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForwardingAndDndTest {
    private RtuServer server;

    @Before
    public void signIn() throws Exception {
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        ConnectionManager connection = di().getConnectionManager();
        connection.connect("localhost:" + server.port(), "rtu.test");
        di().getTokenStorage().saveToken(connection.getClient().authenticate("alice", "alice-pass1").execute());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static DiContainer di() {
        return App.Companion.getDiContainer();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Hears the outcome of a DND change or sync. */
    private static final class Outcome implements DoNotDisturbController.DndCallback, Sync.StatusListener {
        volatile Boolean success;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFailure() {
            success = false;
        }
    }

    private static void setDnd(boolean enabled) throws InterruptedException {
        Outcome outcome = new Outcome();
        di().getDoNotDisturbController().setDoNotDisturb(enabled, outcome);
        await(() -> outcome.success != null);
        assertTrue(outcome.success);
    }

    @Test
    public void turningDoNotDisturbOnAndOffReachesTheServer() throws Exception {
        setDnd(true);
        assertTrue(server.user("alice").dnd);
        assertTrue(di().getSettingsRepository().isDndEnabled());
        setDnd(false);
        assertFalse(server.user("alice").dnd);
        assertFalse(di().getSettingsRepository().isDndEnabled());
    }

    @Test
    public void theServersDoNotDisturbIsSyncedIn() throws Exception {
        synchronized (server.store()) {
            server.user("alice").dnd = true;
        }
        Outcome outcome = new Outcome();
        di().getSync().start(outcome);
        await(() -> outcome.success != null);
        assertTrue(outcome.success);
        assertTrue(di().getSettingsRepository().isDndEnabled());
    }
}
