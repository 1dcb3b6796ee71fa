/*
 * Shows an audio call. The base class inflates the layout and the call controls; this fragment
 * adds caller details and a status view that follows state, duration and reconnect events. These
 * views exist from onCreateView until onDestroyView, which releases them.
 */
package app.call.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.call.ui2.CallerInfoView;
import app.call.ui2.CallStatusView;

import app.imageloader.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alloincognito.phone.R;

public class AudioCallFragment
        extends BaseOngoingCallFragment {
    private CallerInfoView callerInfoView;
    private CallStatusView callStatusView;

    @Override
    public void onCallStateChanged(@NotNull String state) {
        // callStatusView exists only after onCreateView and is null again after onDestroyView, so it is
        // checked for null.
        CallStatusView callStatusView = this.callStatusView;
        if (callStatusView != null)
            callStatusView.onStatusChanged(state);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflateCallView also builds the controls panel that getControls and onBackPressed in the
        // base class rely on.
        View root = inflateCallView(inflater, R.layout.call_audio_fragment, container);
        Logger2.debugWithTag("dbgcalls", "AudioCallFragment.onCreateView: state = " + this.getCallState().toString());

        this.callerInfoView = new CallerInfoView(root, super.currentCall);
        // Seeded with the state and duration that the base class read from the fragment arguments.
        this.callStatusView = new CallStatusView(root, this.getCallState(), this.getDuration());
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, data);
        // A detached fragment may have no views, so events that arrive then are ignored.
        if (!this.isAdded())
            return;
        // 1082 shows the reconnecting status and 1083 returns to the active-call status; the base
        // class handles 1030 first.
        if (requestCode == 1082) {
            this.callStatusView.showReconnecting();
        } else if (requestCode == 1083) {
            this.callStatusView.showActiveCall();
        }
    }

    /**
     * Caller info is released before the status view. Each field is cleared before its release, so
     * later state or duration callbacks see null and skip.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallerInfoView detector = this.callerInfoView;
        this.callerInfoView = null;
        detector.release();
        CallStatusView screen = this.callStatusView;
        this.callStatusView = null;
        screen.release();
    }

    @Override
    public void onDurationChanged(int seconds) {
        // super stores the count, so a status view built later starts from it.
        super.onDurationChanged(seconds);
        CallStatusView callStatusView = this.callStatusView;
        if (callStatusView != null)
            callStatusView.onDurationChanged(seconds);
    }
}
