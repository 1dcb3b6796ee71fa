/*
 * Drives a messaging session over a Core. A 100 ms timer calls drainEvents, which takes the core
 * lock, polls a chain of events from core and dispatches each one by type to a handler that
 * updates state and calls the listener. It then either acts on a pending state change (login or
 * disconnect) or runs the command at the head of the queue. Most public methods just build a
 * command and add it to commandQueue under the same lock. The state moves from IDLE or NO_SYNC
 * through SYNC_AS and SYNCING to ACTIVE on startSync, and through LOGOUT and LOGGING_OUT to
 * NO_SYNC on stopSync, with the online flag deciding at each step whether to resync or stop the
 * timer.
 */
package org.bralelix.rtu.im.messaging;

import android.util.LongSparseArray;

import androidx.annotation.Keep;

import events.EventType;
import events.MessageEvent;
import app.support.BitmapUtils;
import app.imageloader.Logger2;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

class MessagingClient {

    /**
     * This client's tick timer. startSync creates it only when none exists, and stopSyncTimer
     * cancels it. (A timer shared by all instances would tick only the client that created it.)
     */
    private Timer syncTimer;

    /**
     * Receives every callback; each notifying handler checks it for null, so with no listener the
     * callbacks are dropped while state changes still happen.
     */
    private MessageEventListener listener;
    /**
     * Commands waiting to run, in order. Only the head is executed, and it stays there until a
     * matching TRANSACTION_COMPLETED, FILE_SENT or FILE_CHUNK event, or an execute result of -1,
     * removes it.
     */
    private final Queue commandQueue = new LinkedList();
    /**
     * Active uploads keyed by transfer id, added by handleFileSent and removed when the transfer
     * finishes or the session resyncs.
     */
    private final LongSparseArray uploadJobs;
    /**
     * Active downloads keyed by job id, added by handleFileChunk when the first chunk for the
     * queued download arrives.
     */
    private final LongSparseArray downloadJobs;
    private final Core core;
    /**
     * Whether the caller wants a session; written by startSync and stopSync on caller threads and
     * read by handlers on the timer thread, hence volatile.
     */
    private volatile boolean online;
    /**
     * One of the ClientState values; startSync, stopSync, handleStatePending and the sync handlers
     * move it between them.
     */
    private volatile int state;
    private String serverAddress;
    /**
     * Body of each timer tick.
     */
    private Runnable processTask = new Runnable() {
        @Override
        public void run() {
            drainEvents();
        }
    };
    /**
     * Login for the current credentials. It is executed directly, outside the queue, each time a
     * sync starts, and cleared by logout so startSync does nothing until updateCredentials sets it
     * again.
     */
    private Commands.Login login;


    /**
     * Starts IDLE and offline with empty job maps; the debug log handler registered with core
     * discards every message.
     */
    MessagingClient(Core core) {
        Logger2.debug("rtuim", "MessagingClient");
        this.core = core;
        requestState(ClientState.IDLE);
        online = false;
        uploadJobs = new LongSparseArray();
        downloadJobs = new LongSparseArray();
        core.setDebugLog(0, new Core.Log() {
            @Keep
            @Override
            public void message(int severity, String str) {
            }
        });
    }

    /**
     * MESSAGE_SENT: a failed event or one with event id 0 ends the session. Otherwise it also
     * completes the queued command whose result id matches, then reports the message to the
     * listener.
     */
    private void handleMessageSent(MessageEvent event) {
        if (!event.isSuccess() || event.getEventId() == 0L) {
            requestState(ClientState.LOGOUT);
            return;
        }
        handleTransactionCompleted(event);
        if (listener != null) {
            listener.onMessageReceived(event.getEventId(), event.getTransactionId(), event.getRemoteContact(), event.getEventStatus(), event.getMessageText(), event.getEventTime(), event.isNew());
        }
    }

    private void notifyMessageSent(long internalId, long sentId) {
        if (listener != null) {
            listener.onEventCreated(internalId, sentId);
        }
    }

