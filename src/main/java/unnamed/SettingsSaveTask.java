/*
 * Moves the app's older settings from shared preferences into the database in the background while
 * KNote's content view is shown. onPreExecute fades the view in. doInBackground copies the locked
 * apps, each with its background, and each named setting, writes version_info 14 to both stores,
 * and sets "knote_isfirst". onPostExecute hides the view, reloads the password, the pw_count and
 * the fake text from the database, and starts the lock service when either lock setting is on and
 * the service is not already running.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.calsano.applock.AppLockService;
import com.calsano.applock.KNote;

import java.util.ArrayList;
import java.util.Arrays;

public final class SettingsSaveTask extends AsyncTask<Void, Void, Void> {
    private KNote note;

    public SettingsSaveTask(KNote kNote) {
        this.note = kNote;
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        // This always returns null; if a step inside throws, the error is printed and all later
        // copy steps are skipped.
        return copySettings();
    }

    @Override
    protected final void onPostExecute(Void v) {
        super.onPostExecute(v);

        this.note.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        this.note.fadeOutAnimation.setDuration(200L);
        this.note.contentView.setAnimation(this.note.fadeOutAnimation);
        this.note.contentView.setVisibility(View.GONE);

        // These values are read back from the database, so they reflect the copy just made.
        KNote.setPassword(this.note, KNote.getDatabase(this.note).getIntSetting("password"));
        KNote.setPwCount(this.note, KNote.getDatabase(this.note).getIntSetting("pw_count"));
        KNote.getFakeTextView(this.note).setText(KNote.getDatabase(this.note).getSetting("fake_text"));

        // The service is started once, even if both settings are on, and not at all if it is
        // already running.
        if ((KNote.getDatabase(this.note).isSettingEnabled("service_running") || KNote.getDatabase(this.note).isSettingEnabled("screenlock_enabled")) && !AppLockService.isServiceRunning(KNote.getContext(this.note))) {
            AppLockService.start(KNote.getContext(this.note));
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // onPreExecute runs on the UI thread before doInBackground, so the view is visible while
        // the copy runs.
        this.note.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.note.fadeInAnimation.setDuration(200L);
        this.note.contentView.setAnimation(this.note.fadeInAnimation);
        this.note.contentView.setVisibility(View.VISIBLE);
    }

    // Copies the settings kept in shared preferences into the database
    private Void copySettings() {
        try {
            AppPrefs defaultPrefs = new AppPrefs(KNote.getContext(this.note));
            // Backgrounds come from a separate preferences file, "app_bg", keyed by package name.
            AppPrefs bgPrefs = new AppPrefs(KNote.getContext(this.note), "app_bg");
            // Locked package names are stored joined by a separator sequence
            String[] lockedApps = TextUtils.split(defaultPrefs.getStringFromProvider("locked_app"), "\u201a\u2017\u201a");
            // For a stored value of two package names joined by the separator, the list is [first,
            // second] and each one is saved below; an empty stored string splits into no entries,
            // so nothing is saved.
            ArrayList<String> lockedAppsList = new ArrayList<>(Arrays.asList(lockedApps));

            int size = lockedAppsList.size();
            for (int i = 0; i < size; i++) {
                String packageName = lockedAppsList.get(i);
                KNote.getDatabase(this.note).saveLockedApp(new LockedApp(packageName, bgPrefs.getString(packageName)));
            }

            // Integers and booleans are stored as text; for example, a pw_count of 4 becomes "4"
            // and a true flag becomes "true".
            KNote.getDatabase(this.note).setSetting("pw_count", Integer.toString(KNote.getPrefs(this.note).getInt("pw_count")));
            KNote.getDatabase(this.note).setSetting("password", Integer.toString(KNote.getPrefs(this.note).getInt("password")));
            KNote.getDatabase(this.note).setSetting("service_relock", Boolean.toString(KNote.getPrefs(this.note).getBoolean("service_relock")));
            KNote.getDatabase(this.note).setSetting("show_notification", Boolean.toString(KNote.getPrefs(this.note).getBoolean("show_notification")));
            KNote.getDatabase(this.note).setSetting("hide_notification_icon", Boolean.toString(KNote.getPrefs(this.note).getBoolean("hide_notification_icon")));
            KNote.getDatabase(this.note).setSetting("fake_text", KNote.getPrefs(this.note).getString("fake_text"));
            KNote.getDatabase(this.note).setSetting("security_answer", KNote.getPrefs(this.note).getString("security_answer"));
            KNote.getDatabase(this.note).setSetting("vkey_enabled", Boolean.toString(KNote.getPrefs(this.note).getBoolean("vkey_enabled")));
            KNote.getDatabase(this.note).setSetting("vkey_pos", KNote.getPrefs(this.note).getString("vkey_pos"));
            KNote.getDatabase(this.note).setSetting("screen_relock", Boolean.toString(KNote.getPrefs(this.note).getBoolean("screen_relock")));
            KNote.getDatabase(this.note).setSetting("security_question", KNote.getPrefs(this.note).getString("security_question"));
            // From here on, values are read through the provider-based getters of the same
            // preferences object.
            KNote.getDatabase(this.note).setSetting("screenlock_methodWithHome", Boolean.toString(KNote.getPrefs(this.note).getBooleanFromProvider("screenlock_methodWithHome")));
            KNote.getDatabase(this.note).setSetting("screenlock_enabled", Boolean.toString(KNote.getPrefs(this.note).getBooleanFromProvider("screenlock_enabled")));
            KNote.getDatabase(this.note).setSetting("locked_app", KNote.getPrefs(this.note).getStringFromProvider("locked_app"));
            KNote.getDatabase(this.note).setSetting("service_running", Boolean.toString(KNote.getPrefs(this.note).getBooleanFromProvider("service_running")));
            KNote.getDatabase(this.note).setSetting("unlocked_package", KNote.getPrefs(this.note).getStringFromProvider("unlocked_package"));
            KNote.getDatabase(this.note).setSetting("call_state", KNote.getPrefs(this.note).getStringFromProvider("call_state"));
            KNote.getDatabase(this.note).setSetting("show_notification", Boolean.toString(KNote.getPrefs(this.note).getBooleanFromProvider("show_notification")));

            SharedPreferences.Editor editor = KNote.getPrefs(this.note).prefs.edit();
            editor.putInt("version_info", 14);
            // apply() updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            editor.apply();

            KNote.getDatabase(this.note).setSetting("version_info", "14");
            // "knote_isfirst" is written last, so it is set only when every earlier step
            // succeeded.
            KNote.getDatabase(this.note).setSetting("knote_isfirst", "true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
