/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: the tables and paths the avatar sync reads and writes, on SQLite. Tests and the README's
 * start register it with Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts").
 *   raw_contacts  (_id, contact_id, display_name); a new raw contact is its own contact
 *   data          (_id, raw_contact_id, mimetype, data1 = the number, data15 = the photo)
 *   data/phones   the phone rows with contact_id, display_name and photo_id (the photo's data row)
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data15 BLOB)");
        db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, r.contact_id AS contact_id, d.data1 AS data1,"
                + " r.display_name AS display_name, (SELECT p._id FROM data p WHERE p.raw_contact_id = r._id"
                + " AND p.mimetype = 'vnd.android.cursor.item/photo') AS photo_id"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2'");
        return true;
    }

    /** data/phones reads the phones view; raw_contacts and data their tables. */
    private static String table(Uri uri) {
        return uri.getPath().equals("/data/phones") ? "phones" : uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        if (table(uri).equals("raw_contacts") && !values.containsKey("contact_id")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
