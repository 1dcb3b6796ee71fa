/*
 * Checks the session calls through ConnectionManager's client against the test server. Signed-in
 * calls carry the stored token, and a 401 makes the client refresh and retry. A wrong password
 * fails with code 401. A password change takes effect, and a rejected new password reaches the
 * caller as ApiError501Exception.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import app.model.ServerConfig;
import app.model.ServiceGroup;
import app.network.ConnectionException;
import network.ApiError501Exception;
import org.junit.Test;

/** Token, refresh, user and system info, password change: the session jobs against the stand-in. */
public class SessionTest extends StandInTest {

    @Test
    public void signedInCallsCarryTheTokenAndA401RefreshesIt() throws Exception {
        signIn("alice", "alice-pass1");
        ServiceGroup user = manager.getClient().getUserInfo().execute();
        // getUserInfo succeeds only with the token signIn saved; the served user is the SIP URI of
        // the seeded user.
        assertEquals("<sip:74951110001@rtu.test>", user.getPServedUser());

        AuthToken first = tokens.getToken();
        // Emptying the server's access tokens under the store's lock makes the token the client
        // holds unknown, so the next call is refused.
        synchronized (server.store()) { server.store().accessTokens.clear(); }
        // The refusal is sent as HTTP 401, the status that starts the client's refresh.
        server.unauthorizedHttpStatus = 401;
        ServerConfig config = manager.getClient().getSystemInfo().execute();
        // getSystemInfo still returns a result, so the client refreshed and retried the call
        // instead of failing.
        assertEquals("127.0.0.1", config.getImServer().getServer());
        // The refresh gave a new token pair, visible in storage as a changed refresh token.
        assertNotEquals(first.getRefreshToken(), tokens.getToken().getRefreshToken());
    }

    @Test
    public void wrongPasswordIsRefused() {
        ConnectionException e = assertThrows(ConnectionException.class,
                () -> manager.getClient().authenticate("alice", "wrong").execute());
        // The server's HTTP status is carried as the exception's error code.
        assertEquals(401, e.getErrorCode());
    }

    @Test
    public void passwordChangeTakesEffectAndATooEasyOneReachesTheCallerAs501() throws Exception {
        signIn("bob", "bob-pass22");
        // A successful change returns the user's record, here with id 1002.
        assertEquals("1002", gateway.changePassword("bob-pass22", "bob-pass33").execute().getId());
        assertThrows(ApiError501Exception.class, () -> gateway.changePassword("bob-pass33", "abc").execute());
        // Signing in with the new password throws if the change did not take effect, since
        // authenticate fails on a wrong password.
        signIn("bob", "bob-pass33");
    }
}
