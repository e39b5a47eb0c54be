/*
 * Stand-in for net.grandcentrix.tray.TrayPreferences, which no registry serves: the members the
 * app calls, kept in the SharedPreferences file named after the module.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class TrayPreferences {
    private final SharedPreferences preferences;

    /**
     * This stub ignores version, unlike Tray, which runs onUpgrade when the version changes.
     */
    public TrayPreferences(Context context, String module, int version) {
        preferences = context.getApplicationContext().getSharedPreferences(module, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
