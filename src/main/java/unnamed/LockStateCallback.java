/*
 * Result callback that refreshes MainActivity's inventory after a successful operation and ignores
 * failures.
 */
package unnamed;

import com.calsano.applock.MainActivity;

public final class LockStateCallback implements ResultListener {
    private MainActivity activity;

    public LockStateCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinished(OperationResult result) {
        if (result.isSuccess()) {
            MainActivity.refreshInventory(this.activity);
        }

    }
}
