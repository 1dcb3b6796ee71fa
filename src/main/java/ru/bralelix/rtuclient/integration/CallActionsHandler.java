/*
 * Turns a contact action that arrives with a contact URI as intent data into an outgoing call or
 * into opening the phone screen. onCreate drops intents without data, then processIntent checks
 * the session. A logged-in user is dispatched by MIME type to performCall or performMessageAction.
 * Otherwise waitForApplication shows a wait dialog and starts the launcher, first asking for
 * CALL_PHONE if needed. Number lookups go through ContactOperations: one number is acted on at
 * once, several open a picker, and none show a toast. Every path ends in finish, which dismisses
 * the wait dialog and unregisters from the event bus.
 */
package ru.bralelix.rtuclient.integration;

import app.callforward.ActivityResultListener;
import app.callforward.SessionStore;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

import app.model.ContactOperations;

import events.EventBus;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.ui.LauncherActivity;
import ru.bralelix.rtuclient.ui.PhoneActivity;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;

public class CallActionsHandler extends AppCompatActivity implements ActivityResultListener {
    private final SessionStore session;
    private final CallManager callController;
    private final EventBus eventBus;
    private AlertDialog alertDialog;

    /**
     * Dependencies are pulled from the app's DI container when the activity object is constructed,
     * before onCreate, so the container must already exist by then.
     */
    public CallActionsHandler(){
        session = App.Companion.getDiContainer().getSessionStore();
        callController = App.Companion.getDiContainer().getCallManager();
        eventBus = App.Companion.getDiContainer().getEventBus();
    }

    /**
     * The picker passes the chosen number to this callback. When the callback is null, the picker
     * places an audio call itself.
     */
    private interface NumberCallback {
        void onNumberChosen(String phoneNumber);
    }

