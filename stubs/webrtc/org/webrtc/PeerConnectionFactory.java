// Stand-in for the WebRTC media engine (org.webrtc, not served for the JVM): only the members the app calls.
package org.webrtc;

public class PeerConnectionFactory {
    /**
     * Fieldless, unlike WebRTC's.
     */
    public static class Options {
    }
}
