/*
 * Shows an ongoing video call on top of BaseOngoingCallFragment. VideoControls owns the video
 * parts and follows the fragment's pause, resume and detach. The fragment itself shows the
 * duration, a quality status and a reconnecting notice. Taps on the controls frame reach
 * onControlClick, which chooses its handling by whether the call has remote video. Back presses
 * and release() show or hide the controls panel through updateVideo.
 */
package app.call.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.call.ui2.CallControlsPanel;
import app.call.ui2.CallerInfoView;
import app.call.ui2.Releasable;
import app.call.ui2.VideoControls;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.ui.call.widget.QualityStatus;

public class VideoCallFragment
        extends BaseOngoingCallFragment implements Releasable, CallControlsPanel.ControlsListener {
    /**
     * Created in onCreateView and released in onDetach.
     */
    private VideoControls videoControls;
    private CallerInfoView callerInfoView;
    private TextView durationView;
    private QualityStatus qualityStatus;
    private TextView infoView;

    /**
     * Shows the controls only when asked to and they are hidden; every other case hides them. As a
     * result, updateVideo(true) toggles them (hidden becomes shown, shown becomes hidden), while
     * updateVideo(false) always hides them.
     */
    private void updateVideo(boolean makeVisible) {
        if (makeVisible && !this.getControls().isControlsVisible()) {
            this.getControls().showControls();
        } else {
            this.getControls().hideControls();
        }

    }

    /**
     * Empty override: state changes are not reflected on this screen.
     */
    @Override
    public void onCallStateChanged(@NotNull String state) {
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the controls panel that getControls returns below.
        View root = this.inflateCallView(inflater, R.layout.call_video_fragment, container);
        Logger2.debugWithTag("dbgcalls", "VideoCallFragment.onCreateView: state = " + this.getCallState().toString());
        this.videoControls = new VideoControls(root, this, super.currentCall);
        this.callerInfoView = new CallerInfoView(root, super.currentCall);
        this.durationView = root.findViewById(R.id.tvDuration);
        this.qualityStatus = root.findViewById(R.id.qualityStatus);
        this.infoView = root.findViewById(R.id.tvInfo);
        // The notice starts hidden with the reconnecting text; onActivityResult only toggles its
        // visibility.
        this.infoView.setVisibility(View.GONE);
        this.infoView.setText(R.string.reconnecting);
        // Routes taps on the panel frame to onControlClick.
        this.getControls().setControlsListener(this);
        Logger2.debug("controls: component " + this.toString() + " uses video fragment " + this.videoControls + " with controls " + this.getControls());
        // Called after durationView is found, so the view shows the duration from the arguments
        // straight away.
        this.onDurationChanged(this.getDuration());
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, @Nullable Intent data) {
        Logger2.debug("controls: video call fragment received event " + requestCode + " with data " + data);
        // super refreshes the controls on 1030 before the codes below are checked.
        super.onActivityResult(requestCode, data);
        if (!this.isAdded())
            return;

        // 1082 shows the reconnecting notice and 1083 hides it.
        if (requestCode == 1082) {
            this.infoView.setVisibility(View.VISIBLE);
        } else if (requestCode == 1083) {
            this.infoView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onControlClick(@NotNull View controlsFrame) {
        // getCurrentCall recovers the call from the host if the field is still null.
        if (super.getCurrentCall().hasRemoteVideo())
            this.videoControls.onClickWithVideo();
        else
            this.videoControls.onClickWithoutVideo();
    }

    /**
     * Toggles the controls panel through updateVideo(true).
     */
    @Override
    public void release() { this.updateVideo(true); }

    @Override
    public void onDetach() {
        // Released before super.onDetach, while the fragment is still attached.
        this.videoControls.release();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.videoControls.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, which re-reads the call and may show the GSM notice.
        this.videoControls.resume();
    }

    @Override
    public boolean onBackPressed() {
        // The controls are hidden only when dismissOverlays returns false; the back press is
        // always consumed.
        if (!this.getControls().dismissOverlays())
            this.updateVideo(false);
        return true;
    }

    /**
     * Does not call super, so the stored duration keeps the value read from the arguments. Before
     * onCreateView the view is null and the update is skipped.
     */
    @Override
    public void onDurationChanged(int seconds) {
        TextView view = this.durationView;
        if (view != null)
            view.setText(CallUtils.formatDuration(seconds));
    }

}
