/*
 * Connects a video call screen's views to its call. The whole root forwards clicks to the
 * fragment. When a call is present, the two surfaces become the call's renderers and the preview
 * switches the camera. release() removes the root listener and stops rendering.
 */
package app.call.ui2;

import android.view.View;

import app.call.ui.VideoCallFragment;
import app.call2.RtuClientCall;

import org.webrtc.SurfaceViewRenderer;

import ru.alloincognito.phone.R;

/**
 * The video screen's views: the remote video and the local preview are handed to the call's
 * media, a tap on the preview switches the camera, a tap elsewhere shows or hides the call
 * controls. Rendering stops when the screen goes away.
 */
public class VideoControls {
    private final View root;
    private final VideoCallFragment fragment;
    private RtuClientCall call;

    public VideoControls(View root, VideoCallFragment fragment, RtuClientCall call) {
        this.root = root;
        this.fragment = fragment;
        this.call = call;
        root.setOnClickListener(v -> fragment.onControlClick(v));
        SurfaceViewRenderer preview = root.findViewById(R.id.localVideoSurface);
        // Without a call, no renderers are set and the preview gets no click handler.
        if (call != null) {
            call.setVideoRenderers(preview, root.findViewById(R.id.remoteVideoSurface));
            preview.setOnClickListener(v -> call.getMediaStreams().switchCamera());
        }
    }

    public void onClickWithVideo() {
        fragment.release();
    }

    public void onClickWithoutVideo() {
        fragment.release();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
        root.setOnClickListener(null);
        if (call != null) call.stopVideoRendering();
        // Clearing the field makes a second release skip stopVideoRendering.
        call = null;
    }
}