    private void handleNewFile(MessageEvent event) {
        Logger2.debug("rtuim", "handleNewFile: " + event.getEventId()
                + ", size: " + event.getFileSize()
                + ", preview: " + event.getFilePreview().length
                + ", eventId: " + event.getEventId());
        if (listener != null) {
            listener.onFileEvent(event.getEventId(),
                    event.getEventTime(),
                    event.getRemoteContact(),
                    event.getFileSize(),
                    event.getFilePreview(),
                    event.isNew()
            );
        }
    }

    private void handleChunkRequest(MessageEvent event) {
        /* Server requests next file chunk. Read it from the file and send it */
        FileTransfer transfer = (FileTransfer) uploadJobs.get(event.getJobId());
        if (transfer == null) {
            return;
        }
        // On null nothing is queued and no progress is reported; the job stays registered until
        // FILE_TRANSFER_FINISHED removes it.
        Commands.NextChunk command = transfer.readNextChunk();
        if (command == null) {
            return;
        }
        // Runs inside drainEvents, which already holds the core lock, so the plain enqueue is
        // enough here.
        enqueue(command);
        if (listener != null) {
            listener.onProgressUpdated(
                    transfer.getTag(),
                    transfer.getBytesSent(),
                    transfer.getTotalSize()
            );
        }
    }

    /**
     * SYNC_STOPPED: if stopSync cleared online, the timer is cancelled and the client rests in
     * NO_SYNC; if online is still set, for example because startSync ran during a logout, the
     * state goes to SYNC_AS so the next tick logs in again.
     */
    private void handleSyncStopped() {
        requestState(ClientState.NO_SYNC);
        if (!online) {
            stopSyncTimer();
        } else {
            requestState(ClientState.SYNC_AS);
            if (listener != null) {
                listener.onSync();
            }
        }
    }

    /**
     * SYNC_FINISHED: login completed and the session becomes ACTIVE.
     */
    private void handleSyncFinished() {
        requestState(ClientState.ACTIVE);
        // Resets the head command's timestamp, which processNextCommand compares with its
        // 20-second retry limit.
        if (!commandQueue.isEmpty()) {
            ((Commands.Command) commandQueue.peek()).resetTimestamp();
        }

        // Jobs from before the sync are not resumed: each upload is queued again as a fresh
        // SendFile and each download is replaced by its discardFile command.
        requeuePendingJobs();

        // stopSync during the sync only cleared online, so the logout it asked for starts here.
        if (!online) {
            requestState(ClientState.LOGOUT);
        } else if (listener != null) {
            listener.onHistoryLoaded();
        }
    }

    /**
     * Only the head is compared, so a completion for any other command leaves the queue unchanged.
     * A failed event ends the session instead.
     */
    private void handleTransactionCompleted(MessageEvent event) {
        Logger2.debug("rtuim", "<-- TRANSACTION_COMPLETED: "
                + (event.isSuccess() ? event.getTransactionId() : "error!"));
        if (!event.isSuccess()) {
            requestState(ClientState.LOGOUT);
            return;
        }
        if (!commandQueue.isEmpty()
                && ((Commands.Command) commandQueue.peek()).getResultId()
                == event.getTransactionId()) {
            commandQueue.poll();
        }
    }

    private void handleTypingNotification(MessageEvent event) {
        if (listener != null) {
            listener.onContactChanged(event.getRemoteContact());
        }
    }

    private void enqueue(Commands.Command command) {
        commandQueue.add(command);
    }

    /**
     * Executes immediately rather than queuing, so the login goes out ahead of any queued
     * commands. With no credentials nothing is sent, yet handleStatePending still moves to
     * SYNCING.
     */
    private void sendLogin() {
        Commands.Login command = login;
        if (command == null) {
            return;
        }
        executeCommand(command);
    }

    /**
     * All state changes pass through here, so each one is logged.
     */
    private void requestState(int state) {
        Logger2.debug("rtuim", "requestState: " + state);
        this.state = state;
    }

