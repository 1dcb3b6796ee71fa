package app.call2;

import org.bralelix.libre.LibreNative;

import app.imageloader.Logger2;

public class DtmfProcessor extends TickQueue {
    /** The time between two queued tones going out. */
    static final long TONE_INTERVAL_MS = 200L;

    /**
     * TickConsumer that sends the DTMF tones over the given call
     * (using LibreNative.sendDtmf) while it is connected.
     */
    public static class NativeDtmfListener implements TickConsumer {
        private final RtuClientCall call;

        public NativeDtmfListener(RtuClientCall call) {
            this.call = call;
        }

        @Override
        public void onItem(Object item) {
            // Items that are not Characters are ignored.
            if (!(item instanceof Character)) {
                return;
            }
            char c = (Character)item;
            // A tone dequeued while the call is not connected is dropped, not resent.
            if (call.isConnected()) {
                LibreNative.sendDtmf(call.getAccount().getSipIdentity(), call
                        .getSession().getRemoteId(), c);
            }
        }
    }

    /**
     * Create an instance of this class, which can be used to schedule DTMF
     * tones.
     *
     * @param listener
     *            the listener that sends the queued tones
     */
    public DtmfProcessor(NativeDtmfListener listener) {
        super(listener, TONE_INTERVAL_MS);
    }

    private void queueChar(char c) {
        enqueue(c);
    }

    /**
     * Send the given dialString as DTMF tones, one per character.
     *
     * @param dialString the characters to send
     */
    public void sendDtmf(String dialString) {
        Logger2.e("DtmfProcessor.sendDtmf() "  + dialString);
        // Queues one tone per character in order; an empty string queues nothing.
        for (int i = 0; i < dialString.length(); ++i) {
            char c = dialString.charAt(i);
            queueChar(c);
        }
    }
}
