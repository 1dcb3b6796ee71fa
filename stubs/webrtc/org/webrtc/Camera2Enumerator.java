// Stand-in for the WebRTC media engine (org.webrtc, not served for the JVM): only the members the app calls.
package org.webrtc;

import android.content.Context;

/** No camera here: the capturer list is empty, so calls carry no local video. */
public class Camera2Enumerator implements CameraEnumerator {
    public Camera2Enumerator(Context context) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[0];
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return false;
    }

    @Override
    public VideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        // Null here; WebRTC's builds a Camera2Capturer for the device.
        return null;
    }
}
