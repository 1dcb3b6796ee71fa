/*
 * Drives sign-in end to end against a local RtuServer that is started before each test and stopped
 * after it, with the app's required permissions granted up front. Each test fills the login form
 * through signIn and then polls with awaitStarted or awaitIdle. Both advance the main looper in
 * 100 ms steps and sleep briefly so work on other threads can progress. Outcomes are read back
 * through the app-wide DiContainer: the stored terminal and the SIP, messaging and local accounts.
 */
package ru.bralelix.rtuclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.di.DiContainer;
import app.imageloader.CallUtils;
import app.model.SipAccount;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.testing.JniRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.ui.LauncherActivity;
import ru.bralelix.rtuclient.ui.ReuseSingleTerminalActivity;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import stubs.rtuserver.RtuServer;

/** The app as the manifest starts it (GenericSoftphoneApplication), from the launcher to the main screen. */
@RunWith(JniRobolectricTestRunner.class)
public class SignInTest {
    /**
     * Created in start and stopped in stop; signIn reads its port through port(), so no port
     * number is fixed in the tests.
     */
    private RtuServer server;
    /**
     * getNextStartedActivity hands each intent out once, so seen intents are kept here; JUnit
     * makes a new instance per test, so the list starts empty in every test.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Runs before every test; the keystore file under target must already exist or the server
        // cannot start.
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        // Granted before any activity is built, so the launch does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Read from App.Companion on every call, so the tests see the same stores the activities
     * wrote.
     */
    private DiContainer di() {
        return App.Companion.getDiContainer();
    }

    /** Runs the main looper (and the app's background work) until an activity named so is started. */
    private Intent awaitStarted(String activity) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time plus 20 ms of real sleep, about 20 s of looper
        // time, before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every intent queued since the last round, because each call returns only one.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            for (Intent intent : started) {
                // Matches by class-name suffix, so "LoginActivity" matches the full
                // ru.bralelix.rtuclient.ui.auth.LoginActivity; intents without a component are
                // skipped.
                if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(activity)) {
                    return intent;
                }
            }
            // Real sleep so threads outside the looper can post their results.
            Thread.sleep(20);
        }
        // The message lists every intent seen in this test, which shows where the flow went
        // instead.
        throw new AssertionError(activity + " not started; started: " + started);
    }

    private void awaitIdle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Unlike awaitStarted, it returns silently when the condition never holds, so the caller's
        // next assert reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private LoginActivity signIn(String user, String password) {
        // Builds LoginActivity directly rather than through the launcher; the server field gets
        // "localhost:" plus the live port.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) login.findViewById(R.id.etServer)).setText("localhost:" + server.port());
        ((EditText) login.findViewById(R.id.etDomain)).setText("rtu.test");
        // Returns right after the click; any server reply arrives later, so callers must wait for
        // it.
        login.findViewById(R.id.btnOk).performClick();
        return login;
    }

    @Test
    public void firstStartWithoutAnAccountLandsOnTheLoginScreen() throws Exception {
        // With no saved account, the launcher is expected to forward to LoginActivity.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        awaitStarted("LoginActivity");
    }

    @Test
    public void signingInRegistersATerminalSavesTheSipAndImAccountsAndOpensTheMainScreen() throws Exception {
        signIn("bob", "bob-pass22");
        Intent main = awaitStarted("PhoneActivity");
        // The main screen must be started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The messaging account is saved after the main screen starts, so the test waits for it
        // before reading the stores.
        awaitIdle(() -> di().getMessagingAccountRepository().getMessagingAccount() != null);

        String terminalId = di().getTerminalStorage().loadTerminal().getId();
        SipAccount sip = (SipAccount) di().getSipAccountRepository().getSipAccountLiveData().getValue();
        // Appending "" makes the messaging account's terminal id a string, so a stored id such as
        // "501" compares with "501".
        assertEquals(terminalId, di().getMessagingAccountRepository().getMessagingAccount().getTerminalId() + "");
        assertEquals(di().getTerminalStorage().loadTerminal().getLogin(), sip.getSipLogin());
        // The local account must report that it is logged in.
        assertTrue(di().getLocalAccountManager().getLocalAccount().isLoggedIn());
    }

    @Test
    public void anEmptyPasswordShowsItsError() {
        signIn("bob", "");
        // Read right after the click without any looping, so the empty-field check must run
        // synchronously on the click.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_name_and_password_cant_be_empty),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() throws Exception {
        signIn("bob", "wrong");
        // This toast only comes after the server's reply, so the test waits for it.
        awaitIdle(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is also the assertion message, so a failure shows what was actually
        // shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("code: 401 (Wrong login or password)"));
    }

    @Test
    public void aSingleTerminalInUseIsOfferedAndTakingItOverSignsIn() throws Exception {
        // This account's single terminal is already in use, so the app offers a takeover instead
        // of opening the main screen.
        signIn("alice", "alice-pass1");
        Intent reuse = awaitStarted("ReuseSingleTerminalActivity");
        // Built from the captured intent so that its extras reach the activity.
        ReuseSingleTerminalActivity activity = Robolectric.buildActivity(ReuseSingleTerminalActivity.class, reuse).setup().get();
        // the sign-in's progress dialog comes first; the reuse question follows the terminal list
        awaitIdle(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the activity finishing and the SIP account being saved must hold before the
        // asserts.
        awaitIdle(() -> activity.isFinishing() && di().getSipAccountRepository().getSipAccountLiveData().getValue() != null);
        assertTrue(activity.isFinishing());
        // The taken-over terminal becomes the stored one, with id 501.
        assertEquals("501", di().getTerminalStorage().loadTerminal().getId());
        assertNotNull(di().getMessagingAccountRepository().getMessagingAccount());
    }

    @Test
    public void aUserNameTypedWithSpacesIsSavedTrimmed() throws Exception {
        signIn(" bob ", "bob-pass22");
        awaitStarted("PhoneActivity");
        // The login is stored without its surrounding spaces.
        assertEquals("bob", di().getLocalAccountManager().getLocalAccount().getLogin());
    }
}
