/*
 * Runnable that makes the password screen's input text view invisible, so it can be posted to run
 * later; View.INVISIBLE keeps the view's layout space.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.FirstTimePassword;

public final class HideViewRunnable implements Runnable {
    private FirstTimePassword password;

    public HideViewRunnable(FirstTimePassword firstTimePassword) {
        this.password = firstTimePassword;
    }

    @Override
    public final void run() {
        FirstTimePassword.getInputText(this.password).setVisibility(View.INVISIBLE);
    }
}
