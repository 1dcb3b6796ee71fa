package app.call;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Proxy VideoSink qui transmet les images à une cible de rendu interchangeable.
 * Permet de changer la cible sans recréer la source.
 */
class ProxyVideoSink implements VideoSink {
    private VideoSink target;

    /**
     * Shares a lock with setTarget, so once setTarget returns no frame reaches the old target;
     * frames arriving with no target are dropped.
     */
    @Override
    synchronized public void onFrame(VideoFrame frame) {
        if (target == null) {
            return;
        }
        target.onFrame(frame);
    }

    synchronized public void setTarget(VideoSink target) {
        this.target = target;
    }
}
