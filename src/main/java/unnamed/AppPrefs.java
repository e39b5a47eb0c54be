/*
 * Wraps a SharedPreferences store with read helpers that fall back to 0, the empty string or false
 * when a key is missing. It also saves bitmaps as PNG files in a folder under external storage,
 * and reads booleans and strings through a MultiprocessPreferences content-provider query. Either
 * constructor picks the store: the default preferences, or a named one opened in multi-process
 * mode. The provider reads go through the context's ContentResolver, not through the prefs field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.calsano.applock.MultiprocessPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AppPrefs {
    /**
     * Set once by a constructor; getInt, getString and getBoolean all read from it.
     */
    SharedPreferences prefs;
    private String prefsName;
    private Context context;
    private File directory = null;
    private String folderName;

    // Constructor with context as parameter

    public AppPrefs(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }


    public AppPrefs(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
        // MODE_MULTI_PROCESS asks Android to recheck the file for writes made by other processes.
        this.prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }


    /**
     * Returns null when the file can't be decoded or when decoding throws, so callers must check
     * for null.
     */
    public static Bitmap decodeBitmapFile(String imagePathname) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(imagePathname);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Writes the bitmap to external storage/folderName/filename and returns that path even when
     * the write fails, because writePng's result is ignored; the folderName and directory fields
     * keep the last call's values.
     */
    public final String saveBitmapToFolder(String folderName, String filename, Bitmap bitmap) {
        this.folderName = folderName;

        File sdCardDirectory = Environment.getExternalStorageDirectory();
        this.directory = new File(sdCardDirectory, this.folderName);

        /* Make sure the directory exists */
        if (!this.directory.exists()) {
            // mkdirs also creates any missing parent folders.
            this.directory.mkdirs();
        }

        String imagePathname = this.directory.getPath() + "/" + filename;

        writePng(imagePathname, bitmap);

        return imagePathname;
    }

    /**
     * Returns true only if any old file was removed, a new file was created, compress reported
     * success, and the stream was flushed and closed without error. A null name or bitmap returns
     * false at once.
     */
    private static boolean writePng(String filename, Bitmap bmp) {
        boolean success = false;

        if (filename == null || bmp == null)
            return false;

        File imageFile = new File(filename);

        // An existing file is deleted first; if it can't be deleted, nothing is written.
        if (imageFile.exists()) {
            boolean deleted = imageFile.delete();

            if (!deleted)
                return false;
        }

        try {
            success = imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean nonException = true;
        boolean flushed = false;
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(imageFile);
            // The PNG encoder is lossless, so the quality value of 100 is ignored.
            nonException = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            nonException = false;
            e.printStackTrace();
        } finally {
            if (out != null) {
                // flushed becomes true only if both flush and close succeed; on failure, close is
                // tried once more so the stream is released.
                try {
                    out.flush();
                    out.close();
                    flushed = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        success = success && nonException && flushed;

        return success;
    }

    public final int getInt(String data) {
        return this.prefs.getInt(data, 0);
    }


    public final String getString(String data) {
        return this.prefs.getString(data, "");
    }


    public final boolean getBoolean(String data) {
        return this.prefs.getBoolean(data, false);
    }

    /**
     * Returns File.delete's result as a boxed Boolean, which is false when the file is missing or
     * can't be removed.
     */
    public static Boolean deleteFile(String filePath) {
        File file = new File(filePath);

        return file.delete();
    }

    /**
     * Builds a provider URI for the key with type "boolean" and queries it, then lets
     * MultiprocessPreferences read the cursor with false as the fallback. The ContextHolder only
     * supplies the context whose ContentResolver runs the query.
     */
    public final boolean getBooleanFromProvider(String key) {
        ContextHolder storage = MultiprocessPreferences.createStore(this.context);

        Cursor cursor = storage.context.getContentResolver().query(MultiprocessPreferences.buildUri(storage.context, key, "boolean"), null, null, null, null);

        return MultiprocessPreferences.readBoolean(cursor, false);
    }

    /**
     * Follows the same path as getBooleanFromProvider, with type "string" and an empty-string
     * fallback.
     */
    public final String getStringFromProvider(String key) {
        ContextHolder storage = MultiprocessPreferences.createStore(this.context);

        Cursor cursor = storage.context.getContentResolver().query(MultiprocessPreferences.buildUri(storage.context, key, "string"), null, null, null, null);

        return MultiprocessPreferences.readString(cursor, "");
    }
}
