/*
 * Sends app requests as numbered Message codes 1001–1020 through a Communicator to the endpoint
 * named "SuperMessagingServiceEver". It also turns codes 2001–2005 arriving from that endpoint
 * back into listener callbacks. Request arguments travel in a Bundle, with contacts always split
 * into extra_contact_name and extra_contact_type. All instances share one static MessagingService:
 * the constructor destroys and clears it, and connect binds the communicator, then either creates
 * the service or restarts its communicator. The connected flag follows only the connection events
 * reported for that endpoint.
 */
package org.bralelix.rtu.im.messaging;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import app.support.BundleBuilder;
import app.support.Logger2;
import org.bralelix.rtu.im.communicator.Communicator;
import org.bralelix.rtu.im.core.Contact;

public class MessagingServiceClient implements Communicator.MessageHandler {

    private ContactListener contactListener;
    private final Communicator communicator;
    private ConnectionListener connectionListener;

    /**
     * Set only by onNewConnection and onLostConnection, not by connect itself, so it stays false
     * until the endpoint actually reports a connection.
     */
    private boolean connected;
    private ContactStatusListener statusListener;
    /**
     * Null until connect is called.
     */
    private Context context;
    private StopListener stopListener;
    private ProcessingListener processingListener;
    /**
     * Static, so every client instance sees and replaces the same service object.
     */
    private static MessagingService mService;

    public MessagingServiceClient(String name) {
        // Logged before the empty check, so the log shows the name exactly as passed.
        Logger2.logDebug("rtuim.MessagingServiceClient", "[MessagingServiceClient: " + name + "]");
        // Both null and empty names fall back to the default, giving each unnamed client a
        // distinct communicator name.
        if (TextUtils.isEmpty(name))
            name = getDefaultName();
        communicator = new Communicator(MessagingServiceClient.this, name, true);
        connected = false;
        // Because this clears the shared service, the next connect() on any client builds a new
        // MessagingService instead of restarting the existing one's communicator. The one it
        // replaces is destroyed, so its session ends.
        if (mService != null) {
            mService.onDestroy();
        }
        mService = null;
    }

    // get default name of client
    private String getDefaultName() {
        // Without an override this is Object.toString, i.e. the class name, '@' and the hex
        // identity hash.
        return toString();
    }

    /**
     * Handles code 2003; the contact is rebuilt from its name and type code. A missing last-seen
     * key reads as 0, and with no listener set the bundle is ignored.
     */
    private void dispatchContactStatus(Bundle bundle) {
        if (statusListener != null) {
            String contactName = bundle.getString("extra_contact_name");
            int contactType = bundle.getInt("extra_contact_type");
            boolean isOnline = bundle.getBoolean("extra_is_online");
            long lastSeen = bundle.getLong("extra_last_seen");
            Contact contact = new Contact(contactName, Contact.ContactType.fromCode(contactType));
            statusListener.onContactStatus(contact, isOnline, lastSeen);
        }
    }

    private void dispatchStop() {
        // The field is read once, so the null check and the call use the same listener even if a
        // setter runs in between.
        final StopListener listener = stopListener;
        if (listener != null) {
            listener.onStop();
        }
    }

    private void dispatchProcessingStopped() {

        final ProcessingListener listener = processingListener;
        if (listener != null) {
            listener.onProcessing(false);
        }
    }

    private void dispatchProcessingStarted() {

        final ProcessingListener listener = processingListener;
        if (listener != null) {
            listener.onProcessing(true);
        }
    }

    private void dispatchContactRemoved(Bundle bundle) {

        if (contactListener != null) {
            String contactName = bundle.getString("extra_contact_name");
            int contactType = bundle.getInt("extra_contact_type");
            Contact contact = new Contact(contactName, Contact.ContactType.fromCode(contactType));
            contactListener.onContactRemoved(contact);
        }
    }

    /**
     * Command-only requests carry no Bundle.
     */
    private void sendCommand(int command) {
        sendMessage(command, null);
    }

