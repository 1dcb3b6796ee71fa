// Stand-in for AppRTC's PeerConnectionClient (org.appspot.apprtc, not served): the members the app
// calls. It opens no socket: an offer is built from the media the parameters ask for, an answer from
// the remote offer, and each comes with one host candidate; events are made on the calling thread.
package org.appspot.apprtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

public class PeerConnectionClient {
    public interface PeerConnectionEvents {
        void onConnected();

        void onIceConnected();

        void onLocalDescription(SessionDescription sdp);

        void onDisconnected();

        void onIceDisconnected();

        void onPeerConnectionError(String description);

        void onPeerConnectionClosed();

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);
    }

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean tracing;
        public final String videoCodec;
        public final String audioCodec;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                Object dataChannelParameters) {
            // This stub keeps only four of the parameters; AppRTC's class stores every constructor
            // argument as a field.
            this.videoCallEnabled = videoCallEnabled;
            this.tracing = tracing;
            this.videoCodec = videoCodec;
            this.audioCodec = audioCodec;
        }
    }

    /** The address of the host candidate: a documentation address, never contacted. */
    private static final String HOST = "192.0.2.2";
    private static int sessions;

    private final EglBase eglBase;
    private final PeerConnectionParameters parameters;
    private final PeerConnectionEvents events;
    private final int session = ++sessions;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private boolean created;
    private boolean localVideo;
    private SessionDescription remoteDescription;
    private SurfaceViewRenderer boundRenderer;

    public PeerConnectionClient(Context context, EglBase eglBase, PeerConnectionParameters parameters, PeerConnectionEvents events) {
        this.eglBase = eglBase;
        this.parameters = parameters;
        this.events = events;
    }

    public EglBase.Context getRenderContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * The body is empty in this stub; AppRTC's client builds its PeerConnectionFactory here, on
     * its own executor thread.
     */
    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
    }

    public void createPeerConnection(VideoSink remoteSink, SurfaceViewRenderer localRender, VideoCapturer capturer,
                                     SignalingParameters signalingParameters) {
        created = true;
        localVideo = parameters.videoCallEnabled && capturer != null;
    }

    public void bindVideo(SurfaceViewRenderer renderer) {
        boundRenderer = renderer;
    }

    /**
     * This does nothing in the stub, whereas AppRTC switches between the front and back cameras.
     */
    public void switchCamera() {
    }

    public void stopVideoSource() {
        // Here this only clears the flag; AppRTC's version also stops the camera capturer.
        localVideo = false;
    }

    public void switchLocalVideo(boolean enabled) {
        localVideo = enabled && parameters.videoCallEnabled;
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
    }

    public void setRemoteDescription(SessionDescription sdp) {
        remoteDescription = sdp;
        // With a created connection, an answer reports ICE and connection up straight away in this
        // stub; AppRTC reports these later, from ICE and peer connection state changes.
        if (created && sdp.type == SessionDescription.Type.ANSWER) {
            events.onIceConnected();
            events.onConnected();
        }
    }

    public void createOffer() {
        // The stub reports an error when no connection was created, where AppRTC's createOffer
        // silently does nothing.
        if (!created) {
            events.onPeerConnectionError("createOffer: no peer connection");
            return;
        }
        StringBuilder sdp = header(parameters.videoCallEnabled ? "0 1" : "0");
        media(sdp, "audio", "111 0 8 101", 0, "actpass", "a=sendrecv");
        sdp.append("a=rtpmap:111 opus/48000/2\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\n")
                .append("a=rtpmap:101 telephone-event/8000\r\n");
        if (parameters.videoCallEnabled) {
            media(sdp, "video", "96", 1, "actpass", "a=sendrecv");
            sdp.append("a=rtpmap:96 VP8/90000\r\n");
        }
        local(SessionDescription.Type.OFFER, sdp.toString(), parameters.videoCallEnabled);
    }

    /** The answer keeps the offer's streams and codecs, mirrors each direction and takes the active DTLS role. */
    public void createAnswer() {
        if (!created || remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            events.onPeerConnectionError("createAnswer: no remote offer");
            return;
        }
        String[] lines = remoteDescription.description.split("\r\n|\n");
        StringBuilder mids = new StringBuilder();
        int count = 0;
        for (String line : lines) {
            if (line.startsWith("m=")) {
                mids.append(count == 0 ? "" : " ").append(count++);
            }
        }
        StringBuilder sdp = header(mids.toString());
        int index = -1;
        boolean video = false;
        String kind = null, formats = null, setup = "active", direction = "a=sendrecv";
        List<String> codecs = new ArrayList<>();
        for (int i = 0; i <= lines.length; i++) {
            String line = i < lines.length ? lines[i].trim() : "m=";
            if (line.startsWith("m=")) {
                if (kind != null) {
                    media(sdp, kind, formats, index, setup, direction);
                    for (String codec : codecs) sdp.append(codec).append("\r\n");
                }
                if (i == lines.length) break;
                String[] f = line.substring(2).split(" ", 4);
                kind = f[0];
                formats = f.length > 3 ? f[3] : "";
                video |= kind.equals("video") && !f[1].equals("0");
                index++;
                setup = "active";
                direction = "a=sendrecv";
                codecs.clear();
            } else if (kind == null) {
                continue;
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:")) {
                codecs.add(line);
            } else if (line.equals("a=setup:active")) {
                setup = "passive";
            } else if (line.equals("a=sendonly")) {
                direction = "a=recvonly";
            } else if (line.equals("a=recvonly")) {
                direction = "a=sendonly";
            } else if (line.equals("a=inactive")) {
                direction = "a=inactive";
            }
        }
        local(SessionDescription.Type.ANSWER, sdp.toString(), video);
    }

    public void close() {
        created = false;
        boundRenderer = null;
        events.onPeerConnectionClosed();
    }

    private StringBuilder header(String bundle) {
        return new StringBuilder("v=0\r\no=- ").append(4000 + session).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
                .append("a=group:BUNDLE ").append(bundle).append("\r\na=msid-semantic: WMS ARDAMS\r\n");
    }

    private void media(StringBuilder sdp, String kind, String formats, int mid, String setup, String direction) {
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(formats).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\n")
                .append("a=ice-ufrag:u").append(session).append("x\r\na=ice-pwd:p").append(session)
                .append("0123456789abcdefghij\r\na=fingerprint:sha-256 ").append(fingerprint())
                .append("\r\na=setup:").append(setup).append("\r\na=mid:").append(mid).append("\r\n")
                .append(direction).append("\r\na=rtcp-mux\r\n");
    }

    private String fingerprint() {
        StringBuilder f = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            f.append(i == 0 ? "" : ":").append(String.format("%02X", (session * 31 + i * 7) & 0xff));
        }
        return f.toString();
    }

    /** Like the real engine: the description first, then its host candidates. */
    private void local(SessionDescription.Type type, String sdp, boolean video) {
        events.onLocalDescription(new SessionDescription(type, sdp));
        int port = 50000 + 2 * (session % 5000);
        events.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 " + HOST + " " + port + " typ host generation 0"));
        if (video) {
            events.onIceCandidate(new IceCandidate("1", 1, "candidate:2 1 udp 2122260223 " + HOST + " " + (port + 1) + " typ host generation 0"));
        }
    }
}
