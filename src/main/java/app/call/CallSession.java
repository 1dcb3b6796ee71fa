/*
 * Runs one WebRTC call on top of PeerConnectionClient and acts as its event listener. startCall
 * builds the client, picks a camera, creates the peer connection and wires the video sinks and
 * renderers. Local ICE candidates are sorted into audio and video lists; when the local
 * description arrives it is held on the main handler until an audio candidate exists, then
 * rewritten with the candidates inlined and handed to CallEvents. A remote answer is stripped of
 * its candidate lines, which are added to the client before the answer is applied. startCall must
 * run first, since every control method uses peerClient, which only it creates and which
 * disposeCall sets back to null.
 */
package app.call;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.SignalingParameters;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * WebRTC call session: builds the local SDP, prepares the remote SDP and manages the renderers.
 */
public class CallSession implements PeerConnectionClient.PeerConnectionEvents {

    // Local preview
    private SurfaceViewRenderer localRenderer;
    // Remote video
    private SurfaceViewRenderer remoteRenderer;

    private final Context appContext;
    private final CallEvents events;
    /**
     * Built on the main looper in the constructor; carries the delayed local SDP retries, and
     * disposeCall drops anything still queued on it.
     */
    private final Handler handler;

    // ---- WebRTC ----
    private PeerConnectionClient peerClient;
    /**
     * Built once on first use by getOrCreateParams and then reused for every later call.
     */
    private SignalingParameters connectionParams;

    /**
     * Raw lists of IceCandidate filled by onIceCandidate and cleared at each startCall; the first
     * audio entry also supplies the address written into c= and a=rtcp: lines.
     */
    private final LinkedList audioCandidates = new LinkedList();
    private final LinkedList videoCandidates = new LinkedList();

    /**
     * Proxies whose targets swapSinks changes; remoteSink goes to createPeerConnection for video
     * calls, and disposeCall clears both targets.
     */
    private final ProxyVideoSink localSink = new ProxyVideoSink();
    private final ProxyVideoSink remoteSink = new ProxyVideoSink();

    // ---- Call flags ----
    private boolean videoCall;
    private boolean tracing = false;

    public CallSession(Context context, CallEvents events) {
        this.appContext = context;
        this.events = events;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Creates a capturer from the first usable device, trying first the devices
     * accepted by the enumerator's check, then the others.
     */
    private VideoCapturer createCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First pass - devices accepted by the check
        for (String name : deviceNames) {
            // The first pass tries only front-facing devices; a null capturer just moves on to the
            // next name.
            if (enumerator.isFrontFacing(name)) {
                VideoCapturer capturer = enumerator.createCapturer(name, null);
                if (capturer != null) {
                    return capturer;
                }
            }
        }

        // Second pass - remaining devices
        for (String name : deviceNames) {
            if (!enumerator.isFrontFacing(name)) {
                VideoCapturer capturer = enumerator.createCapturer(name, null);
                if (capturer != null) {
                    return capturer;
                }
            }
        }

        // Reached when no device gives a capturer, including an empty device list; the null is
        // passed on unchanged to createPeerConnection.
        return null;
    }

    /**
     * Returns cached connection parameters or builds default STUN-based ones.
     */
    private SignalingParameters getOrCreateParams() {
        if (connectionParams == null) {
            connectionParams = defaultConnectionParams();
        }
        return connectionParams;
    }

    private static String[] splitWhitespace(String sdpLine) {
        // Runs of spaces or tabs count as one separator, so "candidate:f 1 udp p ADDR PORT typ
        // host" gives ADDR at index 4 and PORT at index 5.
        return sdpLine.split("\\s+");
    }

