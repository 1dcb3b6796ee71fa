package app.call;

/**
 * Minimal call session event callback contract.
 */
public interface CallEvents {

    /**
     * Callback fired with the prepared local SDP.
     */
    void onLocalDescription(String sdpDescription);

    /**
     * Callback fired when a peer connection error happens.
     */
    void onError(String errorMessage);
}
