/*
 * Moves settings from a legacy SQLite database named "ApplockDB" into AppPreferenceManager when
 * the broadcast arrives, then deletes that database. The copy runs only if the database file
 * exists and the first-time flag is still set. Values are read through LegacyDatabaseHelper, and
 * some are renamed or renumbered for the new preference layout. The delete step runs after the
 * migration block on every broadcast, so a leftover file is removed even when no migration takes
 * place.
 */
package com.calsano.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LegacyDatabaseHelper;
import com.calsano.applock.data.LockedAppItem;

import java.io.File;
import java.util.List;

/**
 * This receiver handles the
 * changes made on the app update.
 */
public final class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final AppPreferenceManager appPreferenceManager = AppPreferenceManager.Companion.getInstance(context);
        File database = context.getDatabasePath("ApplockDB");

        /**
         * If database exists and the app running first time
         * Port the values in the database to the shared preferences
         */
        if (database.exists() && appPreferenceManager.isAppRunningFirstTime()) {
            LegacyDatabaseHelper dbHelper = LegacyDatabaseHelper.getInstance(context);
            // Clears the first-time flag before any value is copied, so a later broadcast skips
            // this block even if the file still exists.
            appPreferenceManager.isAppRunningFirstTime(false);
            appPreferenceManager.setProVersionPurchased(dbHelper.getBoolean("ispro"));
            // The legacy password is an int and is stored as its decimal string. For example, 1212
            // becomes "1212", the form LockScreenActivity compares typed keys against.
            appPreferenceManager.setPassword(String.valueOf(dbHelper.getInt("password")));
            String question = dbHelper.getString("security_question");
            String answer = dbHelper.getString("security_answer");
            appPreferenceManager.setSecurityQuestionAnswer(question, answer);
            appPreferenceManager.changeVirtualButtonStatus(dbHelper.getBoolean("vkey_enabled"));
            String pos = dbHelper.getString("vkey_pos");
            // Any value other than "left", including null, maps to position 2. LockScreenActivity
            // shows the left button layout for 1 and the right one for 2.
            if ("left".equals(pos))
                appPreferenceManager.setVirtualButtonPosition(1);
            else
                appPreferenceManager.setVirtualButtonPosition(2);

            appPreferenceManager.changeReLockOnScreenOffStatus(dbHelper.getBoolean("screen_relock"));
            List<String> lockedApps = dbHelper.getLockedAppList();
            // Each locked package name is looked up on its own and written as a separate
            // LockedAppItem.
            for (String app : lockedApps) {
                LockedAppItem appItem = dbHelper.getLockedAppByPackageName(app);
                appPreferenceManager.setLockedAppListItem(appItem);
            }
            int style = dbHelper.getInt("screenlock_style");
            // Remaps legacy style codes to new ones: 1 becomes 3, 2 stays 2, 3 becomes 4, and any
            // other value, 0 included, becomes 1.
            switch (style) {
                case 1:
                    appPreferenceManager.setScreenLockStyle(3);
                    break;
                case 2:
                    appPreferenceManager.setScreenLockStyle(2);
                    break;
                case 3:
                    appPreferenceManager.setScreenLockStyle(4);
                    break;
                default: {
                    appPreferenceManager.setScreenLockStyle(1);
                }
            }
            appPreferenceManager.setShowClock(dbHelper.getBoolean("show_clock"));
            appPreferenceManager.setActionIcons(dbHelper.getBoolean("show_action"));
            String fake_text = dbHelper.getString("fake_text");
            appPreferenceManager.saveNote(fake_text);
        }

        // Checked again outside the migration block, so the file is deleted whether or not the
        // first-time flag was still set.
        if (database.exists())
            context.deleteDatabase("ApplockDB");
    }
}