    /**
     * Needs peerClient to exist, because it reads its render context, and a non-null
     * remoteRenderer; both callers check this first, while the local renderer is optional.
     */
    private void setupRenderers() {
        if (localRenderer != null) {
            localRenderer.init(peerClient.getRenderContext(), null);
            // Puts the local preview surface above the remote one.
            localRenderer.setZOrderMediaOverlay(true);
            localRenderer.setEnableHardwareScaler(true);
        }

        remoteRenderer.init(peerClient.getRenderContext(), null);
        remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteRenderer.setEnableHardwareScaler(false);

        // With a local view, swapSinks(false) sends remote frames to the local view and local
        // frames to the remote view; without one, swapSinks(true) sends remote frames to
        // remoteRenderer.
        if (localRenderer != null) {
            swapSinks(false);
            peerClient.bindVideo(remoteRenderer);
        } else {
            swapSinks(true);
        }
    }

    /**
     * Builds default connection parameters using a public STUN server.
     */
    private static SignalingParameters defaultConnectionParams() {
        final List<PeerConnection.IceServer> iceServers = new LinkedList<>();

        // A single STUN entry with empty credentials and the secure TLS certificate policy.
        iceServers.add(PeerConnection.IceServer.builder("stun:" + "stun.l.google.com" + ":" + "19302")
                .setUsername("")
                .setPassword("")
                .setHostname("")
                .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                .createIceServer());

        return new SignalingParameters(
                iceServers,
                true,
                "100500",
                "wss://apprtc-ws.webrtc.org:443/ws",
                "https://apprtc-ws.webrtc.org:443",
                null,
                null);
    }

    private void retryLocalSdp(SessionDescription description) {
        // Re-enters processLocalSdp, which posts this again every 100 ms for as long as no audio
        // candidate has arrived.
        processLocalSdp(description);
    }

    /**
     * Extracts the address and port (fields 4 and 5) of a candidate line.
     */
    private static Pair parseCandidateAddress(IceCandidate audioCandidate) {
        String[] candidateFields = splitWhitespace(audioCandidate.sdp);
        // A line with fewer than six fields gives null; buildLocalSdp then writes an empty address
        // and port.
        if (candidateFields.length < 6) {
            return null;
        }
        return new Pair<>(candidateFields[4], candidateFields[5]);
    }

    /**
     * Assembles the local SDP: adds the candidates and replaces the address in c= and a=rtcp: lines.
     */
    private static String buildLocalSdp(SessionDescription description,
                                                    List audioCandidateList,
                                                    List videoCandidateList) {
        // This default is used only when the audio list is empty; otherwise the first audio
        // candidate supplies the address and port, or null if its line is too short.
        Pair localIp = new Pair<>("127.0.0.1", "10689");
        if (!audioCandidateList.isEmpty()) {
            localIp = parseCandidateAddress((IceCandidate) audioCandidateList.get(0));
        }

        String sdp = description.description;
        // Splits only on CRLF, then trims each line and ends it with CRLF again.
        String[] sdpLines = sdp.split("\\r\\n");

        StringBuilder builder = new StringBuilder();
        for (String sdpLine : sdpLines) {
            String modifiedLine = sdpLine.trim();
            // All audio candidates are written just before each m=video or m=application line, so
            // they close the section that comes before it.
            if (modifiedLine.startsWith("m=video") || modifiedLine.startsWith("m=application")) {
                for (Object audioCandidateObj : audioCandidateList) {
                    IceCandidate audioCandidate = (IceCandidate) audioCandidateObj;
                    builder.append("a=").append(audioCandidate.sdp).append("\r\n");
                }
            }

            // Replaces any line holding c=IN IP4 as a whole; with ADDR and PORT from the first
            // audio candidate, lines become "c=IN IP4 ADDR" and "a=rtcp:PORT IN IP4 ADDR".
            if (modifiedLine.contains("c=IN IP4")) {
                modifiedLine = "c=IN IP4 " + (localIp != null ? localIp.first : "");
            }

            if (modifiedLine.contains("a=rtcp:")) {
                modifiedLine = "a=rtcp:" + (localIp != null ? localIp.second : "") + " IN IP4 " + (localIp != null ? localIp.first : "");
            }

            builder.append(modifiedLine).append("\r\n");
        }
        // Video candidates go after the last line when a list is given; with a null list the audio
        // candidates are appended there again instead.
        if (videoCandidateList != null) {
            for (Object videoCandidateObj : videoCandidateList) {
                IceCandidate videoCandidate = (IceCandidate) videoCandidateObj;
                builder.append("a=").append(videoCandidate.sdp).append("\r\n");
            }
        }
        if (videoCandidateList == null) {
            for (Object audioCandidateObj : audioCandidateList) {
                IceCandidate audioCandidate = (IceCandidate) audioCandidateObj;
                builder.append("a=").append(audioCandidate.sdp).append("\r\n");
            }
        }

        String result = builder.toString();
        // Removes any NUL characters from the finished text.
        result = result.replace("\0", "");
        Log.d("webrtc_client", "Prepare sdp local =" + result);
        return result;
    }

