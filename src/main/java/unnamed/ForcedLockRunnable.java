/*
 * Delayed task that opens PasswordActivity's recovery dialog. Any exception is only printed, never
 * thrown out of run().
 */
package unnamed;

import com.calsano.applock.PasswordActivity;

public final class ForcedLockRunnable implements Runnable {
	private PasswordActivity activity;

	public ForcedLockRunnable(PasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			PasswordActivity.showRecoveryDialog(this.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
