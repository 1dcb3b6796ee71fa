/*
 * Runs a background messaging service that sits between local peer processes and a
 * MessagingClient. Peers send numbered commands (1001–1020) through a Communicator, and
 * handleMessage sends each one to a handler that reads Bundle extras, updates local records
 * through MessageRecords and calls the client. The client's event callbacks post their work to a
 * Handler, so record updates and peer broadcasts (codes 2001–2005) run on that handler's thread. A
 * shared preference holds the newest incoming message time, which sets the history window reloaded
 * on going online, and a static map keeps each contact's last presence.
 */
package org.bralelix.rtu.im.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.core.util.Pair;

import app.support.BundleBuilder;
import app.support.Logger2;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.bralelix.rtu.im.communicator.Communicator;
import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.CoreFactory;
import org.bralelix.rtu.im.db.UserAccount;

public class MessagingService extends Service implements Communicator.MessageHandler, MessageEventListener {
    private final MessagingServiceClient contextProvider;
    /**
     * Ids of peers connected through the Communicator. onNewConnection adds to it,
     * onLostConnection removes from it, and broadcast sends to every entry. It is a raw list, so
     * the String cast in broadcast relies on only ids being added.
     */
    private LinkedList connectedPeers;
    private Communicator communicator;
    private MessagingClient client;
    /**
     * Static, so cached presence outlives a single service instance within the process. Lookups
     * use Contact's equals and hashCode, and each value is a Pair of (Boolean isOnline, Date
     * lastSeen).
     */
    private static final Map statusCache = new HashMap();
    private Handler handler;
    /**
     * Runnable that re-runs handleStopPolling. It is posted with a delay while file transfers are
     * running and cancelled by handleStartPolling.
     */
    private Runnable pollTask;

    /**
     * Android creates services through this public no-arg constructor; contextProvider stays null,
     * so getContext falls back to the service itself.
     */
    @Keep
    public MessagingService() {
        contextProvider = null;
    }

    /**
     * Lets a caller supply the Context used for records and preferences in place of the service's
     * own.
     */
    public MessagingService(MessagingServiceClient contextProvider) {
        this.contextProvider = contextProvider;
    }


    private void notifyContactStatus(Contact contact, boolean isOnline, Date lastSeen) {
        // Code 2003 sends every connected peer the contact id, type code, online flag and
        // last-seen time in epoch milliseconds.
        broadcast(2003,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .withBoolean("extra_is_online", isOnline)
                        .withLong("extra_last_seen", lastSeen.getTime())
                        .getBundle());
    }

    private void onIncomingFile(long eventId, Date ts, Contact contact, int eventType, byte[] buffer, boolean allowDuplication) {
        MessageRecords.insertIncomingFile(getContext(), eventId, ts, contact, eventType, buffer, allowDuplication);
    }

    private void onIncomingBinary(long eventId, Date ts, Contact contact, int eventType, byte[] buffer) {
        MessageRecords.insertOutgoingFile(getContext(), eventId, ts, contact, eventType, buffer);
    }

    private void notifyDeliveryReceipt(long eventId, long jobId) {
        MessageRecords.markJobFinished(getContext(), eventId, jobId);
    }

    private void onStatusChanged(long eventId, int status, int bytesLoaded) {
        MessageRecords.updateFileProgress(getContext(), eventId, status, bytesLoaded);
    }

    private void onFileChunk(long eventId, long jobId, byte[] buffer) {
        MessageRecords.setJobPreview(getContext(), eventId, jobId, buffer);
    }

    private void notifyEventDelivered(long eventId, long jobId) {
        MessageRecords.markJobDone(getContext(), eventId, jobId);
    }

    private void onHistoryDownloaded() {
        sendToPeers(2005);
    }

    private void onIncomingMessage(Date ts, boolean allowDuplication, long eventId, Contact contact, int eventType, String text) {
        // The saved time only moves forward, and only for messages flagged allowDuplication;
        // requestRecentHistory later starts its window from this value.
        if (ts.getTime() > getOnlineTime() && allowDuplication) {
            saveOnlineTime(ts.getTime());
        }
        // The message is saved whether or not the stored time advanced.
        MessageRecords.saveMessage(getContext(), eventId, contact, eventType, text, ts, allowDuplication);
    }