    /**
     * Converts the remote SDP: candidate lines become ICE candidates, acap/tcap lines are unwrapped,
     * sha-1 and crypto lines are dropped and bundle attributes are added around the audio section.
     */
    private static Pair prepareRemoteSdp(String remoteSdp) {
        LinkedList candidateList = new LinkedList<IceCandidate>();
        StringBuilder strBuilder = new StringBuilder();
        String[] lines = remoteSdp.split("\\r\\n");
        // Once the first m=video line is seen this stays true, so every later candidate is tagged
        // mid "video" with index 1 and every earlier one "audio" with index 0.
        boolean isVideo = false;
        for (String line : lines) {
            // Created fresh for each line; it only gets a=mid:audio on the m=audio line, which is
            // then written right after that line.
            List vp8Msid = new LinkedList();

            if (line.startsWith("m=video")) {
                isVideo = true;
            }

            if (line.startsWith("m=audio")) {
                // These three session attributes go just before the m=audio line, so they end the
                // session-level block.
                strBuilder.append("a=group:BUNDLE audio\r\n");
                strBuilder.append("a=extmap-allow-mixed\r\n");
                strBuilder.append("a=msid-semantic: WMS ARDAMS\r\n");
                vp8Msid.add("a=mid:audio");
            }

            if (line.startsWith("a=acap")) {
                // Removes a single-digit capability prefix, so "a=tcap:1 RTP/SAVPF" becomes
                // "a=RTP/SAVPF".
                line = line.replaceFirst("a=acap:[0-9] ", "a=");
            }
            if (line.startsWith("a=tcap")) {
                line = line.replaceFirst("a=tcap:[0-9] ", "a=");
            }
            if (line.startsWith("a=candidate")) {
                // The "a=" prefix is dropped because the IceCandidate text is kept without it;
                // candidate lines are then left out of the returned SDP.
                line = line.replace("a=candidate", "candidate");

                IceCandidate remoteCandidate = new IceCandidate(isVideo ? "video" : "audio", isVideo ? 1 : 0, line);
                candidateList.add(remoteCandidate);
                Log.d("webrtc_client", "webrtc addIceCandidate: [" + remoteCandidate.sdpMLineIndex + "]: " + line);
            } else if (line.contains("sha-1") || line.contains("crypto")) {
                // sha-1 and crypto lines are dropped
            } else {
                // Lines containing sha-1 or crypto anywhere, including those unwrapped from acap,
                // never reach this append.
                strBuilder.append(line);
                strBuilder.append("\r\n");
                if (!vp8Msid.isEmpty()) {
                    for (Object msidLine : vp8Msid) {
                        strBuilder.append((String) msidLine);
                        strBuilder.append("\r\n");
                    }
                }
            }
        }
        remoteSdp = strBuilder.toString();
        Log.d("webrtc_client", "Prepare sdp remote =" + remoteSdp);
        // first is the rewritten SDP text, second the list of IceCandidate pulled out of it.
        return new Pair<>(remoteSdp, candidateList);
    }

