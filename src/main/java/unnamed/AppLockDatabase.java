/*
 * Keeps app-lock state in one SQLite database, reached through a single process-wide helper from
 * getInstance. Settings live in ApplockSettings as text key/value rows, and each locked package
 * lives in LockedApplications with its background. Both write methods are upserts inside a
 * transaction: an update by primary key, then an insert when no row changed. Reads run a
 * parameterized query, close the cursor in finally, and on any exception log it and return a
 * default: false, 0, an empty string, "black" or an empty list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public final class AppLockDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and guarded by the class lock, because that method is static
     * synchronized.
     */
    private static AppLockDatabase instance = null;
      

    private AppLockDatabase(Context context) {
        // Database file name and schema version 1; SQLiteOpenHelper calls onCreate only when the
        // file does not exist yet.
        super(context, "ApplockDB", null, 1);
    } 

    /**
     * Synchronized so that two threads calling at once cannot build two helpers on the same file.
     */
    public static synchronized AppLockDatabase getInstance(Context context) {
      

        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            instance = new AppLockDatabase(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Key is the primary key, so each setting name has at most one row, which the read methods
        // rely on.
        String createSettingsTable = "CREATE TABLE ApplockSettings(Key TEXT PRIMARY KEY,Value TEXT, DataType INTEGER)";

        // PackageName is the primary key, giving one row per locked package.
        String createLockedAppsTable = "CREATE TABLE LockedApplications(PackageName TEXT PRIMARY KEY,Background INTEGER)";

        db.execSQL(createSettingsTable);
        db.execSQL(createLockedAppsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

       
    }
  
 

    /**
     * Upserts one setting as text. The update targets the row whose Key matches, and the insert
     * runs when the update reports any count other than one. Any exception, such as a failed
     * insert, is logged and swallowed. setTransactionSuccessful is then skipped, so endTransaction
     * rolls back and the caller gets no signal.
     */
    public void setSetting(String key, String value) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
           
            ContentValues values = new ContentValues();
            values.put("Key", key);
            values.put("Value", value);

            // Execute the query.
            int rows = db.update("ApplockSettings", values, "Key= ?", new String[] {key});

            // Example: the first call for a key updates 0 rows, so the insert runs; a later call
            // updates 1 row and skips the insert.
            if (rows != 1) {
                // Nothing was updated, so insert a new row.
                db.insertOrThrow("ApplockSettings", null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("DatabaseHelper", "Error while trying to set settings to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only a stored value of exactly "true" gives true; a missing row or any other value gives false.
     */
    public boolean isSettingEnabled(String key)
    {
        SettingEntry setting = null;
        // Select the setting row with the given key
        String SETTINGS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s=?", 
            "ApplockSettings", 
            "Key");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SETTINGS_SELECT_QUERY, new String[] {String.valueOf(key)});
        try {
            // Key is unique, so this loop runs at most once; if several rows matched, the last one
            // would win.
            if (cursor.moveToFirst()) {
                do {
                    setting = new SettingEntry(
                        cursor.getString(cursor.getColumnIndex("Key")), 
                        cursor.getString(cursor.getColumnIndex("Value")));
                    
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("DatabaseHelper", "Unable To get Data");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Example: no row gives false, "true" gives true, "false" or "1" gives false.
        return setting != null && setting.value.equals("true");   
    }

    /**
     * Reads a setting and parses it as a decimal int; a missing row or a read error gives 0. The
     * parse sits outside the try, so the stored text must be an integer: "5" gives 5, while "abc"
     * makes parseInt throw NumberFormatException to the caller.
     */
    public int getIntSetting(String key)
    {
        SettingEntry setting = null;
        // Select the setting row with the given key
        String SETTINGS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s=?", 
            "ApplockSettings", 
            "Key");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SETTINGS_SELECT_QUERY, new String[] {String.valueOf(key)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    setting = new SettingEntry(
                        cursor.getString(cursor.getColumnIndex("Key")), 
                        cursor.getString(cursor.getColumnIndex("Value")));
                    
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("DatabaseHelper", "Unable To get Data");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return setting == null ? 0 : Integer.parseInt(setting.value);   
    }

    /**
     * Returns the stored text for key, or the empty string when no row exists or the read fails,
     * so a caller cannot tell a missing setting from one stored as empty.
     */
    public String getSetting(String key)
    {
        SettingEntry setting = null;
        // Select the setting row with the given key
        String SETTINGS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s=?", 
            "ApplockSettings", 
            "Key");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SETTINGS_SELECT_QUERY, new String[] {String.valueOf(key)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    setting = new SettingEntry(
                        cursor.getString(cursor.getColumnIndex("Key")), 
                        cursor.getString(cursor.getColumnIndex("Value")));
                    
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("DatabaseHelper", "Unable To get Data");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return setting == null ? "" : setting.value;
    }




    /**
     * Upserts a locked package and its background, keyed by package name, with the same
     * update-then-insert transaction and silent error handling as setSetting.
     */
    public void saveLockedApp(LockedApp newLockedApp) {

        

        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
           
            ContentValues values = new ContentValues();
            values.put("PackageName", newLockedApp.packageName);
            values.put("Background", newLockedApp.background);

            // Execute the query.
            int rows = db.update("LockedApplications", values, "PackageName= ?", new String[] {newLockedApp.packageName});

            if (rows != 1) {
                // Nothing was updated, so insert a new row.
                db.insertOrThrow("LockedApplications", null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("DatabaseHelper", "Error while trying to add/update locked app to database");
        } finally {
            db.endTransaction();
        }
    }

	/**
	 * Returns the stored background for the package, or "black" when the package has no row or the
	 * read fails.
	 */
	public String getBackground(String packageName)
	{
		String background = "black";
		// Select the background of the locked application with the given package name
        String LOCKED_APP_BACKGROUND_QUERY = String.format("SELECT %s FROM %s WHERE %s=?",
            "Background", 
            "LockedApplications",
            "PackageName");

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(LOCKED_APP_BACKGROUND_QUERY, new String[] {String.valueOf(packageName)});
		try {
            if (cursor.moveToFirst()) {
                do {
                    background = cursor.getString(cursor.getColumnIndex("Background"));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("DatabaseHelper", "Unable To get Data");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

		return background;   
	}


	/**
	 * Lists the package names of all locked apps as Strings in a raw ArrayList. It is empty when
	 * none are stored; on a read error it holds the rows read before the failure.
	 */
	public ArrayList getLockedApps()
	{
        ArrayList lockedApps = new ArrayList();
        // Select all locked applications
        String LOCKED_APPS_SELECT_QUERY = String.format("SELECT * FROM %s", 
            "LockedApplications");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(LOCKED_APPS_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    
                    lockedApps.add(cursor.getString(cursor.getColumnIndex("PackageName")));
                    
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("DatabaseHelper", "Unable To get Data");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lockedApps;   
	}

}
