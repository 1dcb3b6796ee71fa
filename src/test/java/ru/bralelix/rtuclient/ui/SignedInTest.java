/*
 * Base for UI tests that need a signed-in app. Before each test it starts a fresh server with its
 * certificate and grants the app's required permissions; after each test it stops that server.
 * Subclasses call signIn, then await whatever asynchronous result they check, and reach app state
 * through di.
 */
package ru.bralelix.rtuclient.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import app.di.DiContainer;
import app.imageloader.CallUtils;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.testing.JniRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import stubs.rtuserver.RtuServer;

/** The app as the manifest starts it, signed in to the server stand-in from the login screen. */
@RunWith(JniRobolectricTestRunner.class)
public abstract class SignedInTest {
    protected RtuServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed here and signIn reads the actual port back from server.port().
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected DiContainer di() {
        return App.Companion.getDiContainer();
    }

    /** Runs the main looper (and the app's background work) until done holds. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 100 ms of looper time plus a real 20 ms sleep that gives
        // background threads time to run. When the limit runs out it returns quietly, leaving the
        // caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    protected void signIn(String user, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) login.findViewById(R.id.etServer)).setText("localhost:" + server.port());
        ((EditText) login.findViewById(R.id.etDomain)).setText("rtu.test");
        login.findViewById(R.id.btnOk).performClick();
        // Sign-in counts as done once the messaging account repository holds an account.
        await(() -> di().getMessagingAccountRepository().getMessagingAccount() != null);
    }
}