    /**
     * A fresh Message is built per request. A RemoteException is only printed, so the caller gets
     * no signal that the request was lost.
     */
    private void sendMessage(int messageCode, Bundle data) {
        Message message = new Message();
        message.what = messageCode;
        message.setData(data);

        try {
            communicator.send("SuperMessagingServiceEver", message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setContactListener(ContactListener listener) {
        this.contactListener = listener;
    }

    public void startSession() {
        sendMessage(1001, null);
    }

    public void endSession() {
        sendMessage(1002, null);
    }

    /**
     * Login to server
     *
     * @param userName   user name
     * @param networkId  network id
     * @param password   password
     * @param serverName server name
     * @param serverPort server port
     */
    public void login(String userName, int networkId, String password, String serverName, int serverPort) {
        // networkId travels under the extra_terminal_id key, and the protocol version is fixed at
        // 1.
        sendMessage(1003,
                BundleBuilder.create()
                        .withString("extra_username", userName)
                        .withInt("extra_terminal_id", networkId)
                        .withString("password", password)
                        .withLong("proto_version", 1L)
                        .withString("server_address", serverName)
                        .withInt("server_port", serverPort)
                        .getBundle());
    }

    /**
     * Connect to messaging service
     *
     * @param context  caller context
     * @param listener connection listener
     */
    public void connect(Context context, ConnectionListener listener) {

        Logger2.logDebug("rtuim.MessagingServiceClient",  MessagingServiceClient.this + " connect in  [mService] = " + mService);
        this.context = context;
        this.connectionListener = listener;

        // Binding happens on every connect call, before the shared service is created or
        // restarted.
        communicator.bind(context);

        // Only the client that creates the service is passed to it. A later connect from another
        // client restarts the existing service without handing it that client.
        if (mService == null) {

            mService = new MessagingService(MessagingServiceClient.this);
            mService.onCreate();
        } else {
            mService.startCommunicator();
        }

    }

    public void deleteChat(Contact contact) {
        sendMessage(1009,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .getBundle());
    }

    public void deleteMessage(long eventId) {
        sendMessage(1008,
                BundleBuilder.create()
                        .withLong("extra_event_id", eventId)
                        .getBundle());
    }

    public void downloadFile(long eventId, int size) {
        // Sends the event id together with the expected size of the file.
        sendMessage(1019,
                BundleBuilder.create()
                        .withLong("extra_event_id", eventId)
                        .withInt("extra_size", size)
                        .getBundle());
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void handleMessage(String source, Message msg) {

        // Messages from any other source are dropped, and so are unknown codes.
        if (source.equals("SuperMessagingServiceEver")) {
            switch (msg.what) {
                case 2001:
                    dispatchProcessingStarted();
                    break;
                case 2002:
                    dispatchProcessingStopped();
                    break;
                case 2003:
                    // Only 2003 and 2004 read the message payload; the other codes carry none.
                    dispatchContactStatus(msg.getData());
                    break;
                case 2004:
                    dispatchContactRemoved(msg.getData());
                    break;
                case 2005:
                    dispatchStop();
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void loadHistory(Contact contact, boolean isVisible) {
        int messageCode;

        // 1015 loads the day after the newest stored event and 1014 the day before the first one.
        // Both carry the same contact-name and contact-type keys as the other contact requests.
        if (isVisible)
            messageCode = 1015;
        else
            messageCode = 1014;

        sendMessage(messageCode,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .getBundle());
    }

    public void openChat(Contact contact) {
        sendMessage(1012,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .getBundle());
    }

    public void clearDatabase() {
        // Sent with no payload, like startSession and endSession.
        sendCommand(1016);
    }

    @Override
    public void onLostConnection(String source) {
        Logger2.logDebug("rtuim.MessagingServiceClient", "onLostConnection from " + source);
        // The literal comes first, so a null source simply falls through here.
        if ("SuperMessagingServiceEver".equals(source)) {
            final ConnectionListener listener = connectionListener;
            if (listener != null) {
                // The listener runs before connected is cleared, so isConnected() still returns
                // true inside onDisconnected.
                listener.onDisconnected();

            }
            connected = false;
        }
    }

    @Override
    public void onNewConnection(String source) {
        Logger2.logDebug("rtuim.MessagingServiceClient", "onNewConnection from " + source);
        if ("SuperMessagingServiceEver".equals(source)) {
            // Set before the callback, so isConnected() already returns true inside onConnected.
            connected = true;
            final ConnectionListener listener = connectionListener;
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    public void markAsRead(long eventId, Contact contact) {
        // The request carries both the event id and the owning contact.
        sendMessage(1006,
                BundleBuilder.create()
                        .withLong("extra_event_id", eventId)
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .getBundle());
    }

    public void requestPresence(Contact contact) {
        sendMessage(1007,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .getBundle());
    }

    public void sendFile(Contact contact, String filename) {
        sendMessage(1018,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .withString("extra_file_name", filename)
                        .getBundle());
    }

    /**
     * Public overload for text; the private int-and-Bundle sendMessage it calls is chosen by
     * argument types.
     */
    public void sendMessage(Contact contact, String text) {
        sendMessage(1004,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .withString("extra_message", text)
                        .getBundle());
    }

    public void sendTyping(Contact contact) {
        sendMessage(1005,
                BundleBuilder.create()
                        .withString("extra_contact_name", contact.getContactId())
                        .withInt("extra_contact_type", contact.getContactTypeCode())
                        .getBundle());
    }

    public void setPresenceListener(ContactStatusListener listener) {
        // This listener receives code 2003.
        this.statusListener = listener;
    }

    public void setStoragePath(String path) {
        sendMessage(1020,
                BundleBuilder.create()
                        .withString("extra_path", path)
                        .getBundle());
    }

    /**
     * Sets the listener for code 2005; the ConnectionListener can only be set through connect.
     */
    public void setConnectionListener(StopListener listener) {
        this.stopListener = listener;
    }

    /**
     * Receives true for code 2001 and false for 2002.
     */
    public void setSessionListener(ProcessingListener listener) {
        this.processingListener = listener;
    }

    /**
     * Called for code 2004.
     */
    public interface ContactListener {

        void onContactRemoved(Contact contact);
    }

    /**
     * Called for code 2005.
     */
    public interface StopListener {
        void onStop();

    }

    public interface ProcessingListener {
        void onProcessing(boolean working);
    }

    /**
     * Set through connect and driven by the endpoint's connection events.
     */
    public interface ConnectionListener {
        void onDisconnected();

        void onConnected();
    }

    /**
     * Called for code 2003, with the last-seen value passed through as a raw long.
     */
    public interface ContactStatusListener {

        /**
         * Return contact status
         *
         * @param contact    contact id
         * @param isOnline   true,if contact is online
         * @param lastSeenTs timestamp of last visit
         */
        void onContactStatus(Contact contact, boolean isOnline, long lastSeenTs);
    }

}
