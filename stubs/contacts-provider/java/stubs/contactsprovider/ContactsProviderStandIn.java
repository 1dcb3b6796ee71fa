/*
 * Stand-in for the system contacts provider (com.android.contacts), which Robolectric lacks:
 * ShadowContentResolver only records writes to an authority no provider is registered for.
 * Tests register it with ContactsProviderStandIn.register().
 */
package stubs.contactsprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * A minimal contacts provider: raw contacts, data, groups and settings in SQLite, one aggregate
 * contact per raw contact (its lookup key is the id), name and number filters, phone lookup. No
 * photos (files throw FileNotFoundException), aggregation exceptions are accepted and ignored.
 */
public class ContactsProviderStandIn extends ContentProvider {
    private static final String PHONE = "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
    private static final String NAME = "'" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
    private static final String DATA_COLUMNS = "mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT,"
            + " data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT,"
            + " data13 TEXT, data14 TEXT, data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT,"
            + " data_sync4 TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int RAW = 1, RAW_ID = 2, RAW_DATA = 3, DATA = 4, DATA_ID = 5, PHONES = 6, PHONES_FILTER = 7,
            CONTACTS = 8, CONTACT_ID = 9, CONTACT_DATA = 10, CONTACTS_FILTER = 11, PHONE_LOOKUP = 12, GROUPS = 13,
            SETTINGS = 14, AGGREGATION = 15;

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(a, "raw_contacts/#/data", RAW_DATA);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/filter", PHONES);
        MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACT_ID);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(a, "contacts/lookup/*/data", CONTACT_DATA);
        MATCHER.addURI(a, "contacts/lookup/*/#/data", CONTACT_DATA);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "settings", SETTINGS);
        MATCHER.addURI(a, "aggregation_exceptions", AGGREGATION);
    }

    private SQLiteDatabase db;

    public static ContactsProviderStandIn register() {
        return Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        String name = "(SELECT COALESCE(NULLIF(n.data1, ''), TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, '')))"
                + " FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = " + NAME + " LIMIT 1)";
        String nameAlt = "(SELECT COALESCE(NULLIF(n.data1, ''), TRIM(COALESCE(n.data3, '') || ' ' || COALESCE(n.data2, '')))"
                + " FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = " + NAME + " LIMIT 1)";
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                        + " sourceid TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                        + " dirty INTEGER DEFAULT 0, custom_ringtone)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, " + DATA_COLUMNS + ")");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type, title,"
                        + " sync1, group_visible INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE settings (account_name, account_type, ungrouped_visible INTEGER)");
                db.execSQL("CREATE VIEW v_raw AS SELECT r.*, r._id AS contact_id, " + name + " AS display_name, "
                        + nameAlt + " AS display_name_alt FROM raw_contacts r");
                db.execSQL("CREATE VIEW v_contacts AS SELECT _id, CAST(_id AS TEXT) AS lookup, COALESCE(display_name, '')"
                        + " AS display_name, COALESCE(display_name_alt, '') AS display_name_alt, COALESCE(display_name, '')"
                        + " AS sort_key, COALESCE(display_name_alt, '') AS sort_key_alt, starred, custom_ringtone,"
                        + " NULL AS photo_thumb_uri, NULL AS photo_uri, EXISTS (SELECT 1 FROM data p WHERE"
                        + " p.raw_contact_id = v_raw._id AND p.mimetype = " + PHONE + ") AS has_phone_number"
                        + " FROM v_raw WHERE deleted = 0");
                db.execSQL("CREATE VIEW v_data AS SELECT d.*, d.raw_contact_id AS contact_id, r.account_name,"
                        + " r.account_type, r.sync1, r.sync2, r.sync3, c.lookup, c.display_name, c.display_name_alt, c.sort_key, c.sort_key_alt,"
                        + " c.starred, c.photo_thumb_uri, c.has_phone_number FROM data d"
                        + " JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN v_contacts c ON c._id = r._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String and(String where, String more) {
        return where == null || where.isEmpty() ? more : "(" + where + ") AND " + more;
    }

    private static String[] plus(String[] args, String... more) {
        String[] all = new String[(args == null ? 0 : args.length) + more.length];
        if (args != null) System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, all.length - more.length, more.length);
        return all;
    }

    /** The contact id of a contacts/# or contacts/lookup/KEY[/#] URI. */
    private static String contactId(Uri uri) {
        return uri.getPathSegments().get(uri.getPathSegments().get(1).equals("lookup") ? 2 : 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
        String table;
        switch (MATCHER.match(uri)) {
            case RAW: table = "v_raw"; break;
            case RAW_ID: table = "v_raw"; where = and(where, "_id = ?"); args = plus(args, uri.getLastPathSegment()); break;
            case RAW_DATA: table = "v_data"; where = and(where, "raw_contact_id = ?"); args = plus(args, uri.getPathSegments().get(1)); break;
            case DATA: table = "v_data"; break;
            case DATA_ID: table = "v_data"; where = and(where, "_id = ?"); args = plus(args, uri.getLastPathSegment()); break;
            case PHONES: table = "v_data"; where = and(where, "mimetype = " + PHONE); break;
            case PHONES_FILTER:
                table = "v_data";
                where = and(where, "mimetype = " + PHONE + " AND (display_name LIKE ? OR data1 LIKE ?)");
                args = plus(args, "%" + uri.getLastPathSegment() + "%", "%" + uri.getLastPathSegment() + "%");
                break;
            case CONTACTS: table = "v_contacts"; break;
            case CONTACT_ID: table = "v_contacts"; where = and(where, "_id = ?"); args = plus(args, contactId(uri)); break;
            case CONTACT_DATA: table = "v_data"; where = and(where, "contact_id = ?"); args = plus(args, contactId(uri)); break;
            case CONTACTS_FILTER:
                table = "v_contacts";
                where = and(where, "(display_name LIKE ? OR _id IN (SELECT raw_contact_id FROM data WHERE mimetype = "
                        + PHONE + " AND data1 LIKE ?))");
                args = plus(args, "%" + uri.getLastPathSegment() + "%", "%" + uri.getLastPathSegment() + "%");
                break;
            case PHONE_LOOKUP:
                table = "(SELECT contact_id AS _id, lookup, display_name, data1 AS number, data2 AS type, data3 AS label"
                        + " FROM v_data WHERE mimetype = " + PHONE + ")";
                where = and(where, "number = ?");
                args = plus(args, uri.getLastPathSegment());
                break;
            case GROUPS: table = "groups"; break;
            case SETTINGS: table = "settings"; break;
            default: throw new IllegalArgumentException("not served here: " + uri);
        }
        Cursor cursor = db.query(table, projection, where, args, null, null, order);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    private String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            // Writes to contacts and contacts/# go straight to raw_contacts here; the real
            // contacts provider refuses to insert an aggregate contact, which it builds itself
            // from raw contacts.
            case RAW: case RAW_ID: case CONTACTS: case CONTACT_ID: return "raw_contacts";
            case DATA: case DATA_ID: return "data";
            case GROUPS: return "groups";
            case SETTINGS: return "settings";
            case AGGREGATION: return null;
            default: throw new IllegalArgumentException("not written here: " + uri);
        }
    }

    /** The row id a raw_contacts/#, data/# or contacts/# URI names, else null. */
    private static String id(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == RAW_ID || match == DATA_ID) return uri.getLastPathSegment();
        return match == CONTACT_ID ? contactId(uri) : null;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) return uri;
        long id = db.insertOrThrow(table, null, values);
        changed();
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        String table = table(uri);
        if (table == null) return 1;
        String id = id(uri);
        int count = db.update(table, values, id == null ? where : and(where, "_id = ?"), id == null ? args : plus(args, id));
        changed();
        return count;
    }

    /** A raw contact is only flagged DELETED unless the sync adapter deletes it. */
    @Override
    public int delete(Uri uri, String where, String[] args) {
        String table = table(uri);
        String id = id(uri);
        if (id != null) {
            where = and(where, "_id = ?");
            args = plus(args, id);
        }
        int count;
        if (table.equals("raw_contacts") && !uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            count = db.update(table, deleted, where, args);
        } else {
            if (table.equals("raw_contacts")) {
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where) + ")", args);
            }
            count = db.delete(table, where, args);
        }
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the real contacts provider returns a MIME type for its URIs, such as
        // the directory and item types of Contacts and RawContacts.
        return null;
    }
}
