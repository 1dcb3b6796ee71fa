/*
 * Shows an incoming call. An IncomingCallComponent, given the call and the CallManager, sits
 * beside caller details and a status view. Hardware keys are remapped: a media or headset key
 * calls reinviteAudio, a volume key resets the audio session, and a media key with a repeat count
 * of 2 declines the call. All three views are released in onDestroyView.
 */
package app.call.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.call.ui2.CallerInfoView;
import app.call.ui2.CallStatusView;
import app.call.ui2.IncomingCallComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;

public class IncomingCallFragment extends BaseCallFragment {
    private IncomingCallComponent incomingComponent;
    /**
     * Taken from the app's DI container when the fragment is constructed.
     */
    private final CallManager callManager = App.Companion.getDiContainer().getCallManager();
    private CallerInfoView callerInfoView;
    private CallStatusView callStatusView;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.call_incoming_fragment, container, false);
        // All three views use the call that onAttach set; it is not recovered here, so the
        // fragment must be attached to a CallActivity that has a call.
        this.incomingComponent = new IncomingCallComponent(root, super.currentCall, this.callManager);
        this.callerInfoView = new CallerInfoView(root, super.currentCall);
        this.callStatusView = new CallStatusView(root, this.getCallState(), this.getDuration());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The component is released first, and each field is cleared before its release.
        IncomingCallComponent component = this.incomingComponent;
        this.incomingComponent = null;
        component.release();
        CallerInfoView detector = this.callerInfoView;
        this.callerInfoView = null;
        detector.release();
        CallStatusView screen = this.callStatusView;
        this.callStatusView = null;
        screen.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        // On this screen these keys do not decline: a single press calls reinviteAudio on the call
        // and is consumed.
        if (
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
        ) {
            super.currentCall.reinviteAudio();
            return true;
        }
        // Volume keys are also consumed here after resetAudioSession, so they are not passed on to
        // the host.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            super.currentCall.resetAudioSession();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, @NotNull KeyEvent event) {
        // Only a repeat count of exactly 2 declines the call.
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

        // Other keys go to the base onKeyDown, which returns false.
        return super.onKeyDown(keyCode, event);
    }

}
