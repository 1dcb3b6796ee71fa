/*
 * fromCode maps a native type code to a constant by ordinal: for example 3 gives INCOMING_MESSAGE.
 * A code below 0 or at or above the number of constants throws. Adding, removing or reordering
 * constants therefore changes how every native code is read.
 */
package events;

/**
 * Types of the events the native IM core hands out from poll. The ordinal is the native type code
 * (EventsHandleImpl.nativeGetEventType).
 */
public enum EventType {
    NONE,
    SYNC_FINISHED,
    SYNC_STOPPED,
    INCOMING_MESSAGE,
    MESSAGE_SENT,
    STATUS_CHANGED,
    IGNORED,
    SKIPPED,
    PRESENCE_CHANGED,
    FILE_DATA,
    TYPING,
    TRANSACTION_COMPLETED,
    READY,
    CHUNK_REQUEST,
    FILE_TRANSFER_FINISHED,
    NEW_FILE,
    FILE_SENT,
    FILE_CHUNK;

    public static EventType fromCode(int code) {
        if (code < 0 || code >= values().length) {
            throw new RuntimeException("EventType not found [" + code + "]");
        }
        return values()[code];
    }
}
