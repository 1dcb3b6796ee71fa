/*
 * Keeps the local call history in the SQLite table "calllog". saveCall and updateCalls insert
 * Session records, getAllCalls and getNewCalls read rows back as CallLogEntry objects, and
 * groupCalls folds those into CallGroup lists keyed by the other party's formatted number. The
 * is_new_entry flag is set only for saved missed calls and is cleared through updateIntWhere. Most
 * public methods open and close their own connection, and many of them are synchronized on the
 * helper. getNewCalls and queryCalls work on a database that stays open. The change listener is
 * told after each save.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.model.ContactOperations;
import app.model.LocalAccount;
import app.model.RtuServerMissedCall;
import app.model.SipAccount;

import app.call2.CallGroup;

import app.sip2.CallDirection;
import app.sip2.CallInfo;
import app.sip2.Session;
import app.sip2.SipFactory;

import app.imageloader.CallUtils;

import ru.bralelix.rtuclient.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.styleable.Completion;
import app.styleable.ResultCallback;

public class CallLogDbHelper extends SQLiteOpenHelper {

    private Context context;

    public CallLogDbHelper(Context context)
    {
        // The database is at version 4. onUpgrade migrates versions 2 and 3 in place and rebuilds
        // the table for any other version.
        super(context, "rtuclientdb.db", null, 4);
        this.context=context;
    }

    /**
     * Drops a trailing "-digits" suffix, looking only at the last dash. For example, "abc-12"
     * becomes "abc" and "a-1-2" becomes "a-1". "abc", "a-b1", null and empty strings come back
     * unchanged.
     */
    private String stripNumericSuffix(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        int pos = str.lastIndexOf("-");
        if (pos == -1) {
            return str;
        }

        // This rejects a dash in the last position, such as "abc-" with pos 3 and length 4.
        // Without it the suffix would be empty, and TextUtils.isDigitsOnly("") is true, so "abc-"
        // would be cut to "abc".
        if (pos > str.length() - 2) {
            return str;
        }

        String suffix = str.substring(pos + 1);

        if (!TextUtils.isDigitsOnly(suffix)) {
            return str;
        }

        return str.substring(0, pos);
    }

    private void recreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS calllog");
        onCreate(db);
    }

    /**
     * Sets fieldValue to valueTo on every row where fieldWhat equals valueWhat; the column names
     * are concatenated, and the value is bound. When a callback is given, it learns whether any
     * new-flagged rows remain. That check reads on the same connection, before the close.
     */
    public synchronized void updateIntWhere(String fieldValue, String fieldWhat, String valueWhat, int valueTo, MessagingListener callback) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(fieldValue, valueTo);
        String strFilter = fieldWhat+"=?";
        String[] args=new String[]{valueWhat};
        SQLiteDatabase db = this.getWritableDatabase();
        db.update("calllog", contentValues, strFilter, args);
        if (callback != null) {
            List<Session> newCalls = getNewCalls(db);
            if (newCalls != null) {
                callback.onResult(newCalls.size() > 0);
            }
        }
        db.close();
    }

    /**
     * Leaves the database open; the caller owns the returned cursor and must close it.
     */
    public Cursor queryCalls(String table, String[] columns, String selection, String[] selectArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db=this.getWritableDatabase();
        return db.query(table, columns, selection, selectArgs, groupBy, having, orderBy);
    }

    /**
     * Builds a missed incoming call from a server record; storing it is left to updateCalls, which
     * keeps a call the log already holds once. Returns null if there is no
     * SIP account or no local account, or if either address cannot be created. Both addresses use
     * the account's WebRTC-to-SIP host and port.
     */
    public Session createCallEntry(RtuServerMissedCall missedCall) {
        Session call = null;

        SipAccount account = (SipAccount) App.Companion.getDiContainer().getSipAccountRepository().getSipAccountLiveData().getValue();
        if (account == null) {
            return call;
        }

        CallInfo from = SipFactory.createAddress(account.getWebrtcToSipAddr(), String.valueOf(account.getWebrtcToSipPort()), CallUtils.normalizeNumber(missedCall.getNumber()));

        LocalAccount localAccount = App.Companion.getDiContainer().getLocalAccountManager().getLocalAccount();
        if (localAccount == null) {
            return call;
        }

        CallInfo to = SipFactory.createAddress(account.getWebrtcToSipAddr(), String.valueOf(account.getWebrtcToSipPort()), CallUtils.normalizeNumber(localAccount.getLogin()));

        if (from == null || to == null) {
            return call;
        }

        // The server's count goes into the duration slot. The entry gets newEntry 1, so once saved
        // it is counted as unseen, and it carries the server's call id and guid.
        call = new CallLogEntry(
                from.getAddress(),
                to.getAddress(),
                CallDirection.INCOMING.toString(),
                Session.CallStatus.MISSED.getCode(),
                missedCall.getTimestamp(),
                missedCall.getCount(),
                Session.ResponseCode.NONE.getCode(),
                missedCall.getCallId(),
                1,
                missedCall.getGuid());

        return call;
    }

    /**
     * Inserts one row and returns it as a CallLogEntry: the call itself if it already is one,
     * otherwise a new entry built from its fields. Only a CallLogEntry keeps its own guid; any
     * other call gets the constant guid that onUpgrade also writes.
     */
    public synchronized Session saveCall(Session call) {
        Session entry = call;
        int isNew = 0;
        String guid = "11111111";

        // Only missed calls are stored as new, so getNewCalls and the missed-call counts see
        // nothing else.
        if (call.getLocalInfo() == Session.CallStatus.MISSED) {
            isNew = 1;
        }

        String callId = call.getUsername();
        // Incoming ids are stored without their numeric suffix, so "abc-12" is stored as "abc".
        // containsCalls strips the same way when it matches.
        if (call.getDirection() == CallDirection.INCOMING) {
            callId = stripNumericSuffix(callId);
        }

        if (!(call instanceof CallLogEntry)) {
            entry = new CallLogEntry(call.getCallInfo().getAddress(), call.getRemoteInfo().getAddress(), call.getDirection().toString(), call.getLocalInfo().getCode(), call.getTimeout(), call.getPort(), call.getDefaultDirection().getCode(), callId, isNew, "11111111");
        } else {
            guid = ((CallLogEntry)call).getGuid();
        }

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("call_from", call.getCallInfo().getAddress());
        values.put("call_to", call.getRemoteInfo().getAddress());
        values.put("call_direction", call.getDirection().toString());
        values.put("call_status", call.getLocalInfo().getCode());
        values.put("call_timestamp", call.getTimeout());
        values.put("call_duration", call.getPort());
        values.put("call_reason", call.getDefaultDirection().getCode());
        values.put("call_id", callId);
        values.put("is_new_entry", isNew);
        values.put("call_guid", guid);

        db.insert("calllog","null",values);
        db.close();
        // Runs after the close, so the listener can reopen the database.
        notifyChanged();

        return entry;
    }

    /**
     * Rows come back in table order, with no ORDER BY. Rows with an empty call_from or call_to are
     * skipped.
     */
    public synchronized List<Session> getAllCalls() {
        List<Session> callsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor indexes 0 to 9 below depend on this column order.
        String[] columns={"call_from","call_to","call_direction","call_status","call_timestamp","call_duration",
                "call_reason","call_id","is_new_entry","call_guid"};
        Cursor cursor = db.query("calllog",columns, null, null, null, null, null);
        if (cursor!=null ) {
            if (cursor.moveToFirst()) {
                do{
                    String callFor=cursor.getString(0);
                    String callTo=cursor.getString(1);
                    String direction=cursor.getString(2);
                    int status=cursor.getInt(3);
                    long timestamp=cursor.getLong(4);
                    int duration=cursor.getInt(5);
                    int reason=cursor.getInt(6);
                    String callId=cursor.getString(7);
                    int isNewEntry=cursor.getInt(8);
                    String guid=cursor.getString(9);
                    if (!TextUtils.isEmpty(callFor) && !TextUtils.isEmpty(callTo)) {
                        callsList.add(new CallLogEntry(callFor, callTo, direction, status, timestamp, duration, reason, callId, isNewEntry, guid));
                    }
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return callsList;
    }

    /**
     * Reads every row and keeps the rows flagged 1 in Java. Unlike getAllCalls, it does not skip
     * rows with empty addresses. It does not close db, because the caller owns it.
     */
    public List<Session> getNewCalls(SQLiteDatabase db) {
        List<Session> callsList = new ArrayList<>();
        String[] columns = {"call_from", "call_to", "call_direction", "call_status", "call_timestamp", "call_duration",
            "call_reason", "call_id", "is_new_entry", "call_guid"};
        Cursor cursor = db.query("calllog", columns, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int isNewEntry = cursor.getInt(8);
                if (isNewEntry == 1) {
                    String callFor = cursor.getString(0);
                    String callTo = cursor.getString(1);
                    String direction = cursor.getString(2);
                    int status = cursor.getInt(3);
                    long timestamp = cursor.getLong(4);
                    int duration = cursor.getInt(5);
                    int reason = cursor.getInt(6);
                    String callId = cursor.getString(7);
                    String guid = cursor.getString(9);
                    callsList.add(new CallLogEntry(callFor, callTo, direction, status, timestamp, duration, reason, callId, isNewEntry, guid));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return callsList;
    }

    /**
     * There is only one listener; setting a new one replaces the old one.
     */
    private Completion changeListener;

    /** The listener is told after a call is saved (null removes it). */
    public void setChangeListener(Completion listener) {
        changeListener = listener;
    }

    public void notifyChanged() {
        // Copying the field to a local first means that a setChangeListener(null) made between the
        // null check and the call cannot cause a NullPointerException.
        Completion listener = changeListener;
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * One group per number of the other party (as formatted), newest group first; in each group
     * the newest call comes first.
     */
    private List<CallGroup> groupCalls(List<Session> calls) {
        // Oldest first, because CallGroup.addCall puts each call it gets at the front.
        Collections.sort(calls, (first, second) -> Long.compare(first.getTimeout(), second.getTimeout()));
        // Trace: A at t=5, B at t=7 and A at t=9 are sorted to 5, 7, 9. Group A receives 5 and
        // then 9 at the front, giving [9, 5], and group B holds [7]. The closing sort then orders
        // the groups. The sort also reorders the caller's list.
        Map<String, CallGroup> groups = new LinkedHashMap<>();
        for (Session call : calls) {
            CallGroup group = groups.get(call.getServer());
            if (group == null) {
                group = new CallGroup();
                groups.put(call.getServer(), group);
            }
            group.addCall(call);
        }
        List<CallGroup> result = new ArrayList<>(groups.values());
        Collections.sort(result, CallGroup.TIME_ORDER);
        return result;
    }

    public List<CallGroup> getCallGroups() {
        return groupCalls(getAllCalls());
    }

    /** The groups of the missed calls not seen yet. */
    public synchronized List<CallGroup> getMissedCallGroups() {
        // Uses its own connection for getNewCalls and closes it before filtering, because
        // getNewCalls leaves the database open.
        SQLiteDatabase db = getReadableDatabase();
        List<Session> newCalls = getNewCalls(db);
        db.close();
        List<Session> missed = new ArrayList<>();
        for (Session call : newCalls) {
            if (CallUtils.isMissed(call)) {
                missed.add(call);
            }
        }
        return groupCalls(missed);
    }

    /**
     * Adds up the calls in every missed group, so each unseen missed call counts once.
     */
    public int getMissedCallCount() {
        int count = 0;
        for (CallGroup group : getMissedCallGroups()) {
            count += group.getCalls().size();
        }
        return count;
    }

    /**
     * Counts every row flagged new, without the CallUtils.isMissed filter that getMissedCallCount
     * applies.
     */
    public synchronized int getNewCallCount() {
        SQLiteDatabase db = getReadableDatabase();
        int count = getNewCalls(db).size();
        db.close();
        return count;
    }

    /** A line for the diagnostics: how many calls the log holds and how many are new. */
    public String getHistoryState() {
        // The two counts come from separate reads, so a save made between them can make the counts
        // disagree.
        return "calllog: " + getAllCalls().size() + " calls, " + getNewCallCount() + " new";
    }

    /**
     * True when the log holds any of these calls: matched by call id, or by the id saveCall stores
     * together with the call's time, as incoming ids that differ only in the suffix are stored
     * alike.
     */
    public synchronized boolean containsCalls(List<Session> calls) {
        // A null list or an empty list gives false.
        if (calls == null) {
            return false;
        }
        SQLiteDatabase db = getReadableDatabase();
        boolean found = false;
        for (Session call : calls) {
            String callId = call.getUsername();
            if (call.getDirection() == CallDirection.INCOMING) {
                callId = stripNumericSuffix(callId);
            }
            // AND binds tighter than OR, so this matches call_id equal to the raw id, or call_id
            // equal to the stripped id together with the same timestamp. For example, incoming
            // "abc-12" at t=100 matches a stored "abc" only when that row's timestamp is 100.
            Cursor cursor = db.query("calllog", new String[]{"_id"}, "call_id=? OR call_id=? AND call_timestamp=?", new String[]{call.getUsername(), callId, String.valueOf(call.getTimeout())}, null, null, null);
            found = found || cursor.getCount() > 0;
            cursor.close();
        }
        db.close();
        return found;
    }

    /**
     * Saves the calls the log does not hold yet, then hands them to the callback with a completion
     * that tells the change listener.
     */
    public void updateCalls(List<Session> calls, ResultCallback callback) {
        List<Session> saved = new ArrayList<>();
        for (Session call : calls) {
            // Each call is checked and saved on its own, so a call that appears twice in the list
            // is saved only once: the second copy finds the row that the first copy wrote. The
            // list must not be null.
            if (!containsCalls(Collections.singletonList(call))) {
                saved.add(saveCall(call));
            }
        }
        // The callback runs even when nothing was saved. saveCall has already notified the
        // listener once for each saved call.
        callback.onResult(saved, this::notifyChanged);
    }

    /** Deletes every call with this number of the other party. */
    public void deleteContactCalls(String number) {
        // The number is compared with each group's getServer and getProxy values, so it must be
        // given in the same form. Deletion goes through deleteGroup, which matches rows by
        // timestamp.
        for (CallGroup group : getCallGroups()) {
            if (number.equals(group.getServer()) || number.equals(group.getProxy())) {
                deleteGroup(group);
            }
        }
    }

    public String getLastNumber() {
        List<Session> calls = getAllCalls();
        Session last = null;
        for (Session call : calls) {
            // Because the comparison is >=, the later row in table order wins when timestamps are
            // equal. An empty log gives "".
            if (last == null || call.getTimeout() >= last.getTimeout()) last = call;
        }
        return last == null ? "" : last.getNumber();
    }

    public void clearMissedEvents() {
        // Sets is_new_entry to 0 on every row that has 1. No callback is given, so nothing is
        // reported.
        updateIntWhere("is_new_entry", "is_new_entry", "1", 0, null);
    }

    public synchronized void resetDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Dropping and recreating the table deletes the whole history.
        recreateTable(db);
        db.close();
    }

    public void onCreate(SQLiteDatabase db) {
        // _id is the rowid key. is_new_entry defaults to 0, so rows without that value count as
        // seen.
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY,call_from TEXT,call_to TEXT,"+
        "call_direction TEXT,call_status INTEGER,call_timestamp INTEGER,call_duration INTEGER,"+
        "call_reason INTEGER,call_id TEXT,is_new_entry INTEGER DEFAULT 0,call_guid TEXT )");
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade rebuilds the table and loses all rows.
        recreateTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 2 and 3 lack the call_id, is_new_entry and call_guid columns; other versions are rebuilt
        if ((oldVersion == 2 || oldVersion == 3) && newVersion == 4) {
            String[] columns = { "_id" };
            db.execSQL("ALTER TABLE calllog ADD COLUMN call_id  TEXT");
            db.execSQL("ALTER TABLE calllog ADD COLUMN is_new_entry  INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE calllog ADD COLUMN call_guid  TEXT");
            Cursor cursor = db.query("calllog", columns, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    // Each old row gets a unique call_id of 1000000 plus its _id, so _id 7 gets
                    // "1000007". It also gets the same constant guid that saveCall uses. The
                    // update below recovers the _id by subtracting 1000000.
                    int ident = 1000000 + cursor.getInt(0);

                    values.put("call_id", Integer.toString(ident));
                    values.put("call_guid", "11111111");

                    db.update("calllog", values, "_id=?", new String[]{Integer.toString(ident - 1000000)});
                } while (cursor.moveToNext());
            }

            cursor.close();
        } else {
            recreateTable(db);
        }
    }

    /**
     * Rows are matched only by call_timestamp, so every row that shares a call's timestamp is
     * deleted as well. The callback runs after the close, and the change listener is not told.
     */
    public synchronized void deleteCalls(List<CallGroup> callGroups, CallsDeletedListener callback) {
        SQLiteDatabase db = getWritableDatabase();
        for (CallGroup group : callGroups) {
            for (Session call : group.getCalls()) {
                db.delete("calllog", "call_timestamp=?", new String[]{ String.valueOf(call.getTimeout()) });
            }
        }
        db.close();
        callback.onDeleted();
    }

    public synchronized void deleteGroup(CallGroup group) {
        for (Session call : group.getCalls()) {
            // Opens and closes a connection for each call, and matches rows by timestamp alone, as
            // deleteCalls does.
            SQLiteDatabase db = getWritableDatabase();
            db.delete("calllog", "call_timestamp=?", new String[]{ String.valueOf(call.getTimeout()) });
            db.close();
        }
    }

    /**
     * A read-only Session view of one stored row. Both addresses are parsed back from their stored
     * strings with SipFactory.createAddress. The getters map onto the columns: getPort is the
     * duration, getTimeout the timestamp, getUsername the call id, getDefaultDirection the reason
     * and isEnabled the new flag.
     */
    private class CallLogEntry implements Session {

        private CallInfo from;
        private CallInfo to;
        private final Session.CallStatus status;
        private CallDirection direction;
        private final long timestamp;
        private final int duration;
        private String callId;
        private boolean flagged;
        private boolean newEntry;
        private Session.ResponseCode reason;
        private String guid;

        public CallLogEntry(String fromJson, String toJson, String dirString, int statusCode, long timestamp, int duration, int reason, String callId, int newEntry, String guid) {
            from = SipFactory.createAddress(fromJson);
            to = SipFactory.createAddress(toJson);
            // Only the exact string "CallOutgoing" gives OUTGOING; every other non-null value is
            // read as INCOMING.
            if (dirString.equals("CallOutgoing")) {
                direction = CallDirection.OUTGOING;
            } else {
                direction = CallDirection.INCOMING;
            }
            status = Session.CallStatus.fromCode(statusCode);
            this.timestamp = timestamp;
            this.duration = duration;
            this.reason = Session.ResponseCode.fromCode(reason);
            this.callId = callId;
            // Any nonzero value counts as new.
            if (newEntry == 0) {
                this.newEntry = false;
            } else {
                this.newEntry = true;
            }
            this.guid = guid;
        }

        @Override
        public Session.CallStatus getLocalInfo() {
            return status;
        }

        public String getGuid() {
            return guid;
        }

        @Override
        public String getUsername() {
            return callId;
        }

        @Override
        public boolean isRegistered() {
            return (getDirection() == CallDirection.INCOMING);
        }

        @Override
        public CallDirection getDirection() {
            return direction;
        }

        @Override
        public boolean isActive() {
            // Every stored entry reports itself as active, whatever setActive was given.
            return true;
        }

        @Override
        public CallInfo getCallInfo() {
            return from;
        }

        @Override
        public String getServer() {
            // Groups are keyed on this formatted number, so calls whose numbers format alike share
            // a group.
            return ContactOperations.formatPhoneNumber(getNumber());
        }

        @Override
        public CallInfo getRemoteInfo() {
            return to;
        }

        @Override
        public int getPort() {
            return duration;
        }

        @Override
        public boolean isSecure() {
            return flagged;
        }

        // Number of the other party: the caller for incoming calls, the callee otherwise
        @Override
        public String getNumber() {
            if (getDirection() == CallDirection.INCOMING) {
                return getCallInfo() != null ? getCallInfo().getNumber() : "";
            }
            return getRemoteInfo() != null ? getRemoteInfo().getNumber() : "";
        }

        @Override
        public Session.ResponseCode getDefaultDirection() {
            return reason;
        }

        @Override
        public boolean isEnabled() {
            return newEntry;
        }

        @Override
        public void setActive(boolean active) {
            // This stores the flag that isSecure returns, not the value that isActive returns.
            flagged = active;
        }

        @Override
        public void setSecure(boolean secure) {
            // This changes the flag that isEnabled returns, only in memory; the row's is_new_entry
            // is not touched.
            newEntry = secure;
        }

        @Override
        public long getTimeout() {
            return timestamp;
        }
    }
}
