package unnamed;

import android.view.View;

import com.calsano.applock.ScreenLockWithoutHome;

/**
 * Puts the chosen system UI flags back whenever the system changes them.
 */
public final class WithoutHomeImmersiveListener implements View.OnSystemUiVisibilityChangeListener {
    private View view;

    public WithoutHomeImmersiveListener(ScreenLockWithoutHome home, View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Only when the fullscreen flag is clear in the visibility; otherwise nothing is changed.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            this.view.setSystemUiVisibility(5894);
        }
    }
}
