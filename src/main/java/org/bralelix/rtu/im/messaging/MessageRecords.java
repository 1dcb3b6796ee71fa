package org.bralelix.rtu.im.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.support.Logger2;
import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.db.EventDatabase;

import java.util.Date;

/**
 * Defines methods which modify persistent dataset
 */
abstract class MessageRecords {
    /**
     * Write incoming text to inbox
     *
     * @param eventId   event id
     * @param contactId contact id
     * @param eventTime time of event
     * @param text      text of message
     */
    static void saveIncomingText(Context context, long eventId, String contactId, Date eventTime, String text) {
        // The single-argument Contact constructor supplies the type. deleted is true, so an
        // incoming text is always stored with is_new set.
        final Contact contact = new Contact(contactId);
        MessageRecords.saveMessage(context, eventId, contact, 0, text, eventTime, true);
    }

    /**
     * Write message to persistent storage
     *
     * @param eventId   event id
     * @param contact   contact id
     * @param status    status of message to create ( will be saved, if not read )
     * @param text      text of message
     * @param timestamp timestamp of event
     * @param deleted   if true, message is marked new regardless of status
     */
    static void saveMessage(Context context, long eventId, Contact contact, int status, String text, Date timestamp, boolean deleted) {
        ContentValues cv = new ContentValues();
        cv.put("event_id", eventId);
        cv.put("remote_id", contact.getContactId());
        cv.put("remote_id_type", contact.getContactTypeCode());
        cv.put("event_time", timestamp.getTime());

        // When deleted is true, is_new is 1 whatever the status. Otherwise is_new is set unless
        // status is 2; for example, status 2 and not deleted gives is_new 0. The deleted column
        // itself is always written 0.
        if (!deleted)
            cv.put("is_new", status != 2);
        else
            cv.put("is_new", 1);

        cv.put("message_text", text);
        cv.put("incoming", 1);
        cv.put("transaction_id", 0);
        cv.put("deleted", 0);

        Cursor c = null;
        try {
            // Upsert keyed on event_id: the first matching row is updated, otherwise a row is
            // inserted. If several rows share the event id, only the first changes.
            c = EventDatabase.query(context,
                    new String[]{"_id"},
                    "event_id=?",
                    new String[]{String.valueOf(cv.get("event_id"))},
                    null);

            // check if status already exists
            if (c == null || c.getCount() == 0 || !c.moveToFirst()) {
                EventDatabase.insert(context, cv);
            } else {
                final String rowId = c.getString(c.getColumnIndex("_id"));
                EventDatabase.updateRow(context, rowId, cv, null, null);
            }
        } finally {
            if (c!=null)
                c.close();
        }

    }

