/*
 * Wraps each core call that MessagingClient can make as a Command object that captures its
 * arguments at construction and runs them later through execute(core). execute counts every
 * attempt and, when onExecute returns nonzero, records the current time and that value as
 * resultId; subclasses return the core's value, or -1 for calls that give none. The caller-chosen
 * tag is copied into the records built by SendFile.toRecord and DownloadFile.createRecord, and
 * SendFile and DownloadFile also keep the core's job id. toString gives the logged form of each
 * command.
 */
package org.bralelix.rtu.im.messaging;

import android.util.Log;
import androidx.annotation.Keep;
import app.support.PhotoFile;
import java.util.Date;
import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

/**
 * The commands MessagingClient queues for the core, each with its code (101-115).
 */
class Commands {
    /**
     * Per-command state that lasts across retries: executeCount, timestamp, tag and resultId all
     * start at 0 and change only through execute, resetTimestamp and setTag.
     */
    static abstract class Command {
        /**
         * Subclasses supply only onExecute, so this wrapper is the one place counts and results
         * change. Example: a first call returning 42 gives executeCount 1, resultId 42 and a
         * timestamp, and a second call returning 0 gives executeCount 2 while keeping resultId 42
         * and the old timestamp.
         */
        public long execute(Core core) {
            executeCount++;
            long result = onExecute(core);
            // A zero result still raises executeCount but leaves timestamp and resultId alone, so
            // hasExecuted can be true with no result recorded.
            if (result != 0) {
                timestamp = System.currentTimeMillis();
                resultId = result;
            }
            return result;
        }

        abstract int getCode();

        protected abstract long onExecute(Core core);

        public int getExecuteCount() {
            return executeCount;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * 0 until setTag is called.
         */
        public long getTag() {
            return tag;
        }

        public long getResultId() {
            return resultId;
        }

        /**
         * Only the timestamp is cleared; resultId and executeCount keep their values.
         */
        public void resetTimestamp() {
            timestamp = 0;
        }

        public boolean hasExecuted() {
            return getExecuteCount() > 0;
        }

        @Keep public Command setTag(long tag) {
            this.tag = tag;
            return this;
        }

        private int executeCount;
        private long timestamp;
        private long tag;
        private long resultId;
    }

    public static class Login extends Command {
        public Login(String userName, int terminal, String password, long clientId, String server, int port) {
            this.userName = userName;
            this.terminal = terminal;
            this.password = password;
            this.clientId = clientId;
            this.server = server;
            this.port = port;
        }

        @Override
        protected long onExecute(Core core) {
            // The fixed -1 result means every login attempt records a timestamp with resultId -1.
            core.login(server, port, userName, terminal, password, (int) clientId);
            return -1;
        }

        @Override
        public int getCode() {
            return 101;
        }

        /**
         * A null other gives false. This command's userName, password and server must be non-null,
         * since equals is called on them; the other's may be null.
         */
        public boolean matches(Login other) {
            return (other != null) &&
                    userName.equals(other.userName) &&
                    terminal == other.terminal &&
                    password.equals(other.password) &&
                    clientId == other.clientId &&
                    server.equals(other.server) &&
                    port == other.port;
        }

        @Override
        public String toString() {
            // The password is masked as **** and clientId is left out of this text.
            return "--> LOGIN {\n" +
                    "\tuserName: " + userName + "\n" +
                    "\tterminal: " + terminal + "\n" +
                    "\tpassword: ****\n" +
                    "\tserver:   " + server + "\n" +
                    "\tport:     " + port + "\n" +
                    "}";
        }

        /**
         * Public and final, so matches compares them directly; password is stored as given and
         * masked only in toString.
         */
        public final String userName;
        public final int terminal;
        public final String password;
        public final long clientId;
        public final String server;
        public final int port;
    }

    public static class Disconnect extends Command {
        @Override
        protected long onExecute(Core core) {
            core.disconnect();
            // Always returns -1, so execute records a timestamp with resultId -1.
            return -1;
        }

        @Override
        public int getCode() {
            return 102;
        }

        @Override
        public String toString() {
            return "--> DISCONNECT {}";
        }
    }

    public static class SendMessage extends Command {
        public SendMessage(long internalId, Contact contact, String text, long eventId) {
            this.contact = contact;
            this.text = text;
            // The eventId argument is kept as preview and sent to sendMessage; internalId never
            // reaches the core and only shows in toString.
            this.preview = eventId;
            this.internalId = internalId;
        }

        @Override
        protected long onExecute(Core core) {
            return core.sendMessage(contact, text, preview);
        }

        @Override
        public int getCode() {
            return 103;
        }

        @Override public String toString() {
            return "--> SEND_MESSAGE {\n" +
                    "\tinternalId: " + internalId + "\n" +
                    "\tcontact:    " + contact + "\n" +
                    "\ttext:       " + text + "\n" +
                    "\tpreview:    " + preview + "\n" +
                    "}";
        }

