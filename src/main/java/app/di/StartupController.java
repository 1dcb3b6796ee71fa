package app.di;

import android.content.Context;

import app.model.AuthConfig;
import app.signin.SessionManager;
import events.EventBus;

/**
 * What the process does once at start: reads the sign-in configuration (server and domain
 * defaults) and lets the session manager follow the session's events.
 */
public final class StartupController {
    private final Context context;
    private final EventBus eventBus;
    private final SessionManager sessionManager;

    public StartupController(Context context, EventBus eventBus, SessionManager sessionManager) {
        this.context = context;
        this.eventBus = eventBus;
        this.sessionManager = sessionManager;
    }

    public void start() {
        AuthConfig.load(context);
        eventBus.register(sessionManager);
    }
}