    private void requeuePendingJobs() {
        for (int i = 0; i < uploadJobs.size(); i++) {
            submitCommand(((FileTransfer) uploadJobs.valueAt(i)).toSendFile());
        }
        // Cleared only after the loop, since removing entries during it would shift the valueAt
        // indexes.
        uploadJobs.clear();

        for (int i = 0; i < downloadJobs.size(); i++) {
            submitCommand(((DownloadSink) downloadJobs.valueAt(i)).discardFile());
        }
        downloadJobs.clear();
    }

    /**
     * Entry point for caller threads: taking the core lock that drainEvents holds keeps additions
     * from overlapping the timer thread's use of the queue.
     */
    private void submitCommand(Commands.Command command) {
        synchronized (core) {
            enqueue(command);
        }
    }

    /**
     * Runs or retries the head of the queue, at most one command per tick.
     */
    private void processNextCommand() {
        if (commandQueue.isEmpty()) {
            return;
        }
        Commands.Command command =
                (Commands.Command) commandQueue.peek();
        // run commands not executed yet, retry executed ones after 20 seconds
        if (!command.hasExecuted() ||
                System.currentTimeMillis() - command.getTimestamp() > 20000) {
            // The result id and executed flag are read before executeCommand so the callbacks
            // below can tell a first run from a retry. Example: a command executed at t=1000 ms is
            // left alone at t=15000 (14000 ms elapsed) and run again on the first tick after
            // t=21000.
            long resultId = command.getResultId();
            boolean hasExecuted = command.hasExecuted();
            long id = executeCommand(command);
            // A result of 0 is logged as an error; the command stays at the head and is considered
            // again on the next tick by the same rule.
            if (id == 0) {
                return;
            }
            // -1 drops the command without waiting for a completion event; the callbacks below
            // still run, with id -1.
            if (id == -1) {
                commandQueue.poll();
            }
            // 103 is SendMessage: a first run reports the new id through onEventCreated, and a
            // retry reports the previous and new ids through onTransactionUpdated.
            if (command.getCode() == 103) {
                Commands.SendMessage cmdSm = (Commands.SendMessage) command;
                if (!hasExecuted) {
                    notifyMessageSent(cmdSm.internalId, id);
                } else {
                    notifyMessageDelivered(cmdSm.internalId, resultId, id);
                }
            }
            // 113 is SendFile and 115 DownloadFile; as with messages, a first run and a retry are
            // reported through different callbacks.
            if (command.getCode() == 113) {
                Commands.SendFile cmdFile = (Commands.SendFile) command;
                if (!hasExecuted) {
                    notifyFileChunk(cmdFile.getTag(), cmdFile.getJobId(), cmdFile.getData());
                } else {
                    notifyUploadStarted(cmdFile.getTag(), cmdFile.getJobId());
                }
            }
            if (command.getCode() == 115) {
                Commands.DownloadFile cmdFile = (Commands.DownloadFile) command;
                if (!hasExecuted) {
                    notifyDownloadFinished(cmdFile.getTag(), cmdFile.getJobId());
                } else {
                    notifyDownloadStarted(cmdFile.getTag(), cmdFile.getJobId());
                }
            }
        }
    }

    /**
     * Cancels and forgets the timer so a later startSync creates a new one.
     */
    private void stopSyncTimer() {
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
    }

    /**
     * Acts on a state that needs work on the timer thread and returns true so that tick runs no
     * queued command. SYNC_AS sends the login and waits in SYNCING for SYNC_FINISHED; LOGOUT sends
     * a disconnect and waits in LOGGING_OUT for SYNC_STOPPED.
     */
    private boolean handleStatePending() {
        if (state == ClientState.SYNC_AS) {
            sendLogin();
            requestState(ClientState.SYNCING);
        } else if (state == ClientState.LOGOUT) {
            sendDisconnect(true);
            requestState(ClientState.LOGGING_OUT);
        } else {
            return false;
        }
        return true;
    }