        public final Contact contact;
        public final String text;
        public final long preview;
        public final long internalId;
    }

    public static class MarkAsRead extends Command {
        public MarkAsRead(long eventId, Contact contact) {
            this.eventId = eventId;
            this.contact = contact;
        }

        @Override
        protected long onExecute(Core core) {
            // A zero from markAsRead means execute stores neither timestamp nor resultId, though the
            // attempt still counts.
            return core.markAsRead(eventId, contact);
        }

        @Override
        public int getCode() {
            return 104;
        }

        @Override
        public String toString() {
            return "--> MARK_AS_READ {\n" +
                    "\teventId: " + eventId + "\n" +
                    "\tcontact: " + contact + "\n" +
                    "}";
        }

        public final long eventId;
        public final Contact contact;
    }

    public static class RequestStatus extends Command {
        public RequestStatus(Contact contact) {
            this.contact = contact;
        }

        @Override
        protected long onExecute(Core core) {
            // The core's value is returned unchanged; only a nonzero one is stored as resultId with a
            // timestamp.
            return core.requestStatus(contact);
        }

        @Override
        public int getCode() {
            return 105;
        }

        @Override
        public String toString() {
            return "--> REQUEST_STATUS {\n" +
                    "\tcontact: " + contact + "\n" +
                    "}";
        }

        public final Contact contact;
    }

    /**
     * Unlike the other commands it has no constructor and its fields are public and mutable, so
     * contact, latitude and longitude must be assigned before execute; unassigned coordinates are
     * 0.0.
     */
    public static class SendLocation extends Command {
        public Contact contact;
        public double latitude;
        public double longitude;

        @Override
        protected long onExecute(Core core) {
            return core.sendLocation(contact, latitude, longitude);
        }

        @Override
        public int getCode() {
            return 106;
        }

        @Override
        public String toString() {
            return "--> SEND_LOCATION {\n" +
                    "\tcontact: " + contact + "\n" +
                    "\tlat:     " + latitude + "\n" +
                    "\tlong:    " + longitude + "\n" +
                    "}";
        }
    }

    public static class SendTyping extends Command {
        public SendTyping(Contact contact) {
            this.contact = contact;
        }

        @Override
        protected long onExecute(Core core) {
            // The core's value is the result; zero leaves the base timestamp and resultId unset.
            return core.sendTyping(contact);
        }

        @Override
        public int getCode() {
            return 107;
        }

        @Override
        public String toString() {
            return "--> SEND_TYPING {\n" +
                    "\tcontact: " + contact + "\n" +
                    "}";
        }

        public final Contact contact;
    }

    public static class DeleteEvent extends Command {
        public final long eventId;

        public DeleteEvent(long eventId) {
            this.eventId = eventId;
        }

        @Override
        protected long onExecute(Core core) {
            // The core's value passes through unchanged; zero leaves the base timestamp and resultId
            // unset.
            return core.deleteEvent(eventId);
        }

        @Override
        public int getCode() {
            return 108;
        }

        @Override
        public String toString() {
            return "--> DELETE_EVENT {\n" +
                    "\teventId: " + eventId + "\n" +
                    "}";
        }
    }

    public static class DeleteContactHistory extends Command {
        public final Contact contact;

        public DeleteContactHistory(Contact contact) {
            this.contact = contact;
        }

        @Override
        protected long onExecute(Core core) {
            // The core's value is returned as is; a zero means execute records no timestamp or
            // resultId.
            return core.deleteContactHistory(contact);
        }

        @Override
        public int getCode() {
            return 109;
        }

        @Override
        public String toString() {
            return "--> DELETE_CONTACT_HISTORY {\n" +
                    "\tcontact: " + contact + "\n" +
                    "}";
        }
    }

    public static class LoadHistoryByContact extends Command {
        public LoadHistoryByContact(Contact contact, Date startDate, Date endDate) {
            this.contact = contact;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        protected long onExecute(Core core) {
            // The core's value is returned unchanged, so a zero leaves no timestamp or resultId.
            return core.loadHistory(contact, startDate, endDate);
        }

        @Override
        public int getCode() {
            return 110;
        }

        @Override
        public String toString() {
            // Both dates must be non-null here, or getTime throws NullPointerException.
            return "--> LOAD_HISTORY_BY_CONTACT {\n" +
                    "\tcontact: " + contact + "\n" +
                    "\tstart:   " + startDate.getTime() + "\n" +
                    "\tend:     " + endDate.getTime() + "\n" +
                    "}";
        }

        public final Contact contact;
        public final Date startDate;
        public final Date endDate;
    }