    private void startPhoneActivity(String number) {
        Intent activityIntent = new Intent(this, PhoneActivity.class);
        // CLEAR_TOP closes any activities above an existing PhoneActivity in the task, so that
        // instance receives the number.
        activityIntent.putExtra("EXTRA_PHONE", number).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activityIntent);
    }

    /**
     * Request code 1 matches the case in onRequestPermissionsResult, which starts the launcher
     * once the permission is granted. The dialog's cancel button finishes the activity.
     * Registering with the bus lets events reach this activity while it waits, and finish undoes
     * the registration.
     */
    private void waitForApplication() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.please_wait));
        builder.setPositiveButton(getString(android.R.string.cancel),
                ((dialog, which) -> this.onWaitDialogClick(dialog, which)));
        alertDialog = builder.create();
        alertDialog.show();
        Logger2.debug("CallActionsHandler: application not started, start Launcher, suspend call");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            startActivity(new Intent(this, LauncherActivity.class).setAction(Intent.ACTION_CALL));
        }
        eventBus.register(this);
    }

    private void performCall(boolean isVideoCall) {
        Logger2.debug("CallActionsHandler: perform call with video = " + isVideoCall);
        // The labelled list is kept only for video calls. For audio calls it is replaced by the
        // contact's distinct numbers.
        List<String> numbersWithLabel = ContactOperations.getPhoneNumbers(getContentResolver(), getIntent().getData(), getString(R.string.phone_label));
        if(!isVideoCall) numbersWithLabel = ContactOperations.getDistinctNumbers(getContentResolver(), getIntent().getData());
        if (numbersWithLabel != null && numbersWithLabel.size() != 0) {
            // With two numbers, for example, the picker shows two rows. Its callback is null, so
            // tapping the second row dials numbers[1] as an audio call, and the finish passed as
            // onDone closes the activity.
            if (numbersWithLabel.size() != 1) {
                Logger2.debug("CallActionsHandler: show SelectNumberDialog");
                showNumberDialog(this, numbersWithLabel.toArray(new String[0]), this::finish);
            } else {
                callController.startOutgoingCall(numbersWithLabel.get(0), true, isVideoCall);
                finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.cannot_find_phone_numbers), Toast.LENGTH_SHORT).show();
            Logger2.debug("CallActionsHandler: contact have not phone numbers");
            finish();
        }
    }

    /**
     * The index is the row tapped and indexes the same array the dialog shows. onDone runs after
     * either branch, so the activity finishes whether the number was dialled here or handed to the
     * callback.
     */
    private void onNumberSelected(NumberCallback callback, String[] numbers, Runnable onDone, DialogInterface dialog, int index) {
        if(callback == null) {
            callController.startOutgoingCall(numbers[index], true, false);
            dialog.dismiss();
        } else callback.onNumberChosen(numbers[index]);

        if(onDone != null) onDone.run();
    }

    /**
     * Cancelling by back press or an outside tap still runs onDone, so the activity does not stay
     * open with no dialog.
     */
    private static void onNumberDialogCancel(Runnable onDone, DialogInterface dialog) {
        if(onDone != null) onDone.run();
    }

    private void onWaitDialogClick(DialogInterface dialog, int which){
        finish();
    }

    private void performMessageAction() {
        Logger2.debug("CallActionsHandler: perform message action");
        // Messaging uses only the distinct numbers, without labels.
        List<String> numbersWithoutLabel = ContactOperations.getDistinctNumbers(getContentResolver(), getIntent().getData());
        if (numbersWithoutLabel != null && numbersWithoutLabel.size() != 0) {
            if (numbersWithoutLabel.size() != 1) {
                Logger2.debug("CallActionsHandler: show SelectNumberDialog");
                showNumberDialogWithCallback(this, numbersWithoutLabel.toArray(new String[0]),
                        number -> this.startPhoneActivity(number), this::finish);
            } else {
                startPhoneActivity(numbersWithoutLabel.get(0));
                finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.cannot_find_phone_numbers), Toast.LENGTH_SHORT).show();
            Logger2.debug("CallActionsHandler: contact " + getIntent().getData() + " doesn't have phone numbers");
            finish();
        }
    }

    private void showNumberDialog(Activity activity, String[] items, Runnable onDone) {
        showNumberDialogWithCallback(activity, items, null, onDone);
    }

    private void showNumberDialogWithCallback(Activity activity, String[] items, NumberCallback callback, Runnable onDone) {
        // With a null array no dialog is shown and onDone is not run.
        if(items == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.select_number));
        builder.setItems(items, (dialog, index) -> onNumberSelected(callback, items, onDone, dialog, index))
                .setOnCancelListener(dialog -> onNumberDialogCancel(onDone, dialog));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override public void finish() {
        Logger2.debug("CallActionsHandler: finish()");
        // alertDialog is set only by waitForApplication, so it is null on the call and message
        // paths.
        Dialog dialog = alertDialog;
        if(dialog != null) dialog.dismiss();
        // Unregistering runs on every finish, including paths that never registered.
        eventBus.unregister(this);
        super.finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("CallActionsHandler: start activity");
        // Every action reads the contact from the intent data, so without it there is nothing to
        // act on.
        if (getIntent().getData() == null) {
            Logger2.debug("CallActionsHandler: contact uri in data not found");
            finish();
            return;
        }
        processIntent();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty results array, as when the request is interrupted, counts as a denial
                // and only shows the toast.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startActivity(new Intent(this, LauncherActivity.class)
                            .setAction(Intent.ACTION_CALL));
                } else {
                    CallUtils.showToast(getApplicationContext(), R.string.cannot_send_new_call);
                }
                break;
        }
    }

    public void processIntent() {
        Logger2.debug("CallActionsHandler: call process with " + getIntent());
        if (session.isLoggedIn()) {
            // The call MIME type, no type at all, or a contact-name item all lead to an audio
            // call. The message type opens the phone screen. Any other type matches none of these
            // branches.
            if (getIntent().getType() != null && getIntent().getType().equals(getString(R.string.mime_type_call_action)))
                performCall(false);
            else if (getIntent().getType() != null && getIntent().getType().equals(getString(R.string.mime_type_message_action)))
                performMessageAction();
            else if (getIntent().getType() == null || getIntent().getType().equals("vnd.android.cursor.item/name"))
                performCall(false);
        } else {
            waitForApplication();
        }
    }

    @Override
    public void onActivityResult2(int requestCode, Intent data) {

    }
}