    private void processLocalSdp(SessionDescription description) {
        Log.d("webrtc_client", "processLocalSdp");
        // Waits because buildLocalSdp takes its connection address from the first audio candidate.
        if (audioCandidates.isEmpty()) {
            handler.postDelayed(() -> retryLocalSdp(description), 100);
            return;
        }

        List sdpCandidateList;
        // Video candidates are used only for a video call that already has some; otherwise null
        // makes buildLocalSdp append the audio candidates at the end instead.
        if (videoCall && !videoCandidates.isEmpty()) {
            sdpCandidateList = videoCandidates;
        } else {
            sdpCandidateList = null;
        }

        String sdp = buildLocalSdp(description, audioCandidates, sdpCandidateList);
        if (events != null) {
            events.onLocalDescription(sdp);
        }
    }

    /**
     * Routes the proxy sinks to the renderers.
     */
    private void swapSinks(boolean focusLocal) {
        // Does nothing for audio calls; mirroring is turned off on both views.
        if (videoCall) {
            remoteSink.setTarget(focusLocal ? remoteRenderer : localRenderer);
            localSink.setTarget(focusLocal ? localRenderer : remoteRenderer);
            remoteRenderer.setMirror(false);
            if (localRenderer != null) {
                localRenderer.setMirror(false);
            }
        }
    }

    /**
     * Switches the camera.
     */
    public void switchCamera() {
        // Uses peerClient, which exists only between startCall and disposeCall.
        peerClient.switchCamera();
    }

    @Override
    public void onConnected() {
        Log.d("webrtc_client", "webrtc onConnected");
    }

    @Override
    public void onIceConnected() {
        Log.d("webrtc_client", "webrtc onIceConnected");
    }

    @Override
    public void onLocalDescription(SessionDescription description) {
        processLocalSdp(description);
    }

    @Override
    public void onDisconnected() {
        disposeCall();
    }

    @Override
    public void onIceDisconnected() {
        Log.d("webrtc_client", "webrtc onIceDisconnected");
    }

    @Override
    public void onPeerConnectionError(String description) {
        Log.d("webrtc_client", "webrtc onPeerConnectionError: " + description);
        // Forwards the client's error text to CallEvents.
        events.onError(description);
    }

    @Override
    public void onPeerConnectionClosed() {
        Log.d("webrtc_client", "webrtc onPeerConnectionClosed");
    }

    public void bindSurfaces(SurfaceViewRenderer local, SurfaceViewRenderer remote) {
        Log.d("webrtc_client", "webrtc bindSurfaces");
        // Kept so that a later startCall uses them; if the video call is already running they are
        // set up at once.
        this.localRenderer = local;
        this.remoteRenderer = remote;
        // Views bound after the call started (the video screen replacing the outgoing one) get
        // the renderers set up at once.
        if (peerClient != null && videoCall && remote != null) {
            setupRenderers();
        }
    }

