/*
 * Adds what every ongoing-call screen shares on top of the base class. A controls panel is built
 * when a subclass inflates its layout through inflateCallView. Attaching routes the volume keys to
 * the call stream. Media and headset keys decline the call, and a back press closes overlays. A
 * GSM notice is shown on each resume when the call settings ask for it. Subclasses must create
 * their view with inflateCallView before anything calls getControls.
 */
package app.call.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.call.ui2.CallControlsPanel;
import app.settings.CallSettings;

import app.imageloader.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.ui.call.CallActivity;

public class BaseOngoingCallFragment
        extends BaseCallFragment {
    /**
     * Taken from the app's DI container when the fragment is constructed.
     */
    private final CallSettings callSettings = App.Companion.getDiContainer().getCallSettings();
    /**
     * Context of the inflated view, saved for the toast in showGsmAlert.
     */
    private Context context;
    private CallControlsPanel controls;

    private void showGsmAlert() {
        // Replaces the literal "$(APP_NAME)" placeholder in the alert text with the app name
        // resource.
        String gsmText = getString(R.string.gsm_alert).replace("$(APP_NAME)", getString(com.karumi.dexter.R.string.app_name));
        Toast toast = Toast.makeText(context, gsmText, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected CallControlsPanel getControls() {
        // controls stays null until inflateCallView runs, so any earlier use throws here.
        if (this.controls == null) {
            throw new RuntimeException("Incorrect layout resource or method BaseOngoingCallFragment.init was not called.");
        }
        return this.controls;
    }

    protected View inflateCallView(@NotNull LayoutInflater inflater, int resourceId, @Nullable ViewGroup container) {
        View root = inflater.inflate(resourceId, container, false);
        // Saved before the call recovery below, which needs the view's context.
        this.context = root.getContext();
        if (super.currentCall == null) {
            Logger2.debug("mCall is null, possibly CallFragment::onAttach wasn't called. Trying to recover...");
            Context context = this.context;
            // Recovers the call from the hosting CallActivity when onAttach did not set it, so the
            // panel below gets a call where one exists.
            if (context instanceof Activity)
                super.currentCall = ((CallActivity) context).currentCall();
        }
        this.controls = new CallControlsPanel(this, root, this.getCallState(), super.currentCall);
        return root;
    }

    @Override
    public void onAttach(@NotNull Activity activity) {
        super.onAttach(activity);
        // Makes the hardware volume keys change the voice call volume while this screen is
        // attached.
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        Logger2.debug("dbg: setVolumeControlStream(STREAM_VOICE_CALL)");
    }

    @Override
    public void onActivityResult(int requestCode, @Nullable Intent data) {
        // Does not call super, whose handler is empty. Request code 1030 refreshes the controls of
        // a fragment already added (one still waiting to be shown builds them fresh).
        if (requestCode == 1030 && this.isAdded())
            this.getControls().refreshControls();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        // Without a call, keys fall through to the base class, which does not consume them.
        if (super.currentCall == null)
            return super.onKeyDown(keyCode, event);
        // Play/pause, headset hook, play and pause all decline the call, so a single press of one
        // of these buttons declines it.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            super.currentCall.declineCall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, @NotNull KeyEvent event) {
        // Without a call, this delegates to the base onKeyDown rather than onKeyMultiple; both
        // base methods return false.
        if (super.currentCall == null)
            return super.onKeyDown(keyCode, event);

        // Only a repeat count of exactly 2 declines the call; other counts fall through
        // unconsumed.
        if (repeatCount == 2)
            if (
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
            ) {
                super.currentCall.declineCall();
                return true;
            }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // super.onResume runs first and re-reads currentCall.
        super.onResume();
        if (this.callSettings.shouldShowGsmAlert())
            this.showGsmAlert();

    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press, so back never leaves the call screen from here.
        this.getControls().dismissOverlays();
        return true;
    }
}
