/*
 * Keeps two values in a private preferences file, each read with a default, and one flag in a
 * field. apply() updates the in-memory preferences at once and writes the file later, so a getter
 * called right after a setter already sees the new value.
 */
package app.callforward;

import android.content.Context;
import android.content.SharedPreferences;

import push.CallToPushPayload;
import ru.bralelix.rtuclient.App;

/**
 * The session's state: whether sign-in completed and the message the login screen shows next
 * (kept in "SESSION_PREF"), and whether the main service was started in this process (kept in
 * memory, so every new process starts it again).
 */
public final class SessionStore {
    private final SharedPreferences preferences;
    /**
     * Not persisted: it is false for every new instance, and it means something only because the
     * container hands out a single store.
     */
    private boolean serviceStarted;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences("SESSION_PREF", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("IS_LOGGED_IN", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean("IS_LOGGED_IN", loggedIn).apply();
    }

    public boolean isServiceStarted() {
        return serviceStarted;
    }

    public void setServiceStarted(boolean serviceStarted) {
        this.serviceStarted = serviceStarted;
    }

    /** The stored message, "" when there is none. */
    public String getMessage() {
        return preferences.getString("MESSAGE", "");
    }

    public void setMessage(String message) {
        // Null is stored as "", so getMessage never yields null for a value set here.
        preferences.edit().putString("MESSAGE", message == null ? "" : message).apply();
    }

    /** Forgets what the session keeps for the login screen (its message). */
    public void clearSession() {
        // Leaves IS_LOGGED_IN as it is.
        setMessage(null);
    }

    /** A pushed incoming call (3003): the call core fetches the call from the SIP stack. */
    public void onIncomingCall(CallToPushPayload payload) {
        App.Companion.getDiContainer().getCallManager().startIncomingCall(payload.getTo(), payload.getCallId());
    }
}