    /**
     * One timer tick. Events are handled before the state check, so a state set by a handler, such
     * as LOGOUT after a failed send, is acted on in the same tick.
     */
    private void drainEvents() {
        synchronized (core) {
            handleEvents(
                    core.poll()
            );
            if (!handleStatePending()) {
                processNextCommand();
            }
        }
    }

    /**
     * With immediately set the disconnect bypasses the queue and anything waiting in it.
     */
    private void sendDisconnect(boolean immediately) {
        if (immediately) {
            executeCommand(new Commands.Disconnect());
        } else {
            enqueue(new Commands.Disconnect());
        }
    }

    /**
     * Returns the command's result from core: 0 is logged as an error, and processNextCommand also
     * treats -1 specially.
     */
    private long executeCommand(final Commands.Command command) {
        long result = command.execute(core);
        Logger2.debug("rtuim",
                "\n" + command.toString() + ", transaction: "
                        + (result != 0 ? result : "error!"));
        return result;
    }

    /**
     * PRESENCE_CHANGED: forwards contact, handle and last-seen time to the listener.
     */
    private void handleFileProgress(MessageEvent event) {
        if (listener == null) {
            return;
        }
        listener.onPresenceChanged(
                event.getRemoteContact(),
                event.handle(),
                event.getLastSeen()
        );
    }

    /**
     * Walks the event chain returned by core.poll. A NONE event ends the walk, and types with no
     * branch are passed over.
     */
    private void handleEvents(MessageEvent event) {
        while (event != null) {
            EventType type = event.getEventType();
            Logger2.debug("rtuim",
                    "<-- EVENT: " + type + " id: " + event.getEventId()
            );
            if (event.getEventType() == EventType.NONE) {
                break; // no more events
            } else if (type == EventType.SYNC_FINISHED) {
                handleSyncFinished();
            } else if (type == EventType.SYNC_STOPPED) {
                handleSyncStopped();
            } else if (type == EventType.INCOMING_MESSAGE) {
                handleIncomingMessage(event);
            } else if (type == EventType.MESSAGE_SENT) {
                handleMessageSent(event);
            } else if (type == EventType.STATUS_CHANGED) {
                handleStatusChanged(event);
            } else if (type == EventType.IGNORED) {
                handleIgnoredEvent(event);
            } else if (type == EventType.SKIPPED) {
                handleSkippedEvent(event);
            } else if (type == EventType.PRESENCE_CHANGED) {
                handleFileProgress(event);
            } else if (type == EventType.FILE_DATA) {
                handleFileData(event);
            } else if (type == EventType.TYPING) {
                handleTypingNotification(event);
            } else if (type == EventType.TRANSACTION_COMPLETED) {
                handleTransactionCompleted(event);
            } else if (type == EventType.READY) {
                notifyReady();
            } else if (type == EventType.CHUNK_REQUEST) {
                handleChunkRequest(event); // server requests next part of file
            } else if (type == EventType.FILE_TRANSFER_FINISHED) {
                handleFileTransferFinished(event);
            } else if (type == EventType.NEW_FILE) {
                handleNewFile(event); // incoming file
            } else if (type == EventType.FILE_SENT) {
                handleFileSent(event);
            } else if (type == EventType.FILE_CHUNK) {
                handleFileChunk(event); // incoming file data
            }
            MessageEvent old = event;
            event = event.next();
            old.deallocate();
        }
    }


    ////////////////////////////// handling events //////////////////////////////

    private void handleFileData(MessageEvent event) {
        // FILE_DATA: passes the deleted event id to onTransferAccepted.
        if (listener == null) {
            return;
        }
        listener.onTransferAccepted(event.getDeletedEventId());
    }

