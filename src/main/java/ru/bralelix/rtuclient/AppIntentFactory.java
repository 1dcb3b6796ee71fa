/*
 * Builds an Intent for each screen the app opens and applies the caller's flags. Screens whose
 * classes are imported are targeted by class. The others are addressed by fully qualified
 * class-name strings through setClassName, so this code does not depend on those classes.
 * createCallIntent picks the active-call screen or the phone screen from the call's state and the
 * missed-call flag. openCallActivity hands off to CallActivity directly.
 */
package ru.bralelix.rtuclient;

import android.content.Context;
import android.content.Intent;

import app.intent.BaseIntentFactory;

// Wait for their screens to come into the build (until then those intents name the classes):
import app.call2.RtuClientCall;
// import ru.bralelix.rtuclient.ui.AdvancedTerminalsActivity;
// import ru.bralelix.rtuclient.ui.ChangePasswordActivity;
import ru.bralelix.rtuclient.ui.InsertNewContactActivity;
// import ru.bralelix.rtuclient.ui.PhoneActivity;
import ru.bralelix.rtuclient.ui.ReuseSingleTerminalActivity;
// import ru.bralelix.rtuclient.ui.SettingsPreferencesActivity;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import ru.bralelix.rtuclient.ui.call.CallActivity;

import app.imageloader.Logger2;

class AppIntentFactory extends BaseIntentFactory {

    public AppIntentFactory(Context context) {
        super(context);
    }

    @Override
    public Intent createLoginIntent(int flags) {
        return new Intent(context, LoginActivity.class).setFlags(flags);
    }

    @Override
    public Intent createTerminalsIntent(int flags) {
        // A string class name is only resolved when the activity is started, so a name with no
        // declared activity fails at launch, not at build.
        return new Intent().setClassName(context, "ru.bralelix.rtuclient.ui.AdvancedTerminalsActivity").setFlags(flags);
    }

    @Override
    public Intent createCallIntent(Context context, RtuClientCall call,
                                   boolean isMissedCall
    ) {
        // The component is resolved with the context parameter, not the factory's own context
        // field.
        Intent intent = new Intent();

        // A null call and an inactive call both go to the phone screen.
        boolean acitvityForCallExists = (call != null) && (call.isActive());
        if (acitvityForCallExists) {
            // have active call now -> show active call activity
            Logger2.info("which activity should we use here? Really CallActivity always?");
            // The screen finds the call through the EXTRA_CALL_UID_TAG extra. No flags are set on
            // this branch.
            intent.setClass(context, CallActivity.class).putExtra("EXTRA_CALL_UID_TAG", call.getCallUid());
        }
        else {
            // no active call now -> show phone activity
            intent.setClassName(context, "ru.bralelix.rtuclient.ui.PhoneActivity");

            Logger2.debug("GenericSoftphoneApplication.getCallActivityIntentForCall(), 1");

            if (isMissedCall) {
                Logger2.debug("GenericSoftphoneApplication.getCallActivityIntentForCall(), 1.1");
                intent.putExtra("IS_FOR_MISSED_CALL_NOTIFICATION_EXTRA", true);
                // From a missed-call notification, NEW_TASK with CLEAR_TASK opens the phone screen
                // as a fresh task; CLEAR_TASK only has effect together with NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                Logger2.debug("GenericSoftphoneApplication.getCallActivityIntentForCall(), 1.2");
                // Otherwise CLEAR_TOP reuses an existing phone screen in the task and finishes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        return intent;
    }

    @Override
    public Intent createChangePasswordIntent(int flags) {
        return new Intent().setClassName(context, "ru.bralelix.rtuclient.ui.ChangePasswordActivity").setFlags(flags);
    }

    @Override
    public Intent createHistoryIntent(int flags) {
        Intent intent = new Intent().setClassName(context, "ru.bralelix.rtuclient.ui.PhoneActivity").setFlags(flags);
        // The target is the same as createPhoneIntent; only this extra marks the request as
        // opening the history.
        intent.putExtra("action_open_history", true);
        return intent;
    }

    @Override
    public Intent createNewContactIntent(int flags) {
        return new Intent(context, InsertNewContactActivity.class).setFlags(flags);
    }

    @Override
    public Intent createPhoneIntent(int flags) {
        return new Intent().setClassName(context, "ru.bralelix.rtuclient.ui.PhoneActivity").setFlags(flags);
    }

    @Override
    public Intent createSettingsIntent(int flags) {
        return new Intent().setClassName(context, "ru.bralelix.rtuclient.ui.SettingsPreferencesActivity").setFlags(flags);
    }

    @Override
    public Intent createReuseTerminalIntent(int flags) {
        return new Intent(context, ReuseSingleTerminalActivity.class).setFlags(flags);
    }

    @Override
    public void openCallActivity(Context context, String callGuid) {
        // Unlike the create methods, this starts the screen itself instead of returning an Intent.
        CallActivity.showCallActivity(context, callGuid);
    }
}
