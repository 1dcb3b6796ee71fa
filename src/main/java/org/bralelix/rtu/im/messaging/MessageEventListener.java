package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Contact;

import java.util.Date;

/**
 * Defines message events for listener
 */
interface MessageEventListener {

    /**
     * Sync is complete
     */
    void onSync();

    /**
     * Only the contact is passed; no detail of what changed comes with it.
     */
    void onContactChanged(Contact contact);

    /**
     * Last-seen time arrives as a Date here, while MessagingServiceClient's status listener takes
     * it as a long.
     */
    void onPresenceChanged(Contact contact, boolean isOnline, java.util.Date lastSeenTs);

    /**
     * Save event created
     *
     * @param eventId       eventId
     * @param transactionId transaction
     */
    void onEventCreated(long eventId, long transactionId);

    /**
     * Event status updated
     *
     * @param eventId event's id
     * @param status  status
     */
    void onEventUpdated(long eventId, long status);

    /**
     * Remove specified transaction
     *
     * @param eventId       eventId
     * @param transactionId transaction to remove
     */
    void onEventDeleted(long eventId, long transactionId);

    /**
     * Remove event
     *
     * @param eventId event id
     */
    void onEventRemoved(long eventId);

    /**
     * Message from server
     *
     * @param eventId   event id
     * @param status    states of user during received text message
     * @param text      text of message
     * @param eventTime time of message created or received
     */
    void onMessageReceived(long eventId, long transactionId, Contact contact, int status, String text, Date eventTime, boolean deleted);

    /**
     * Write preview for job into event
     *
     * @param eventId event's id
     * @param jobId   job'id
     * @param preview preview
     */
    void onPreviewReceived(long eventId, long jobId, byte[] preview);

    /**
     * Size of event received
     *
     * @param eventId event id
     * @param size    calculated size
     */
    void onSizeUpdated(long eventId, int size);

    /**
     * Reports the job id now tied to an event; both ids are longs.
     */
    void onJobUpdated(long eventId, long jobId);

    /**
     * Reports a new file name for the given event.
     */
    void onFileNameUpdated(long eventId, String fileName);

    /**
     * File from server
     *
     * @param eventId   event's id
     * @param eventTime time of event
     * @param contact   contact id
     */
    void onFileReceived(long eventId, Date eventTime, Contact contact, int fileSize, byte[] preview);

    /**
     * Transfer has established
     * @param eventId event id
     */
    void onTransferAccepted(long eventId);

    /**
     * Status of message updated
     *
     * @param newTransactionId new status
     */
    void onTransactionUpdated(long eventId, long oldTransactionId, long newTransactionId);

    /**
     * Event in inbox read
     *
     * @param eventId event id
     */
    void onEventRead(long eventId);

    /**
     * Conversation has loaded
     */
    void onHistoryLoaded();

    /**
     * File event received
     *
     * @param eventId   event's id
     * @param eventTime time of event
     * @param contact   contact id
     */
    void onFileEvent(long eventId, Date eventTime, Contact contact, int fileSize, byte[] preview, boolean isNew);

    /**
     * Event linked
     *
     * @param eventId       event id
     * @param transactionId transaction id
     */
    void onEventLinked(long eventId, long transactionId);

    /**
     * Status of message updated
     *
     * @param eventId   event's id
     * @param contact   contact id
     * @param status    status of message
     * @param text      text of message
     * @param eventTime time of event
     */
    void onMessageUpdated(long eventId, Contact contact, int status, String text, Date eventTime, boolean isNew);

    /**
     * Called, when everything was initialized
     */
    void onReady();

    /**
     * Progress of file updated
     * @param eventId    event id
     */
    void onProgressUpdated(long eventId, int eventTime, int loadedSize);
}
