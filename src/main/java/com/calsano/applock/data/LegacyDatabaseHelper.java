/*
 * Opens the SQLite database ApplockDB at version 1 and works only with tables already in that
 * file, since onCreate and onUpgrade do nothing. Settings are key/value text rows in
 * ApplockSettings. The typed getters all run the same bound-parameter query, keep the last
 * matching row as a DatabaseSettingsModel and convert its value, returning false, 0 or "" when no
 * row matches. Locked applications are LockedApplications rows keyed by package name, read one at
 * a time or as a full list. putSettings writes inside one transaction: it updates the key and
 * inserts a row when the update did not touch exactly one row.
 */
package com.calsano.applock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LegacyDatabaseHelper extends SQLiteOpenHelper {

    // Logcat tag
    private static final String TAG = "DatabaseHelper";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    private Context contextForFirstTime;

    private static LegacyDatabaseHelper sInstance;

    // Database Name
    private static final String DATABASE_NAME = "ApplockDB";

    // Table Names
    private static final String TABLE_LOCKEDLIST = "LockedApplications";
    private static final String TABLE_SETTINGS = "ApplockSettings";

    // Common column names
    private static final String COL_KEY = "Key";
    private static final String COL_VALUE = "Value";
    private static final String COL_PACKAGENAME = "PackageName";
    private static final String COL_BACKGROUND = "Background";
    private static final String COL_TYPE = "DataType";

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private LegacyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling for the first time cannot both see null and build
     * two helpers; later calls ignore their Context and return the first instance.
     */
    public static synchronized LegacyDatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new LegacyDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean getBoolean(String key) {
        DatabaseSettingsModel item = null;

        // Only the constant table and column names are formatted into the SQL; the key is passed
        // as a bound ? argument, so its text is never parsed as SQL.
        String selectQuery = String.format("SELECT * FROM %s WHERE %s=?", TABLE_SETTINGS, COL_KEY);

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null key into the text "null", so getBoolean(null) looks for a
        // row whose Key is literally "null".
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});

        try {
            if (c.moveToFirst()) {
                // When several rows share the key, each pass overwrites item, so the last row
                // returned wins; if a cursor read fails, the catch keeps whatever item was set
                // before the failure.
                do {
                    item = new DatabaseSettingsModel(c.getString(c.getColumnIndex(COL_KEY)),
                            c.getString(c.getColumnIndex(COL_VALUE)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        // Only the exact lowercase text "true" gives true; "TRUE", "1" or a missing key all give
        // false.
        if (item != null)
            return item.getValue().equals("true");

        return false;
    }

    public int getInt(String key) {
        DatabaseSettingsModel item = null;

        String selectQuery = String.format("SELECT * FROM %s WHERE %s=?", TABLE_SETTINGS, COL_KEY);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});

        try {
            if (c.moveToFirst()) {
                do {
                    item = new DatabaseSettingsModel(c.getString(c.getColumnIndex(COL_KEY)),
                            c.getString(c.getColumnIndex(COL_VALUE)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        // The parse is outside the try, so a value of "12" returns 12, while text such as "abc"
        // throws NumberFormatException to the caller.
        if (item != null)
            return Integer.parseInt(item.getValue());

        return 0;
    }

    public LockedAppItem getLockedAppByPackageName(String packageName) {
        LockedAppItem item = null;

        String selectQuery = String.format("SELECT * FROM %s WHERE %s=?", TABLE_LOCKEDLIST, COL_PACKAGENAME);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(packageName)});

        try {
            if (c.moveToFirst()) {
                do {
                    String pkg = c.getString(c.getColumnIndex(COL_PACKAGENAME));
                    String type = c.getString(c.getColumnIndex(COL_BACKGROUND));

                    // "black" -> 1, "none" -> 2, anything else -> 3
                    Integer theme = type.equals("black") ?
                            Integer.valueOf(1) : type.equals("none") ?
                            Integer.valueOf(2) : Integer.valueOf(3);

                    // Built with true as the second argument for each row; with duplicate package
                    // rows the last one wins, and null is returned when no row matches.
                    item = new LockedAppItem(pkg, true, theme);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return item;
    }

    public ArrayList<String> getLockedAppList() {

        // Returned even when the table is empty or a cursor read fails partway; after a failure it
        // holds only the names read before it.
        ArrayList<String> result = new ArrayList<String>();

        String selectQuery = String.format("SELECT * FROM %s", TABLE_LOCKEDLIST);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            if (c.moveToFirst()) {
                do {
                    result.add(c.getString(c.getColumnIndex(COL_PACKAGENAME)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return result;
    }

    public String getString(String key) {
        DatabaseSettingsModel item = null;

        String selectQuery = String.format("SELECT * FROM %s WHERE %s=?", TABLE_SETTINGS, COL_KEY);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});

        try {
            if (c.moveToFirst()) {
                do {
                    item = new DatabaseSettingsModel(c.getString(c.getColumnIndex(COL_KEY)),
                            c.getString(c.getColumnIndex(COL_VALUE)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        if (item != null)
            return item.getValue();

        // An absent key and a key stored with an empty value both come back as "", so the result
        // alone cannot tell them apart.
        return "";
    }

    public void putSettings(String key, String value) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_KEY, key);
            values.put(COL_VALUE, value);

            // Example: with one existing row for the key, update returns 1 and nothing is
            // inserted; with none it returns 0 and a row is inserted; with two duplicate rows both
            // are updated, rows is 2, and a third row is added.
            int rows = db.update(TABLE_SETTINGS, values, COL_KEY + "= ?", new String[]{key});

            // Check if update succeeded
            if (rows != 1) {
                // Key doesn't exist, insert new!
                db.insertOrThrow(TABLE_SETTINGS, null, values);
            }
            // Reached only when the update and any insert succeed; if insertOrThrow throws, the
            // catch skips this call and endTransaction rolls back the update as well, with no
            // error passed to the caller.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the same update-then-insert steps as the key/value overload, taking the key and value
     * from the model; item must be non-null because getKey is called on it.
     */
    public void putSettings(DatabaseSettingsModel item) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_KEY, item.getKey());
            values.put(COL_VALUE, item.getValue());

            int rows = db.update(TABLE_SETTINGS, values, COL_KEY + "= ?", new String[]{item.getKey()});

            // Check if update succeeded
            if (rows != 1) {
                // Key doesn't exist, insert new!
                db.insertOrThrow(TABLE_SETTINGS, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }
}