    /**
     * FILE_CHUNK: incoming download data.
     */
    private void handleFileChunk(MessageEvent event) {
        long jobId = event.getJobId();
        Logger2.debug("rtuim", "handleFileChunk: " + jobId);
        // a download command at the head of the queue starts a new download job
        Commands.Command command = (Commands.Command) commandQueue.peek();
        if (command != null && command.getCode() == 115) {
            Commands.DownloadFile cmd = (Commands.DownloadFile) command;
            // Only the first chunk of a job finds its DownloadFile at the head. The sink is
            // created with the current server address and the command leaves the queue, so later
            // chunks go straight to the stored sink.
            if (cmd.getJobId() == jobId) {
                DownloadSink sink = cmd.createRecord(getServerAddress());
                downloadJobs.put(jobId, sink);
                commandQueue.poll();
            }
        }
        DownloadSink record = (DownloadSink) downloadJobs.get(jobId);
        // Chunks for a job with no sink and no matching head command are dropped.
        if (record == null) {
            return;
        }
        record.write(
                event.getFileChunk()
        );
        if (listener != null) {
            listener.onSizeUpdated(
                    record.getTag(),
                    record.getBytesWritten()
            );
        }
    }

    private void notifyDownloadStarted(long tag, long jobId) {
        if (listener == null) {
            return;
        }
        listener.onJobUpdated(tag, jobId);
    }

    private void notifyUploadStarted(long tag, long jobId) {
        if (listener == null) {
            return;
        }
        listener.onEventLinked(tag, jobId);
    }

    /**
     * FILE_SENT: a new event confirms the upload at the head of the queue; an event that is not
     * new is reported as a received file.
     */
    private void handleFileSent(MessageEvent event) {
        Logger2.debug("rtuim", "<-- FILE_SENT: " + event.getEventId()
                + ", isNew: " + event.isNew()
                + ", " + (event.getFilePreview() != null ? event.getFilePreview().length : 0));
        if (event.isNew()) {
            Commands.Command command =
                    (Commands.Command) commandQueue.peek();
            if (command != null && command.getCode() == 113) {
                Commands.SendFile cmd = (Commands.SendFile) command;
                if (cmd.getJobId() == event.getJobId()) {
                    FileTransfer transfer = cmd.toRecord();
                    // From here the job is tracked by transfer id and the SendFile leaves the
                    // queue; CHUNK_REQUEST events then feed the upload.
                    uploadJobs.append(transfer.getTransferId(), transfer);
                    commandQueue.poll();
                    if (listener != null) {
                        listener.onEventDeleted(
                                transfer.getTag(),
                                event.getEventId()
                        );
                    }
                }
            }
        } else {
            if (listener == null) {
                return;
            }
            listener.onFileReceived(event.getEventId(),
                    event.getEventTime(),
                    event.getRemoteContact(),
                    event.getFileSize(),
                    event.getFilePreview()
            );
        }
    }

    /**
     * FILE_TRANSFER_FINISHED: the job id is looked up in both maps. On failure an upload is queued
     * again as a new SendFile and a download is replaced by its discard command; either way the
     * record is closed and removed.
     */
    private void handleFileTransferFinished(MessageEvent event) {
        long jobId = event.getJobId();

        Logger2.debug("rtuim", "handleFileTransferFinished: jobId: " + event.getJobId()
                + ", isSuccess: " + event.isSuccess());

        FileTransfer sendRecord = (FileTransfer) uploadJobs.get(jobId);
        if (sendRecord != null) {
            if (event.isSuccess()) {
                if (listener != null) {
                    listener.onEventRemoved(sendRecord.getTag());
                }
            } else {
                submitCommand(sendRecord.toSendFile());
            }
            sendRecord.close();
            uploadJobs.remove(jobId);
        }
        DownloadSink dlRecord = (DownloadSink) downloadJobs.get(jobId);
        if (dlRecord != null) {
            if (event.isSuccess()) {
                if (listener != null) {
                    listener.onFileNameUpdated(
                            dlRecord.getTag(),
                            dlRecord.getPath()
                    );
                }
            } else {
                submitCommand(dlRecord.discardFile());
            }
            dlRecord.close();
            downloadJobs.remove(jobId);
        }
    }

