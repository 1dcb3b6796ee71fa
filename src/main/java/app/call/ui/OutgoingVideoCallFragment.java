/*
 * Shows an outgoing video call. The capture surface is handed to the call for rendering, a
 * CallControlsPanel and caller details are built in onCreateView, and the panel is refreshed when
 * the call reports "Ringing". Because it extends BaseCallFragment directly, it builds its own
 * panel. It has none of the key handling, volume routing or GSM notice of the ongoing-call
 * screens.
 */
package app.call.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.call.ui2.CallControlsPanel;
import app.call.ui2.CallerInfoView;
import app.call2.RtuClientCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.webrtc.SurfaceViewRenderer;

import ru.alloincognito.phone.R;

public class OutgoingVideoCallFragment extends BaseCallFragment {

    /**
     * Created in onCreateView and used by onCallStateChanged and onBackPressed.
     */
    private CallControlsPanel controlsPanel;
    private CallerInfoView callerInfoView;
    private SurfaceViewRenderer videoRenderer;

    /**
     * Refresh controls when the call starts ringing
     * @param state current new call state serialised in string
     */
    @Override
    public void onCallStateChanged(@NotNull String state) {
        // Exact, case-sensitive match. controlsPanel exists only after onCreateView, so it is
        // checked for null; the panel built there refreshes itself.
        if (state.equals("Ringing") && this.controlsPanel != null)
            this.controlsPanel.refreshControls();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.call_outgoing_video_fragment, container, false);
        this.videoRenderer = root.findViewById(R.id.videoCaptureSurface);
        // Passes null as the first renderer and the capture surface as the second;
        // stopVideoRendering in onDestroyView ends this rendering.
        super.currentCall.setVideoRenderers(null, this.videoRenderer);
        // Built with the state that the base class read from the arguments.
        this.controlsPanel = new CallControlsPanel(this, root, this.getCallState(), super.currentCall);
        this.callerInfoView = new CallerInfoView(root, super.currentCall);
        return root;
    }

    /**
     * This override and the two after it only call super.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RtuClientCall call = super.currentCall;
        // The call may be null if the host supplied none, so it is checked before rendering is
        // stopped.
        if (call != null)
            call.stopVideoRendering();
        this.videoRenderer = null;
    }

    @Override
    public boolean onBackPressed() {
        // Closes any overlay and always consumes the back press.
        this.controlsPanel.dismissOverlays();
        return true;
    }

}
