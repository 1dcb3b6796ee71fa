/*
 * Base for tests that need a running server and a connected client. Before each test it starts the
 * server on a free port and builds token storage, gateway and ConnectionManager. It then connects
 * the manager the way a user would type the address. Subclasses sign in through signIn, which
 * stores the token pair that later calls use, and the server is stopped after each test.
 */
package api;

import app.account2.AccountGateway;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.rtuserver.RtuServer;

/** Each test gets a fresh server stand-in and a client connected to it as the user types it: localhost:PORT. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public abstract class StandInTest {
    protected RtuServer server;
    protected TokenStorage tokens;
    protected AccountGateway gateway;
    protected ConnectionManager manager;

    @Before
    public void connect() throws Exception {
        // Port 0 lets the server pick any free port, read back by port(); the keystore file must
        // exist under target before the tests run.
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        // Token storage lives in the Robolectric application's shared preferences, which start
        // empty for each test.
        tokens = new SharedPreferencesTokenStorage(RuntimeEnvironment.getApplication());
        gateway = new AccountGateway();
        manager = new ConnectionManager(tokens, gateway);
        // The address is given as host and port in one string, as on the login screen, with
        // rtu.test as the SIP domain.
        manager.connect("localhost:" + server.port(), "rtu.test");
    }

    /** What sign-in does: the token pair for login and password, kept in the storage. */
    protected void signIn(String login, String password) {
        // execute throws on a refused login, so a failed signIn fails the test.
        tokens.saveToken(manager.getClient().authenticate(login, password).execute());
    }

    @After
    public void stop() {
        // Stops the server so the next test's server starts on its own port with its own data.
        server.stop();
    }
}
