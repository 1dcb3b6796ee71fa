// Stand-in for the WebRTC media engine (org.webrtc, not served for the JVM): only the members the app calls.
package org.webrtc;

public class MediaCodecVideoEncoder {
    /** No hardware codec here anyway. */
    public static void disableVp8HwCodec() {
    }
}
