/*
 * A set of abstract intent builders: a subclass supplies each screen's intent, and callers reach
 * it through IntentFactory.getInstance(context).getIntents(). Callers choose the flags, for
 * example NEW_TASK with CLEAR_TASK for the login screen after logout.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;

import app.call2.RtuClientCall;

/**
 * The intents of the app's screens; each takes the flags the intent is started with.
 */
public abstract class BaseIntentFactory {
    /**
     * Kept from construction; createCallIntent and openCallActivity take their own context
     * instead.
     */
    protected final Context context;

    public BaseIntentFactory(Context context) {
        this.context = context;
    }

    public abstract Intent createLoginIntent(int flags);

    public abstract Intent createTerminalsIntent(int flags);

    public abstract Intent createChangePasswordIntent(int flags);

    public abstract Intent createHistoryIntent(int flags);

    public abstract Intent createNewContactIntent(int flags);

    public abstract Intent createPhoneIntent(int flags);

    public abstract Intent createSettingsIntent(int flags);

    public abstract Intent createReuseTerminalIntent(int flags);

    /** The call screen for an active call, else the main screen (cleared for a missed call). */
    public abstract Intent createCallIntent(Context context, RtuClientCall call, boolean isMissedCall);

    /** Shows the call screen for the call with this uid. */
    public abstract void openCallActivity(Context context, String callGuid);
}