    public void disposeCall() {
        // After the first run peerClient is null, so calling this again does nothing.
        if (peerClient != null) {
            if (videoCall) {
                // For video, the views are released and the sinks detached before the client
                // closes.
                releaseSurfaces();
                peerClient.stopVideoSource();
                localSink.setTarget(null);
                remoteSink.setTarget(null);
            }
            peerClient.close();
            peerClient = null;
            // Drops queued retryLocalSdp posts so no local SDP is built after the client closes.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setLocalVideoEnabled(boolean enabled) {
        peerClient.switchLocalVideo(enabled);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.d("webrtc_client", "webrtc onIceCandidate: [" + iceCandidate.sdpMLineIndex + "]: " + iceCandidate);

        if (iceCandidate.sdp.contains("127.0.0.1") || iceCandidate.sdp.contains("::1")) {
            return;
        }

        // Sorted by mid name, or by a numeric mid that matches its index: mid "1" with index 1 is
        // video, mid "0" with index 0 is audio, and mid "1" with index 0 goes to neither list.
        if (iceCandidate.sdpMid.equalsIgnoreCase("video") ||
                ((iceCandidate.sdpMid.equalsIgnoreCase("1") && iceCandidate.sdpMLineIndex == 1))) {
            videoCandidates.add(iceCandidate);
        } else if (iceCandidate.sdpMid.equalsIgnoreCase("audio") ||
                ((iceCandidate.sdpMid.equalsIgnoreCase("0") && iceCandidate.sdpMLineIndex == 0))) {
            audioCandidates.add(iceCandidate);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        for (IceCandidate candidate : iceCandidates) {
            Log.d("webrtc_client", "webrtc onIceCandidatesRemoved: " + candidate);
        }
    }

    /**
     * On Pixel 3a and SM-A510F the encoder setup is adjusted and the hardware codec flag is cleared.
     */
    public void startCall(boolean isVideo, boolean tracing) {
        // Cleared so candidates from an earlier call never reach this call's SDP.
        videoCandidates.clear();
        audioCandidates.clear();
        videoCall = isVideo;
        this.tracing = tracing;

        boolean hasSpecificDevices = false;
        String model = Build.MODEL;
        // On the two listed models the VP8 hardware codec is disabled and the hardware flag passed
        // below as !hasSpecificDevices becomes false.
        if (model.equals("Pixel 3a") || model.equals("SM-A510F")) {
            hasSpecificDevices = true;
            MediaCodecVideoEncoder.disableVp8HwCodec();
        }

        int videoWidth = 720;
        int videoHeight = 1280;
        // Passed by position; video is on and the codec name is VP8 only for a video call, and
        // audio uses OPUS.
        PeerConnectionClient.PeerConnectionParameters parameters = new PeerConnectionClient.PeerConnectionParameters(
                videoCall,
                false,
                this.tracing,
                videoWidth,
                videoHeight,
                0,
                0,
                videoCall ? "VP8" : "",
                !hasSpecificDevices,
                true,
                48,
                "OPUS",
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                true,
                null);

        // A new EGL context for each call; setupRenderers gets it back through getRenderContext.
        EglBase renderContext = EglBase.create();
        peerClient = new PeerConnectionClient(appContext.getApplicationContext(), renderContext, parameters, this);
        peerClient.createPeerConnectionFactory(new PeerConnectionFactory.Options());

        CameraEnumerator capturerFactory = new Camera2Enumerator(appContext);

        // The sink and renderer are passed only for video calls; the capturer may be null if no
        // camera opened.
        peerClient.createPeerConnection(videoCall ? remoteSink : null, videoCall ? remoteRenderer : null,
                createCapturer(capturerFactory), getOrCreateParams());

        if (videoCall && remoteRenderer != null) {
            // Runs after createPeerConnection because it reads peerClient's render context;
            // without views bound yet, bindSurfaces sets them up when they come.
            setupRenderers();
        }
    }

    public void releaseSurfaces() {
        Log.d("webrtc_client", "releaseSurfaces");
        if (localRenderer != null) {
            localRenderer.release();
        }
        if (remoteRenderer != null) {
            remoteRenderer.release();
        }
    }

    public void setAnswerRemoteSdp(String sdp) {
        // Candidate lines are pulled out first and added to the client before the remaining SDP is
        // applied as the answer.
        Pair preparedSdp = prepareRemoteSdp(sdp);
        Log.d("webrtc_client", "setAnswerRemoteSdp: " + preparedSdp.first);
        for (IceCandidate candidate : (List<IceCandidate>)preparedSdp.second) {
            peerClient.addRemoteIceCandidate(candidate);
        }
        SessionDescription remoteDescription = new SessionDescription(SessionDescription.Type.ANSWER, (String) preparedSdp.first);
        peerClient.setRemoteDescription(remoteDescription);
    }

    public void handleRemoteOffer(String sdp, boolean isVideo) {
        // The offer is applied as received, without prepareRemoteSdp, and the answer is requested
        // at once; its local description comes back through onLocalDescription.
        SessionDescription remoteDescription = new SessionDescription(SessionDescription.Type.OFFER, sdp);
        peerClient.setRemoteDescription(remoteDescription);
        peerClient.createAnswer();
        this.videoCall = isVideo;
    }

    public void createOffer() {
        // The offer's local description comes back through onLocalDescription and then
        // processLocalSdp.
        peerClient.createOffer();
    }
}
