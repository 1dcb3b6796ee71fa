/*
 * Runs the one-time start sequence on objects the container built. It loads the auth configuration
 * and subscribes the session manager to the event bus. Only for a stored account marked signed in
 * does it also connect the connection manager and start the DND sync; otherwise it stops after the
 * subscription.
 */
package app.di;

import android.content.Context;

import api.ConnectionManager;
import app.account3.LocalAccountManager;
import app.model.AuthConfig;
import app.model.LocalAccount;
import app.signin.SessionManager;
import donotdisturb.Sync;
import events.EventBus;

/**
 * What the process does once at start: reads the sign-in configuration (server and domain
 * defaults), lets the session manager follow the session's events and, when the stored account is
 * signed in, connects to its server (with the stored access token) and syncs the server's DND.
 */
public final class StartupController {
    private final Context context;
    private final EventBus eventBus;
    private final SessionManager sessionManager;
    private final LocalAccountManager localAccountManager;
    private final ConnectionManager connectionManager;
    private final Sync sync;

    public StartupController(Context context, EventBus eventBus, SessionManager sessionManager,
                             LocalAccountManager localAccountManager, ConnectionManager connectionManager, Sync sync) {
        this.context = context;
        this.eventBus = eventBus;
        this.sessionManager = sessionManager;
        this.localAccountManager = localAccountManager;
        this.connectionManager = connectionManager;
        this.sync = sync;
    }

    public void start() {
        // Loaded before the account is read and the connection is made.
        AuthConfig.load(context);
        eventBus.register(sessionManager);
        LocalAccount account = localAccountManager.getLocalAccount();
        // A missing account and a signed-out one are treated alike: no connection and no sync.
        if (account != null && account.isLoggedIn()) {
            connectionManager.connect(account.getAuthNode().getServer(), account.getAuthNode().getDomain());
            // Started only after connect has been called, with the server and domain taken from
            // the account's auth node.
            sync.start();
        }
    }
}
