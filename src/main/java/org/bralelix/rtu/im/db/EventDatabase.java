/*
 * Keeps IM events in one SQLite table behind static query, insert, update and delete methods
 * shaped like a ContentProvider's, all reaching the database through db, which keeps one shared
 * helper for the application context. Every write calls notifyChange on uri(context), which serves
 * here as the key for ContentResolver change notifications. Cursors from query watch that same
 * URI, so createLoader's CursorLoader and observers added by registerObserver both react to any
 * write. No call has to come first: the database file and table are created on first use.
 */
package org.bralelix.rtu.im.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * The IM events of this device (messages and files, both directions) in one SQLite table. Every
 * write notifies the observers of uri(context), and cursors from query are registered for it, so
 * loaders and observers see the change. Selections and values are passed as SQL parameters.
 */
public final class EventDatabase {
    /**
     * Names both the SQL table and the last path segment of uri(context).
     */
    private static final String TABLE = "events";
    /**
     * The single open helper, replaced in db when a different application context arrives; only
     * read and written under db's synchronized lock.
     */
    private static Helper helper;

    private EventDatabase() {
    }

    public static Uri uri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".im/" + TABLE);
    }

    public static Cursor query(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An empty projection becomes null so SQLite returns all columns, as a null one would; no
        // GROUP BY or HAVING is applied.
        Cursor cursor = db(context).query(TABLE, projection == null || projection.length == 0 ? null : projection,
                selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls made by insert, update and
        // delete.
        cursor.setNotificationUri(context.getContentResolver(), uri(context));
        return cursor;
    }

    /**
     * Returns uri(context) with the new row id as its last path segment.
     */
    public static Uri insert(Context context, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted; notifyChange still
        // runs and the returned URI then ends in -1.
        long rowId = db(context).insert(TABLE, null, values);
        notifyChange(context);
        return ContentUris.withAppendedId(uri(context), rowId);
    }

    /**
     * Updates the row with this _id, further limited by selection when one is given.
     */
    public static int updateRow(Context context, String rowId, ContentValues values, String selection, String[] selectionArgs) {
        // Example: rowId "7", selection "incoming=?" and args {"1"} give where "_id=? AND
        // (incoming=?)" and args {"7","1"}; the parentheses keep an OR inside selection from
        // widening the _id limit.
        String where = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
        // rowId always fills slot 0 to match the leading _id=? placeholder, and the caller's args
        // follow in their own order.
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = rowId;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return update(context, values, where, args);
    }

    public static int update(Context context, ContentValues values, String selection, String[] selectionArgs) {
        // Observers are notified even when no row matched and count is 0.
        int count = db(context).update(TABLE, values, selection, selectionArgs);
        notifyChange(context);
        return count;
    }

    public static int delete(Context context, String selection, String[] selectionArgs) {
        // A null selection deletes every row, which UserAccount.clear relies on.
        int count = db(context).delete(TABLE, selection, selectionArgs);
        notifyChange(context);
        return count;
    }

    public static void releaseCursor(Context context, Cursor cursor) {
        cursor.close();
    }

    public static void registerObserver(Context context, boolean notifyForDescendants, ContentObserver observer) {
        // notifyForDescendants only matters for URIs below uri(context); notifyChange in this
        // class always fires on uri(context) itself.
        context.getContentResolver().registerContentObserver(uri(context), notifyForDescendants, observer);
    }

    public static void unregisterObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * A loader of query(...) that reloads when the events change.
     */
    public static Loader<Cursor> createLoader(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new CursorLoader(context) {
            // ForceLoadContentObserver makes the loader reload when the cursor it returned reports
            // a change.
            private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

            @Override
            public Cursor loadInBackground() {
                Cursor cursor = query(getContext(), projection, selection, selectionArgs, sortOrder);
                // getCount makes the query actually run here on the loader's background thread, so
                // the cursor window is filled before the cursor reaches the UI thread.
                cursor.getCount();
                cursor.registerContentObserver(observer);
                return cursor;
            }
        };
    }

    private static void notifyChange(Context context) {
        context.getContentResolver().notifyChange(uri(context), null);
    }

    /**
     * Synchronized so concurrent callers share one helper; a context whose application context
     * differs from the helper's closes the old helper and opens a new one, and getWritableDatabase
     * creates the file and runs onCreate on first use.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helper.context != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new Helper(app);
        }
        return helper.getWritableDatabase();
    }

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            // Database file im_events.db at schema version 1.
            super(context, "im_events.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the AUTOINCREMENT key that updateRow matches and insert appends to its URI;
            // every other INTEGER column defaults to 0, so rows inserted without it read 0 rather
            // than null, while TEXT and BLOB columns stay null.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "event_id INTEGER DEFAULT 0, "
                    + "remote_id TEXT, "
                    + "remote_id_type INTEGER DEFAULT 0, "
                    + "conference_id TEXT, "
                    + "event_time INTEGER DEFAULT 0, "
                    + "is_new INTEGER DEFAULT 0, "
                    + "message_text TEXT, "
                    + "transaction_id INTEGER DEFAULT 0, "
                    + "event_type INTEGER DEFAULT 0, "
                    + "incoming INTEGER DEFAULT 0, "
                    + "deleted INTEGER DEFAULT 0, "
                    + "filename TEXT, "
                    + "preview BLOB, "
                    + "job_id INTEGER DEFAULT 0, "
                    + "tag INTEGER DEFAULT 0, "
                    + "size INTEGER DEFAULT 0, "
                    + "downloaded INTEGER DEFAULT 0, "
                    + "completed INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