    private void notifyDownloadFinished(long tag, long eventId) {
        if (listener == null) {
            return;
        }
        listener.onEventUpdated(tag, eventId);
    }

    private void notifyFileChunk(long tag, long fileName, byte[] chunk) {
        if (listener == null) {
            return;
        }
        listener.onPreviewReceived(
                tag,
                fileName,
                chunk
        );
    }

    private void notifyReady() {
        if (listener == null) {
            return;
        }
        listener.onReady();
    }

    private void handleIgnoredEvent(MessageEvent msgEvent) {
    }

    private void handleSkippedEvent(MessageEvent msgEvent) {
    }

    private void handleIncomingMessage(MessageEvent event) {
        if (event.getMessageText() == null) {
            return; // no text
        }
        if (listener == null) {
            return;
        }
        listener.onMessageUpdated(
                event.getEventId(),
                event.getRemoteContact(),
                event.getEventStatus(),
                event.getMessageText(),
                event.getEventTime(),
                event.isNew()
        );
    }

    private void handleStatusChanged(MessageEvent event) {
        if (listener == null) {
            return;
        }
        listener.onEventRead(
                event.getEventIdMarkedAsRead()
        );
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    private void notifyMessageDelivered(long internalId, long id, long transaction) {
        if (listener == null) {
            return;
        }
        listener.onTransactionUpdated(
                internalId,
                id,
                transaction
        );
    }

    //region public messaging
    public boolean hasFileTransferTasks() {
        // True while any upload or download is registered, which lasts until
        // FILE_TRANSFER_FINISHED or the next sync.
        Logger2.debug("rtuim", "hasFileTransferTasks(): " +
                +downloadJobs.size() + ", " + uploadJobs.size());
        return downloadJobs.size() != 0 || uploadJobs.size() != 0;
    }

    public void loadHistoryByDialog(Date dateStart, Date dateEnd) {
        submitCommand(new Commands.LoadHistoryByDialog(dateStart, dateEnd));
    }

    public void loadHistoryByContact(Contact contact, Date dateStart, Date dateEnd) {
        submitCommand(new Commands.LoadHistoryByContact(contact, dateStart, dateEnd));
    }

    /**
     * Adds a light history load unless one for an equal contact is already queued, so repeated
     * requests before it runs collapse into one.
     */
    public void loadHistoryLight(Contact contact) {
        synchronized (core) {
            for (Commands.Command command : (Queue<Commands.Command>) commandQueue) {
                if (command.getCode() == 112) {
                    Commands.LoadHistoryLight cmd = (Commands.LoadHistoryLight) command;
                    if (cmd.getContact().equals(contact)) {
                        return;
                    }
                }
            }
        }
        submitCommand(new Commands.LoadHistoryLight(contact));
    }

    /**
     * Forgets the queued commands and the login, and ends the session.
     */
    public void reset() {
        synchronized (core) {
            commandQueue.clear();
        }
        logout();
    }

    /**
     * Clearing the login first means a later startSync marks the client online but does not sync
     * until updateCredentials supplies a login.
     */
    public void logout() {
        login = null;
        stopSync();
    }

    public void markAsRead(long eventTag, Contact contact) {
        submitCommand(new Commands.MarkAsRead(eventTag, contact));
    }

    public void requestStatus(Contact contact) {
        submitCommand(new Commands.RequestStatus(contact));
    }

    /**
     * Restarts the session when online. Example from ACTIVE: stopSync sets LOGOUT, startSync sets
     * online but returns on LOGOUT, the next tick disconnects, and when SYNC_STOPPED arrives
     * handleSyncStopped sees online and logs in again.
     */
    void updateSyncState() {
        if (online) {
            stopSync();
            startSync();
        } else {
            stopSync();
        }
    }

    public void sendFile(final long fileId, Contact sender, String url) {
        Commands.SendFile command = new Commands.SendFile(sender, url);
        // A file that cannot be read as an image is not sent.
        if (command.isPrepared()) {
            submitCommand(command.setTag(fileId));
        }
    }

    public void sendMessage(final long fileId, Contact sender, String text) {
        long size = BitmapUtils.truncatedByteSize(text);
        submitCommand(new Commands.SendMessage(fileId, sender, text, size));
    }

    public void sendTyping(Contact contact) {
        submitCommand(new Commands.SendTyping(contact));
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setListener(MessageEventListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the client online before any check, so even after an early return a later
     * handleSyncStopped or handleSyncFinished sees it. It proceeds only from IDLE or NO_SYNC with
     * credentials set, creating the timer if needed and leaving the login to the next tick.
     */
    void startSync() {
        synchronized (this) {
            online = true;
            if (login == null) {
                return;
            }
            if (state == ClientState.SYNCING ||
                    state == ClientState.SYNC_AS ||
                    state == ClientState.LOGOUT ||
                    state == ClientState.LOGGING_OUT ||
                    state == ClientState.ACTIVE) {
                return;
            }
            if (syncTimer == null) {
                syncTimer = new Timer();
                // The first tick runs at once, then one every 100 ms on the timer's own thread.
                syncTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        processTask.run();
                    }
                }, 0, 100);
            }
            requestState(ClientState.SYNC_AS);
        }
    }

