/*
 * Timer callback that first runs its base class's finish handling, then stores the string "0" as
 * the "lock_count" preference.
 */
package unnamed;

import com.calsano.applock.PasswordActivity;

public final class LockCountResetTimer extends AdEventListener {
    private PasswordActivity activity;

    public LockCountResetTimer(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimerFinished() {
        super.onTimerFinished();
        PasswordActivity.getPrefs(this.activity).putString("lock_count", "0");
    }
}