    private void onMessageReadLocally(long eventId) {
        MessageRecords.markRead(getContext(), eventId);
    }

    private void onMessageUpdated(long eventId, long ts, long jobId) {
        MessageRecords.updateTransaction(getContext(), eventId, ts, jobId);
    }

    private void onOutgoingMessage(long eventId, long ts, Contact contact, int eventType, String text, Date createdAt, boolean allowDuplication) {
        MessageRecords.saveTransactionMessage(getContext(), eventId, ts, contact, eventType, text, createdAt, allowDuplication);
    }

    private void notifyEventDeleted(long ts, long eventId) {
        MessageRecords.clearTransaction(getContext(), ts, eventId);
    }

    private void onOffline() {
        sendToPeers(2002);
    }

    private void onOnline() {
        sendToPeers(2001);
        // Going online tells peers (2001) and also fetches messages missed since the stored time.
        requestRecentHistory();
    }

    private void onTyping(Contact contact) {
        broadcast(2004,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .getBundle());
    }

    private void onEventDeleted2(long eventId, long transactionId) {
        MessageRecords.setEventId(getContext(), eventId, transactionId);
    }

    // Loads history since the last online time (or the last week if unknown), with a ten-minute overlap.
    private void requestRecentHistory() {
        // 604,800,000 ms is seven days, and the int product still fits. With no stored time at now
        // = T, the request covers T − 604,800,000 − 600,000 up to T; with a stored time S, it
        // covers S − 600,000 up to T.
        long whenXDaysAgo = 1000 * 60 * 60 * 24 * 7;
        long lastOnlineTime = getOnlineTime();
        long dateFrom = lastOnlineTime == 0
                ? System.currentTimeMillis() - whenXDaysAgo
                : lastOnlineTime;

        client.loadHistoryByDialog(
                new Date(dateFrom - 1000 * 60 * 10),
                new Date(System.currentTimeMillis()));
    }

    private void sendToPeers(int command) {
        // Sends the bare code with no Bundle attached.
        broadcast(command, null);
    }

