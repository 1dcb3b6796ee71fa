/*
 * Stores call-forwarding rules in one SQLite table, "callforwarding", kept in its own database
 * file. insertRule turns a ForwardingRule into a row. The query, delete and update helpers work on
 * a database that the caller opened and must close, while clearTable and resetTable open and close
 * their own connection. Any change of schema version drops the table along with every rule in it.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.ForwardingRule;

import app.imageloader.CallUtils;

public class CallForwardingDbHelper extends SQLiteOpenHelper {

    public CallForwardingDbHelper(Context context)
    {
        super(context, "rtuclientcallforwardingsdb.db", null, 1);
    }

    private void recreateTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS callforwarding");
        onCreate(sqLiteDatabase);
    }

    /**
     * The table name is concatenated into the SQL, so it must be a real table name. VACUUM runs
     * after the delete so the file shrinks once the rows are gone.
     */
    public void clearTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + tableName);
        db.execSQL("VACUUM");
        db.close();
    }

    /**
     * The returned cursor reads from the caller's database, so the caller must close the cursor
     * before closing that database.
     */
    public Cursor queryTable(String table, String[] columns, String selection, String[] selectArgs, String groupBy, String having, String orderBy, SQLiteDatabase db) {
        return db.query(table, columns, selection, selectArgs, groupBy, having, orderBy);
    }

    /**
     * Column names do not follow the getter names: is_default takes isNotify, is_enabled takes
     * isAlwaysForward, priority takes the slot, is_days_enabled takes isEnabled, number_to takes
     * the description, timer takes the ring count and is_sync takes isExclusive. Code that reads
     * these rows back must use the same mapping. Booleans are stored as 0 or 1 through
     * CallUtils.booleanToInt.
     */
    public boolean insertRule(SQLiteDatabase db, ForwardingRule rule) {
        ContentValues values = new ContentValues();

        values.put("guid", rule.getGuid());
        values.put("type", rule.getForwardType().getCode());
        values.put("is_default", CallUtils.booleanToInt(rule.isNotify()));
        values.put("is_enabled", CallUtils.booleanToInt(rule.isAlwaysForward()));

        values.put("priority", rule.getSlot());
        values.put("condition", rule.getCondition().getCode());

        values.put("is_time_enabled", CallUtils.booleanToInt(rule.isTimeRestricted()));
        values.put("time_from", rule.getStartTime());
        values.put("time_to", rule.getEndTime());

        values.put("is_days_enabled", CallUtils.booleanToInt(rule.isEnabled()));
        values.put("days", rule.getDayMask());

        values.put("number_from", rule.getNumberPattern());
        values.put("number_to", rule.getDescription());
        values.put("timer", rule.getRingCount());
        values.put("is_sync", CallUtils.booleanToInt(rule.isExclusive()));

        // The second argument only matters when a row is empty, and 15 columns are always put
        // here. The row id that insert returns is not read, so the method returns true in every
        // case.
        db.insert("callforwarding", "null", values);
        return true;
    }

    public void resetTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        recreateTable(db);
        db.close();
    }

    /**
     * Removes every row that has this guid, so duplicate rows are deleted together.
     */
    public void deleteByGuid(String guid, SQLiteDatabase db) {
        db.delete("callforwarding", "guid=?", new String[] {guid});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE callforwarding (_id INTEGER PRIMARY KEY,guid TEXT,"+
                "type INTEGER DEFAULT 1,is_default INTEGER DEFAULT 0,is_enabled INTEGER DEFAULT 0,"+
                "priority INTEGER,condition INTEGER DEFAULT 0,"+
                "is_time_enabled INTEGER DEFAULT 0,time_from TEXT,time_to TEXT,"+
                "is_days_enabled INTEGER DEFAULT 0,days INTEGER DEFAULT 0,"+
                "number_from TEXT,number_to TEXT,"+
                "timer INTEGER,is_sync INTEGER DEFAULT 0 )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    /**
     * Column and table names are concatenated into the SQL, and only the id is bound. For example,
     * ("_id", "3", "priority", 2, "callforwarding") sets priority to 2 on row 3.
     */
    public void updateIntColumn(SQLiteDatabase db, String columnId, String id, String columnName, int value, String tableName) {
        ContentValues values = new ContentValues();
        values.put(columnName, value);
        db.update(tableName, values, columnId + "=?", new String[] {String.valueOf(id)});
    }

}