    /**
     * Set transaction of message without one and reset its event id
     *
     * @param eventId       status row id
     * @param transactionId transaction id
     */
    static void clearTransaction(Context context, long eventId, long transactionId) {
        ContentValues cv = new ContentValues();
        cv.put("transaction_id", transactionId);
        cv.put("event_id", 0);

        Cursor c = null;
        try {
            // The eventId argument is matched against _id. The update happens only while the row
            // still has transaction_id 0. It then links the transaction and resets event_id to 0,
            // and a missing row changes nothing.
            c = EventDatabase.query(context,
                    new String[]{"_id"},
                    "_id=? AND transaction_id=?",
                    new String[]{String.valueOf(eventId), String.valueOf(0)}, null);

            // check if status already exists
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                final String rowId = c.getString(c.getColumnIndex("_id"));
                EventDatabase.updateRow(context, rowId, cv, null, null);
            }

        } finally {
            if (c!=null)
                c.close();
        }
    }

    /**
     * Replace transaction of message and reset its event id
     */
    static void updateTransaction(Context context, long transactionId, long oldTransactionId, long newTransactionId) {
        final ContentValues cv2 = new ContentValues();
        cv2.put("transaction_id", newTransactionId);
        cv2.put("event_id", 0);

        Cursor c = null;
        try {
            // The first id is matched against _id, and the row changes only while its transaction
            // is still oldTransactionId, so a stale old id leaves the row alone.
            c = EventDatabase.query(context,
                    new String[]{"_id"},
                    "_id=? AND transaction_id=?",
                    new String[]{String.valueOf(transactionId), String.valueOf(oldTransactionId)}, null);

            // check if status already exists
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                final String rowId = c.getString(c.getColumnIndex("_id"));
                EventDatabase.updateRow(context, rowId, cv2, null, null);
            }

        } finally {
            if (c!=null)
                c.close();
        }
    }

    /**
     * Delete events by remote id
     *
     * @param remoteId remote id
     */
    public static void deleteByRemoteId(Context context, String remoteId) {
        // Deletes every row for this remote id, whatever its remote_id_type.
        EventDatabase.delete(context, "remote_id=?", new String[]{remoteId});
    }

    /**
     * Delete events with specified event id
     */
    public static void deleteEventsById(Context context, long eventId) {
        EventDatabase.delete(context, "event_id=?", new String[]{String.valueOf(eventId)});
    }

    static void removeEvent(Context context, long eventId) {
        // Deletes every row sharing the event id, the same as deleteEventsById.
        EventDatabase.delete(context, "event_id=?",
                new String[]{String.valueOf(eventId)});
    }

    /**
     * Mark file as downloaded
     *
     * @param eventId    event id
     * @param fileJobId  downloaded size
     */
    public static void markDownloaded(Context context, long eventId, int fileJobId) {
        final ContentValues cvFile = new ContentValues();
        // The fileJobId argument is written into the downloaded column.
        cvFile.put("downloaded", fileJobId);
        cvFile.put("completed", 1);
        MessageRecords.updateById(context, eventId, cvFile);
        logAllFileEvents(context);
    }

    /**
     * Mark file to fail
     *
     * @param eventId event id
     * @param reason  error reason
     */
    public static void markFileFailed(Context context, long eventId, String reason) {
        final ContentValues cvFile = new ContentValues();
        // completed 2 marks a failed file. The reason is written over the filename column.
        cvFile.put("completed", 2);
        cvFile.put("filename", reason);
        MessageRecords.updateById(context, eventId, cvFile);
        logAllFileEvents(context);
    }

    /**
     * Update progress of event loading
     *
     * @param eventId    event id
     * @param loadedSize file size loaded yet
     * @param totalSize  file size
     */
    public static void updateFileProgress(Context context, long eventId, int loadedSize, int totalSize) {
        final ContentValues cvFile = new ContentValues();
        cvFile.put("size", totalSize);
        cvFile.put("downloaded", loadedSize);
        cvFile.put("completed", 1);
        // These updates go by row _id. If no row matches, nothing is written, but the file-event
        // log still runs and reads every file row.
        MessageRecords.updateById(context, eventId, cvFile);
        logAllFileEvents(context);

    }

    /**
     * Set job id of file
     *
     * @param eventId   event id
     * @param fileJobId job id
     */
    public static void markJobCompleted(Context context, long eventId, long fileJobId) {
        final ContentValues cvFile = new ContentValues();
        cvFile.put("job_id", fileJobId);
        cvFile.put("completed", 1);
        MessageRecords.updateById(context, eventId, cvFile);
        logAllFileEvents(context);

    }

    public static void markJobFinished(Context context, long eventId, long fileJobId) {
        final ContentValues cvFile = new ContentValues();
        cvFile.put("job_id", fileJobId);
        cvFile.put("completed", 1);
        MessageRecords.updateById(context, eventId, cvFile);
        logAllFileEvents(context);

    }

    public static void markFailed(Context context, long eventId) {
        final ContentValues cvFile = new ContentValues();
        cvFile.put("completed", 2);
        MessageRecords.updateById(context, eventId, cvFile);
        logAllFileEvents(context);
    }

    public static void markJobDone(Context context, long eventId, long fileJobId) {
        final ContentValues cvFile = new ContentValues();
        cvFile.put("job_id", fileJobId);
        cvFile.put("completed", 1);
        MessageRecords.updateById(context, eventId, cvFile);
        logAllFileEvents(context);

    }

    public static void setJobPreview(Context context, long eventId, long fileJobId, byte[] vImgPreview) {
        final ContentValues cvFile = new ContentValues();
        cvFile.put("job_id", fileJobId);
        cvFile.put("preview", vImgPreview);
        cvFile.put("completed", 1);
        MessageRecords.updateById(context, eventId, cvFile);
        logAllFileEvents(context);
    }

    /**
     * Return event time stored for remote id, or current time if there is none
     *
     * @param remoteId remote connect id
     * @return event time
     */
    public static long getEventTime(Context context, String remoteId, String eventId) {
        long eventTime = System.currentTimeMillis();

        Cursor c = null;
        try {
            c = EventDatabase.query(context,
                    new String[]{"event_time"},
                    "remote_id=?", new String[]{remoteId},
                    eventId);

            // Only the first row is used. With no row, the current time set above is returned.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                eventTime = c.getLong(c.getColumnIndex("event_time"));
            }
        } finally {
            if (c!=null)
                c.close();
        }
        return eventTime;
    }

    /**
     * Write incoming file event
     * @param eventId   event id
     * @param eventTime time of event
     * @param contact               contact id
     * @param fileSize  file size
     * @param vImgPreview vignette
     * @return id of stored file
     */
    public static long insertIncomingFile(Context context, long eventId, Date eventTime, Contact contact, int fileSize, byte[] vImgPreview, boolean isNew) {
        final ContentValues statusCv = new ContentValues();
        statusCv.put("event_id", eventId);
        statusCv.put("remote_id", contact.getContactId());
        statusCv.put("remote_id_type", contact.getContactTypeCode());
        statusCv.put("event_time", eventTime.getTime());
        statusCv.put("is_new", isNew);
        // event_type 1 marks file rows; logAllFileEvents filters on it.
        statusCv.put("event_type", 1);
        statusCv.put("incoming", 1);
        statusCv.put("size", fileSize);
        statusCv.put("preview", vImgPreview);
        final long rowId = MessageRecords.upsertByEventId(context, eventId, statusCv);
        logAllFileEvents(context);

        return rowId;
    }

    /**
     * Write outgoing file event
     * @param eventId  event id
     * @param timestamp         time of event
     * @param contact           contact id
     */
    public static long insertOutgoingFile(Context context, long eventId, Date timestamp, Contact contact, int fileSize, byte[] vImgPreview) {

        final ContentValues statusCv = new ContentValues();
        statusCv.put("event_id", eventId);
        statusCv.put("remote_id", contact.getContactId());
        statusCv.put("remote_id_type", contact.getContactTypeCode());
        statusCv.put("event_time", timestamp.getTime());
        statusCv.put("is_new", 0);
        statusCv.put("event_type", 1);
        statusCv.put("incoming", 0);
        statusCv.put("size", fileSize);
        statusCv.put("preview", vImgPreview);


        final long rowId = MessageRecords.upsertByEventId(context, eventId, statusCv);
        logAllFileEvents(context);

        return rowId;
    }

    /**
     * Update size of file
     *
     * @param eventId event id
     * @param fileSize file size
     * @return file's rowId
     */
    public static long insertFileSize(Context context, long eventId, int fileSize) {
        // Only event_id and size are set, so a row created by this call has no remote id, type or
        // time.
        final ContentValues outgoingFileOrm = new ContentValues();
        outgoingFileOrm.put("event_id", eventId);
        outgoingFileOrm.put("size", fileSize);

        final long rowId = MessageRecords.upsertByEventId(context, eventId, outgoingFileOrm);
        logAllFileEvents(context);
        return rowId;
    }

    /**
     * UPDATE OR INSERT EVENT into status storage
     *
     * @param eventId     event id
     * @param truncatedCv cv
     * @return rowId of status
     */
    private static long upsertByEventId(Context context, long eventId, ContentValues truncatedCv) {
        // try to update existing event
        long rowId = MessageRecords.updateByEventId(context, eventId, truncatedCv);
        // not updated ? add new status
        if (rowId == -1)
            rowId = Long.parseLong(EventDatabase.insert(context, truncatedCv).getLastPathSegment());

        // This is the row id from the update. When no row had this event id, it is the id parsed
        // from the insert URI's last path segment, and a non-numeric segment throws
        // NumberFormatException.
        return rowId;
    }

    /**
     * INSERT FILE
     */
    public static long insertFileRecord(Context context, Contact contact, String fileName) {
        // No event_id is written. The row starts with completed 1 and zero sizes, and its new row
        // id is returned.
        final ContentValues fileCv = new ContentValues();
        fileCv.put("remote_id", contact.getContactId());
        fileCv.put("remote_id_type", contact.getContactTypeCode());
        fileCv.put("event_time", System.currentTimeMillis());
        fileCv.put("is_new", 0);
        fileCv.put("event_type", 1);
        fileCv.put("incoming", 0);
        fileCv.put("deleted", 0);
        fileCv.put("filename", fileName);
        fileCv.put("job_id", 0);
        fileCv.put("size", 0);
        fileCv.put("downloaded", 0);
        fileCv.put("completed", 1);

        return Long.parseLong(EventDatabase.insert(context, fileCv).getLastPathSegment());
    }

    /**
     * Request to send text message
     *
     * @param contact       contact id
     * @param text          text to send
     * @param transactionId transaction id
     */
    static long insertTransactionMessage(Context context, long transactionId, Contact contact, String text) {

        // create message
        final ContentValues imCv = new ContentValues();
        // event_id stays 0 and transaction_id ties the row to the pending send. The outgoing
        // message starts with is_new 1.
        imCv.put("event_id", 0);
        imCv.put("transaction_id", transactionId);
        imCv.put("remote_id", contact.getContactId());
        imCv.put("remote_id_type", contact.getContactTypeCode());
        imCv.put("event_time", System.currentTimeMillis());
        imCv.put("is_new", 1);
        imCv.put("incoming", 0);
        imCv.put("message_text", text);
        imCv.put("deleted", 0);

        final Uri r = EventDatabase.insert(context, imCv);
        return Long.parseLong(r.getLastPathSegment());
    }

    static void saveTransactionMessage(Context context, long eventId, long transactionId, Contact contact, int status, String text, java.util.Date timestamp, boolean deleted) {
        ContentValues cv = new ContentValues();
        cv.put("event_id", eventId);
        cv.put("remote_id", contact.getContactId());
        cv.put("remote_id_type", contact.getContactTypeCode());
        cv.put("event_time", timestamp.getTime());
        if (!deleted)
            cv.put("is_new", status != 2);
        else
            cv.put("is_new", 1);

        cv.put("message_text", text);
        cv.put("incoming", 0);
        cv.put("transaction_id", 0);
        cv.put("deleted", 0);

        Cursor c = null;
        try {

            // A match is made by event id, or by transaction id only when it is nonzero, so a zero
            // transaction cannot match every unlinked row. The write then sets transaction_id 0;
            // for example, event 55 with transaction 7 turns the transaction-7 row into event 55
            // with no transaction.
            c = EventDatabase.query(context,
                    new String[]{"_id"},
                    "event_id=? OR (transaction_id=? AND transaction_id != ?)",
                    new String[]{String.valueOf(eventId), String.valueOf(transactionId), String.valueOf(0)}, null);

            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                final String rowId = c.getString(c.getColumnIndex("_id"));
                EventDatabase.updateRow(context, rowId, cv, null, null);
            } else {
                EventDatabase.insert(context, cv);
            }
        } finally {
            if (c!=null)
                c.close();
        }
    }

    /**
     * Log all file events
     */
    private static void logAllFileEvents(Context context) {
        // The log below reads columns by position, so this order must stay: 9 event_type, 12
        // filename, 13 preview, 14 job_id, 16 size, 17 downloaded, 18 completed.
        final String[] projection = new String[]{"_id",
                "event_id",
                "remote_id",
                "remote_id_type",
                "conference_id",
                "event_time",
                "is_new",
                "message_text",
                "transaction_id",
                "event_type",
                "incoming",
                "deleted",
                "filename",
                "preview",
                "job_id",
                "tag",
                "size",
                "downloaded",
                "completed",
        };
        Cursor c = null;
        try {
            c = EventDatabase.query(context, projection,
                    "event_type=?", new String[]{String.valueOf(1)},
                    null);

            Logger2.logVerbose("fdb_trace", "==");
            while (c != null && c.moveToNext()) {
                Logger2.logVerbose("fdb_trace", "id: " + c.getString(0) + " | "
                        + "eid: " + c.getString(1) + " | "
                        + "ct: " + c.getString(2) + " | "
                        + "et: " + c.getInt(9) + " | "
                        + "fn: " + c.getString(12) + " | "
                        + "pw: " + (c.getBlob(13) != null ? c.getBlob(13).length : 0) + " | "
                        + "ji: " + c.getInt(14) + " | "
                        + "sz: " + c.getInt(16) + " | "
                        + "ld: " + c.getInt(17) + " | "
                        + "dn: " + c.getInt(18) + " | "
                );
            }
            Logger2.logVerbose("fdb_trace", "==");
        } finally {
            if (c != null)
                c.close();
        }
    }


    /**
     * Clears is_new on every row with this event id.
     */
    static void markRead(Context context, long eventId) {
        final ContentValues cv = new ContentValues();
        cv.put("is_new", 0);
        EventDatabase.update(context, cv, "event_id=?",
                new String[]{String.valueOf(eventId)});
    }

    /**
     * Update by column
     *
     * @param columnName column name of field
     * @param values     values to write
     * @return row id of updated record
     */
    private static long updateByColumn(Context context, String columnName, String value, ContentValues values) {
        // -1 means no row matched and nothing was written.
        long rowId = -1;

        Cursor c = null;
        try {
            c = EventDatabase.query(context,
                    new String[]{columnName, "_id"},
                    columnName + "=?", new String[]{String.valueOf(value)},
                    null);

            // Only the first matching row is updated.
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                // update more attributes if event exists
                rowId = c.getLong(c.getColumnIndex("_id"));
                EventDatabase.updateRow(context, String.valueOf(rowId), values, null, null);
            }
        } finally {
            if (c!=null)
                c.close();
        }

        return rowId;
    }

    /**
     * Update by file id
     *
     * @param eventId       file id
     * @param truncatedFile file data
     * @return row id of updated record
     */
    private static long updateByEventId(Context context, long eventId, ContentValues truncatedFile) {
        return updateByColumn(context, "event_id", String.valueOf(eventId), truncatedFile);
    }

    /**
     * Update by row id
     *
     * @param rowId row id
     * @param truncatedFile values to write
     * @return row id of updated record
     */
    private static long updateById(Context context, long rowId, ContentValues truncatedFile) {
        return updateByColumn(context, "_id", String.valueOf(rowId), truncatedFile);
    }

    public static void setEventId(Context context, long id, long eventId) {
        final ContentValues cv2 = new ContentValues();
        cv2.put("event_id", eventId);
        // id is matched against the row's _id, not against event_id.
        MessageRecords.updateById(context, id, cv2);
    }
}