    public static class LoadHistoryByDialog extends Command {
        public LoadHistoryByDialog(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        protected long onExecute(Core core) {
            return core.loadHistoryByDialogs(startDate, endDate);
        }

        @Override
        public int getCode() {
            return 111;
        }

        @Override
        public String toString() {
            // The dates print as epoch milliseconds; a null date makes getTime throw
            // NullPointerException.
            return "--> LOAD_HISTORY_BY_DIALOG {\n" +
                    "\tstart: " + startDate.getTime() + "\n" +
                    "\tend:   " + endDate.getTime() + "\n" +
                    "}";
        }

        public final Date startDate;
        public final Date endDate;
    }

    public static class LoadHistoryLight extends Command {
        public LoadHistoryLight(Contact contact) {
            this.contact = contact;
        }

        @Override
        protected long onExecute(Core core) {
            // Only the contact's state is reset here, and the fixed -1 result always makes execute
            // record a timestamp.
            core.resetContactState(contact);
            return -1;
        }

        @Override
        int getCode() {
            return 112;
        }

        /**
         * The only accessor of its kind here, since this command keeps contact private while the
         * others expose it as a public final field.
         */
        public Contact getContact() {
            return contact;
        }

        @Override
        public String toString() {
            return "--> LOAD_HISTORY_LIGHT {\n" +
                    "\tcontact: " + contact + "\n" +
                    "}";
        }

        private final Contact contact;
    }

    public static class SendFile extends Command {
        public SendFile(Contact contact, String fileName) {
            this.contact = contact;
            file = new PhotoFile(fileName);
            // Prepared at construction, so size and thumbnail are ready before execute or toString
            // read them.
            prepared = file.prepare();
        }

        @Override
        protected long onExecute(Core core) {
            // Logged on the imdbg tag on every execute, retries included.
            Log.d("imdbg", "SendFile:internalExecute for: " + contact);
            // MIME type, description and text are fixed literals; every file goes out as image/jpeg.
            jobId = core.beginSendFile(contact,
                    file.getFullSize(),
                    file.getThumbnailBytes(),
                    "image/jpeg",
                    "File description",
                    "incoming file!");
            // A zero job id means execute records neither timestamp nor resultId.
            return jobId;
        }

        @Override
        int getCode() {
            return 113;
        }

        public long getJobId() {
            return jobId;
        }

        public byte[] getData() {
            // Thumbnail bytes, not the full file.
            return file.getThumbnailBytes();
        }

        /** False when the file could not be read as an image; such a command must not be sent. */
        public boolean isPrepared() {
            return prepared;
        }

        /**
         * Copies jobId and tag as they stand at the call, so a record made before execute carries
         * jobId 0 and one made before setTag carries tag 0.
         */
        public FileTransfer toRecord() {
            return new FileTransfer(contact, file, jobId, getTag());
        }

        @Override public String toString() {
            return "--> SendFile {\n" +
                    "\ttag: " + getTag() + "\n" +
                    "\tcontact: " + contact + "\n" +
                    "\tsize: " + file.getFullSize() + "\n" +
                    "}";
        }

        private final Contact contact;
        private final PhotoFile file;
        private final boolean prepared;
        private long jobId;
    }

    public static class NextChunk extends Command {
        /**
         * The array is stored by reference without a copy, so changes to it before execute change
         * what is sent, and its length is read at execute time.
         */
        public NextChunk(long jobId, byte[] data) {
            this.jobId = jobId;
            this.data = data;
        }

        @Override
        protected long onExecute(Core core) {
            // A core status of 0 stays 0 and any other becomes -1. data must be non-null.
            return core.sendNextChunk(jobId, data, data.length) == 0 ? 0 : -1;
        }

        @Override
        int getCode() {
            return 114;
        }

        @Override
        public String toString() {
            return "--> NextChunk {\n" +
                    "\tjobId: " + jobId + "\n" +
                    "\tlength: " + data.length + "\n" +
                    "}";
        }

        private final long jobId;
        private final byte[] data;
    }

    public static class DownloadFile extends Command {
        /**
         * size stays an int and goes unchanged both to beginDownloadFile and to the DownloadSink
         * built by createRecord.
         */
        public DownloadFile(long eventId, int size) {
            this.eventId = eventId;
            this.size = size;
        }

        @Override
        protected long onExecute(Core core) {
            // jobId is kept for getJobId; it stays 0 until execute runs.
            jobId = core.beginDownloadFile(eventId, size);
            return jobId;
        }

        @Override
        int getCode() {
            return 115;
        }

        public long getJobId() {
            return jobId;
        }

        public DownloadSink createRecord(String eventsPath) {
            // Uses the tag set through setTag; a command never tagged passes 0.
            return new DownloadSink(getTag(), eventsPath, eventId, size);
        }

        @Override
        public String toString() {
            return "--> DownloadFile {\n" +
                    "\teventId: " + eventId + "\n" +
                    "\tsize: " + size + "\n" +
                    "}";
        }

        private long jobId;
        private final long eventId;
        private final int size;
    }
}