    private void broadcast(int command, Bundle bundle) {
        // Builds one new Message per peer, all sharing the same Bundle; a RemoteException for one
        // peer is printed and the loop moves on to the next.
        for (Object o : connectedPeers) {
            String peer = (String) o;
            Message msg = new Message();
            msg.what = command;
            if (bundle != null) {
                msg.setData(bundle);
            }
            try {
                communicator.send(peer, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveOnlineTime(long time) {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("pref_online_time", time);
        // apply writes to disk asynchronously but updates the in-memory value at once, so
        // getOnlineTime right after already sees the new time.
        editor.apply();
    }

    private Context getContext() {
        return contextProvider != null ? contextProvider.getContext() : this;
    }

    private long getOnlineTime() {
        // Returns 0 when nothing was saved, which requestRecentHistory treats as unknown.
        return getPreferences().getLong("pref_online_time", 0);
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(
                "messagingService", Context.MODE_PRIVATE);
    }

    /**
     * Removes the local records for the contact id first, then calls the client's
     * deleteContactHistory for a contact built from the id and type code.
     */
    private void handleAddContact(Message msg) {
        Bundle bundle = msg.getData();
        String contactId = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");

        MessageRecords.deleteByRemoteId(getContext(), contactId);

        Contact contact = new Contact(contactId, Contact.ContactType.fromCode(contactType));
        client.deleteContactHistory(contact);
    }

    private void handleDeleteEvent(Message msg) {
        Bundle bundle = msg.getData();
        long transactionId = bundle.getLong("extra_event_id");
        MessageRecords.deleteEventsById(getContext(), transactionId);

        // Local records are deleted for any id, including 0. The client is called only for a
        // nonzero id; getLong yields 0 when the extra is absent.
        if (transactionId != 0) {
            client.deleteEvent(transactionId);
        }
    }

    private void handleEventInfo(Message msg) {
        Bundle bundle = msg.getData();
        long eventId = bundle.getLong("extra_event_id");
        int size = bundle.getInt("extra_size");
        // The id returned by insertFileSize becomes the local id for the download, passed together
        // with the event id and size.
        long id = MessageRecords.insertFileSize(getContext(), eventId, size);
        client.downloadFile(id, eventId, size);
    }

    private void handleLoadHistoryBefore(Message msg) {
        Bundle bundle = msg.getData();
        String contactId = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");
        // No ordering is passed here, while handleLoadHistoryAfter passes "event_id DESC". The
        // window ends 10 ms before that time and starts one day (86,400,000 ms) earlier; for ts =
        // 100,000,000 it runs from 13,600,000 to 99,999,990.
        long ts = MessageRecords.getEventTime(getContext(), contactId, null);

        client.loadHistoryByContact(new Contact(contactId, Contact.ContactType.fromCode(contactType)),
                new Date(ts - (1000 * 60 * 60 * 24)),
                new Date(ts - 10));
    }

    private void handleLoadHistoryRange(Message msg) {
        Bundle bundle = msg.getData();
        // Both dates arrive as epoch milliseconds; a missing extra reads as 0, the epoch itself.
        long dateFrom = bundle.getLong("extra_date_from");
        long dateTo = bundle.getLong("extra_date_to");
        String contactId = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");

        client.loadHistoryByContact(
                new Contact(contactId, Contact.ContactType.fromCode(contactType)),
                new Date(dateFrom),
                new Date(dateTo));
    }

    private void handleLoadHistoryAll(Message msg) {
        Bundle bundle = msg.getData();
        long dateFrom = bundle.getLong("extra_date_from");
        long dateTo = bundle.getLong("extra_date_to");
        client.loadHistoryByDialog(new Date(dateFrom), new Date(dateTo));
    }

    private void handleRemoveContact(Message msg) {
        Bundle bundle = msg.getData();
        String contactId = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");
        Contact contact = new Contact(contactId, Contact.ContactType.fromCode(contactType));
        // Builds the contact from its id and type code and only calls loadHistoryLight; no local
        // records are touched here.
        client.loadHistoryLight(contact);
    }

    private void handleLoadHistoryAfter(Message msg) {
        Bundle bundle = msg.getData();
        String contactId = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");
        long ts = MessageRecords.getEventTime(getContext(), contactId, "event_id DESC");

        // The window starts 1 s after that event time and ends one day after it; for ts =
        // 100,000,000 it runs from 100,001,000 to 186,400,000.
        client.loadHistoryByContact(new Contact(contactId, Contact.ContactType.fromCode(contactType)),
                new Date(ts + 1000),
                new Date(ts + (1000 * 60 * 60 * 24)));
    }

    private void handleClearDatabase(Message msg) {
        UserAccount.clear(getContext());
        client.reset();
    }

    private void handleDeleteEventFor(Message msg) {
        Bundle bundle = msg.getData();
        String contactId = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");
        long ts = bundle.getLong("extra_event_id");
        Contact contact = new Contact(contactId, Contact.ContactType.fromCode(contactType));

        // The extra_event_id value goes both to the client's markAsRead, with the contact, and to
        // the local markRead, so both use the same id.
        client.markAsRead(ts, contact);
        MessageRecords.markRead(getContext(), ts);
    }

    private void handleUpdateEvent(Message msg) {
        Bundle bundle = msg.getData();
        long eventId = bundle.getLong("extra_event_id");
        String contactName = bundle.getString("extra_contact_name");
        long time = bundle.getLong("extra_time");
        String message = bundle.getString("extra_message");
        Date date = new Date(time);

        // The contact name is passed as a plain string and extra_time as epoch milliseconds; no
        // contact type is read for this command.
        MessageRecords.saveIncomingText(getContext(), eventId, contactName, date, message);
    }

    private void handleRequestStatus(Message msg) {
        Bundle bundle = msg.getData();
        String contactName = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");
        Contact contact = new Contact(contactName, Contact.ContactType.fromCode(contactType));

        // Replays the last known status before asking the server for a fresh one.
        Pair e = (Pair) statusCache.get(contact);
        if (e != null) {
            boolean isOnline = (boolean) e.first;
            Date lastSeen = (Date) e.second;
            // Going through onPresenceChanged, not notifyContactStatus, posts the broadcast to the
            // handler and writes the same cache entry again.
            onPresenceChanged(contact, isOnline, lastSeen);
        }

        client.requestStatus(contact);
    }

    private void handleSendFile(Message msg) {
        Bundle bundle = msg.getData();
        String path = bundle.getString("extra_file_name");
        String contactName = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");
        Contact contact = new Contact(contactName, Contact.ContactType.fromCode(contactType));

        Log.d("imdbg", "handleSendFile: " + path);

        // The local record is created first so that its id goes with the send request;
        // handleSendMessage uses the same order with transaction id 0.
        long localId = MessageRecords.insertFileRecord(getContext(), contact, path);
        client.sendFile(localId, contact, path);
    }

    private void handleSendMessage(Message msg) {
        Bundle bundle = msg.getData();
        String contactName = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");
        String message = bundle.getString("extra_message");
        Contact contact = new Contact(contactName, Contact.ContactType.fromCode(contactType));

        long localId = MessageRecords.insertTransactionMessage(getContext(), 0, contact, message);
        client.sendMessage(localId, contact, message);
    }

    private void handleCheckTyping(Message msg) {
        Bundle bundle = msg.getData();
        String contactName = bundle.getString("extra_contact_name");
        int contactType = bundle.getInt("extra_contact_type");
        client.sendTyping(new Contact(contactName, Contact.ContactType.fromCode(contactType)));
    }

    private void handleSyncPath(Message msg) {
        Bundle bundle = msg.getData();
        String text = bundle.getString("extra_path");
        // The extra_path string is handed to the client as its server address.
        client.setServerAddress(text);
    }

    private void handleStartPolling() {
        Logger2.logDebug("rtuim", "handleStartPolling");

        // Cancels any pending delayed stop, so a stop queued while transfers were running cannot
        // halt sync right after this start.
        handler.removeCallbacks(pollTask);
        client.startSync();
    }

    private void handleStopPolling() {
        if (!client.hasFileTransferTasks()) {
            Logger2.logDebug("rtuim", "handleStopPolling");
            client.stopSync();
        } else {
            // While file transfers remain, the stop is retried every 500 ms through pollTask until
            // none are left, and then sync stops.
            handler.postDelayed(pollTask, 500);
        }
    }

    private void handleLogin(Message msg) {
        boolean credentialsChanged;
        {
            Bundle data = msg.getData();
            String username = data.getString("extra_username");
            int terminalId = data.getInt("extra_terminal_id");
            // The keys password, proto_version, server_address and server_port have no extra_
            // prefix, unlike the username and terminal id keys.
            String password = data.getString("password");
            long protoVersion = data.getLong("proto_version");
            String serverAddress = data.getString("server_address");
            int serverPort = data.getInt("server_port");
            // Sync state is refreshed only when updateCredentials reports a change, so a repeated
            // login with the same values does not refresh it.
            credentialsChanged = client.updateCredentials(
                    username, terminalId, password, protoVersion, serverAddress, serverPort);
        }
        if (credentialsChanged) {
            client.updateSyncState();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so standard service binding yields no interface; peers reach the service
        // through the Communicator.
        return null;
    }


    void startCommunicator() {
        // Binds the Communicator again with the same context that onCreate uses.
        communicator.bind(getContext());
    }

    @Override
    public void onReady() {
        // Listener callbacks like this one only post their work to the handler and log. The posted
        // part runs later on the handler's looper, so the log line can appear before the
        // broadcast.
        handler.post(() -> onHistoryDownloaded());
        Logger2.logDebug("rtuim", "\n<-- HISTORY_DOWNLOADED: {}");
    }

    @Override
    public void onContactChanged(Contact contact) {
        handler.post(() -> onTyping(contact));
        Logger2.logDebug("rtuim", "\n<-- TYPING: {" +
                "\n\tcontact:  " + contact +
                "\n}");
    }

    @Override
    public void onEventCreated(long ts, long transactionId) {
        handler.post(() -> notifyEventDeleted(ts, transactionId));
    }

    @Override
    public void onPresenceChanged(Contact contact, boolean isOnline, Date lastActivity) {
        handler.post(() -> notifyContactStatus(contact, isOnline, lastActivity));
        Logger2.logDebug("rtuim", "\n<-- CONTACT_STATUS: {" +
                "\n\tcontact:  " + contact +
                "\n\tisOnline: " + isOnline +
                "\n\tlastSeen: " + lastActivity.getTime() +
                "\n}");
        // The cache is updated right away on the caller's thread, while the broadcast runs later
        // on the handler.
        statusCache.put(contact, new Pair<>(isOnline, lastActivity));
    }

    @Override
    public void onEventUpdated(long transactionId, long eventId) {
        handler.post(() -> notifyEventDelivered(transactionId, eventId));
    }

    @Override
    public void onEventDeleted(long transactionId, long id) {
        handler.post(() -> onEventDeleted2(transactionId, id));
    }

    @Override
    public void onEventRemoved(long localId) {
        handler.post(() -> onEventRemoved2(localId));
    }

    @Override
    public void onMessageReceived(long localId, long transactionId, Contact contact, int direction, String text, Date ts, boolean allowDuplication) {
        // Stores the message through saveTransactionMessage with its local id, transaction id,
        // contact, direction, text and time.
        handler.post(() -> onOutgoingMessage(localId, transactionId, contact, direction, text, ts, allowDuplication));
        Logger2.logDebug("rtuim", "\n<-- OUTGOING_MESSAGE: {" +
                "\n\teventId: " + localId +
                "\n\tcontact: " + contact +
                "\n\tstatus:  " + direction +
                "\n\ttid:     " + transactionId +
                "\n\ttext:    " + text +
                "\n\ttime:    " + ts.getTime() +
                "\n\tisNew:   " + allowDuplication +
                "\n}");
    }

    @Override
    public void handleMessage(String from, Message msg) {
        Logger2.logDebug("rtuim", "handleMessage " + msg + " from: " + from);

        // Codes not listed, such as 1013, match no case and are ignored.
        switch (msg.what) {
            case 1001:
                handleStartPolling();
                break;

            case 1002:
                handleStopPolling();
                break;

            case 1003:
                handleLogin(msg);
                break;

            case 1004:
                handleSendMessage(msg);
                break;

            case 1005:
                handleCheckTyping(msg);
                break;

            case 1006:
                handleDeleteEventFor(msg);
                break;

            case 1007:
                handleRequestStatus(msg);
                break;

            case 1008:
                handleDeleteEvent(msg);
                break;

            case 1009:
                handleAddContact(msg);
                break;

            case 1010:
                handleLoadHistoryRange(msg);
                break;

            case 1011:
                handleLoadHistoryAll(msg);
                break;

            case 1012:
                handleRemoveContact(msg);
                break;

            case 1014:
                handleLoadHistoryBefore(msg);
                break;

            case 1015:
                handleLoadHistoryAfter(msg);
                break;

            case 1016:
                handleClearDatabase(msg);
                break;

            case 1017:
                handleUpdateEvent(msg);
                break;

            case 1018:
                handleSendFile(msg);
                break;

            case 1019:
                handleEventInfo(msg);
                break;

            case 1020:
                handleSyncPath(msg);
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.logDebug("rtuim", "service:onCreate()");

        client = new MessagingClient(CoreFactory.createWrapped());
        client.setListener(this);

        communicator = new Communicator(this, "SuperMessagingServiceEver", true);
        communicator.bind(getContext());
        connectedPeers = new LinkedList();

        // new Handler() binds to the looper of the thread running onCreate, which for a Service is
        // the main thread, so all posted record writes and broadcasts run there.
        handler = new Handler();
        pollTask = () -> handleStopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logDebug("rtuim", "service:onDestroy()");
        communicator.unbind(getContext());
        client.logout();
    }

    @Override
    public void onLostConnection(String from) {
        Logger2.logDebug("rtuim", "service:onLostConnection() from: " + from);
        // LinkedList.remove drops only the first entry equal to from.
        connectedPeers.remove(from);
    }

    @Override
    public void onNewConnection(String from) {
        Logger2.logDebug("rtuim", "service:onNewConnection() from: " + from);
        connectedPeers.add(from);
    }

    @Override
    public void onEventRead(long jobId) {
        handler.post(() -> onMessageReadLocally(jobId));
        Logger2.logDebug("rtuim", "\n<-- MARKED_AS_READ: {" +
                "\n\teventId: " + jobId +
                "\n}");
    }

    @Override
    public void onHistoryLoaded() {
        // The listener's onHistoryLoaded brings the ONLINE path and onSync the OFFLINE one (2002);
        // onReady sends HISTORY_DOWNLOADED as 2005.
        handler.post(() -> onOnline());
        Logger2.logDebug("rtuim", "\n<-- ONLINE: {}");
    }

    @Override
    public void onFileEvent(long eventId, Date ts, Contact contact, int direction, byte[] buffer, boolean allowDuplication) {
        handler.post(() -> onIncomingFile(eventId, ts, contact, direction, buffer, allowDuplication));
    }

    @Override
    public void onEventLinked(long transactionId, long eventId) {
        handler.post(() -> notifyDeliveryReceipt(transactionId, eventId));
    }

    @Override
    public void onMessageUpdated(long eventId, Contact contact, int direction, String text, Date ts, boolean allowDuplication) {
        // Incoming messages are the only path that advances the stored online time.
        handler.post(() -> onIncomingMessage(ts, allowDuplication, eventId, contact, direction, text));
        Logger2.logDebug("rtuim", "\n<-- INCOMING_MESSAGE: {" +
                "\n\teventId: " + eventId +
                "\n\tcontact: " + contact +
                "\n\tstatus:  " + direction +
                "\n\ttext:    " + text +
                "\n\ttime:    " + ts.getTime() +
                "\n\tisNew:   " + allowDuplication +
                "\n}");
    }

    @Override
    public void onSync() {
        handler.post(() -> onOffline());
        Logger2.logDebug("rtuim", "\n<-- OFFLINE: {}");
    }

    @Override
    public void onProgressUpdated(long bytesLoaded, int bytesPerSec, int percentage) {
        handler.post(() -> onStatusChanged(bytesLoaded, bytesPerSec, percentage));
    }

    @Override
    public void onJobUpdated(long eventId, long transactionId) {
        handler.post(() -> onDeliveryReceipt(eventId, transactionId));
    }

    @Override
    public void onPreviewReceived(long id, long jobId, byte[] fileHeader) {
        handler.post(() -> onFileChunk(id, jobId, fileHeader));
    }

    @Override
    public void onSizeUpdated(long localId, int fileSize) {
        handler.post(() -> onEventStatus(localId, fileSize));
    }

    @Override
    public void onFileNameUpdated(long number, String status) {
        // The string is stored through markFileFailed for that record.
        handler.post(() -> onEventText(number, status));
    }

    private void onEventText(long number, String status) {
        MessageRecords.markFileFailed(getContext(), number, status);
    }

    private void onEventStatus(long localId, int fileSize) {
        MessageRecords.markDownloaded(getContext(), localId, fileSize);
    }

    private void onDeliveryReceipt(long eventId, long transactionId) {
        MessageRecords.markJobCompleted(getContext(), eventId, transactionId);
    }

    @Override
    public void onFileReceived(long id, Date date, Contact contact, int direction, byte[] data) {
        // Unlike onFileEvent, this goes to insertOutgoingFile and passes no allowDuplication flag.
        handler.post(() -> onIncomingBinary(id, date, contact, direction, data));
    }

    @Override
    public void onTransferAccepted(long localId) {
        // The local record is removed through removeEvent, and the event is logged as
        // MARKED_DELETED.
        handler.post(() -> onMarkedDeleted(localId));
        Logger2.logDebug("rtuim", "\n<-- MARKED_DELETED: {" +
                "\n\teventId: " + localId +
                "\n}");
    }

    private void onMarkedDeleted(long localId) {
        MessageRecords.removeEvent(getContext(), localId);
    }

    private void onEventRemoved2(long localId) {
        // onEventRemoved marks the record as failed, while removal itself happens in
        // onMarkedDeleted.
        MessageRecords.markFailed(getContext(), localId);

    }

    @Override
    public void onTransactionUpdated(long eventId, long transactionId, long message) {
        // Passes the three ids unchanged to updateTransaction through the private onMessageUpdated
        // overload.
        handler.post(() -> onMessageUpdated(eventId, transactionId, message));
    }

}
