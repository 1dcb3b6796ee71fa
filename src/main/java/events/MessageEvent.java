/*
 * Exposes one polled native event at a time; a caller walks the chain by calling next until it
 * returns null. Which getters carry meaning depends on getEventType, as EventSync reads
 * getEventIdMarkedAsRead for status events and getRemoteContact for typing and presence.
 */
package events;

import java.util.Date;

import org.bralelix.rtu.im.core.Contact;

/**
 * One event of the chain that Core.poll returns; next() gives the following one (null at the end)
 * and deallocate() releases this one's native data.
 */
public interface MessageEvent {
    void deallocate();

    /** The presence flag: true when the contact is online. */
    boolean handle();

    MessageEvent next();

    long getTransactionId();

    boolean isSuccess();

    String getMessageText();

    long getJobId();

    byte[] getFilePreview();

    int getFileSize();

    Date getEventTime();

    Contact getRemoteContact();

    long getEventIdMarkedAsRead();

    long getEventId();

    boolean isNew();

    EventType getEventType();

    long getDeletedEventId();

    Date getLastSeen();

    int getEventStatus();

    byte[] getFileChunk();
}