    /**
     * Clears online. In a state already in motion, or NO_SYNC, that flag alone is picked up by the
     * next sync handler. From IDLE the timer just stops; the only remaining state, ACTIVE,
     * requests a logout for the next tick.
     */
    void stopSync() {
        synchronized (this) {
            online = false;
            if (state == ClientState.LOGOUT ||
                    state == ClientState.SYNC_AS ||
                    state == ClientState.SYNCING ||
                    state == ClientState.LOGGING_OUT ||
                    state == ClientState.NO_SYNC) {
                return;
            }
            if (state == ClientState.IDLE) {
                stopSyncTimer();
            } else {
                requestState(ClientState.LOGOUT);
            }
        }
    }

    /**
     * Delete the history of a user contact
     *
     * @param contact contact
     */
    public void deleteContactHistory(Contact contact) {
        // Only user contacts have their history deleted; other types are ignored without a
        // callback.
        if (contact.getContactType() == Contact.ContactType.user) {
            submitCommand(new Commands.DeleteContactHistory(contact));
        }
    }

    /**
     * Set server connection parameters
     *
     * @return false if the parameters are unchanged
     */
    public boolean updateCredentials(String userName, int senderTerminal, String serverAddress, long serverId, String server, int port) {
        // When matches reports the new login equal to the current one, the current one is kept. A
        // changed login is sent on the next sync, not applied to the running session.
        Commands.Login newLogin = new Commands.Login(userName, senderTerminal, serverAddress, serverId, server, port);
        Logger2.debug("rtuim", "updateCredentials in " + this + " from " + login + " to: " + newLogin);
        if (newLogin.matches(login)) {
            return false;
        }
        login = newLogin;
        return true;
    }

    /**
     * Delete event by its tag
     */
    public void deleteEvent(long tag) {
        submitCommand(new Commands.DeleteEvent(tag));
    }

    public void downloadFile(long tag, long fileId, int fileSize) {
        // handleFileChunk passes the server address to the download sink, so without one the
        // request is dropped.
        if (getServerAddress() == null) {
            return;
        }
        submitCommand(new Commands.DownloadFile(fileId, fileSize).setTag(tag));
    }

    public String getServerAddress() {
        return serverAddress;
    }

    //endregion
}

/**
 * States of MessagingClient; only their distinctness matters, as they are compared with ==.
 */
final class ClientState {
    static final int IDLE = 100;
    static final int NO_SYNC = 101;
    static final int LOGOUT = 102;
    static final int LOGGING_OUT = 103;
    static final int SYNC_AS = 104;
    static final int SYNCING = 105;
    static final int ACTIVE = 106;
}
