/*
 * Click listener that makes a view act as a back button for Settings by calling its onBackPressed.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.Settings;

public final class SettingsBackClickListener implements View.OnClickListener {
    private Settings settings;

    public SettingsBackClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        this.settings.onBackPressed();
    }
}
