/*
 * Click handler that passes any click on its view to the PasswordSettings screen's onBackPressed
 * handling.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.PasswordSettings;

public final class BackClickListener implements View.OnClickListener {
    private PasswordSettings settings;

    public BackClickListener(PasswordSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        this.settings.onBackPressed();
    }
}
