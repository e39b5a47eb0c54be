/*
 * Touch listener that posts ScreenLockWithoutHome's hide runnable 30 seconds after a finger goes
 * down, and removes it when the finger lifts or the gesture is cancelled. The runnable therefore
 * runs only for a press held that long. The runnable and its Handler live on the activity and are
 * created lazily on the first touch.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.calsano.applock.ScreenLockWithoutHome;

public final class WithoutHomeIdleTimeoutTouchListener implements View.OnTouchListener {
    private ScreenLockWithoutHome home;

    public WithoutHomeIdleTimeoutTouchListener(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The runnable is made only if absent, so the same Runnable is posted here and
                // removed on UP or CANCEL.
                if(ScreenLockWithoutHome.getHideRunnable(this.home) == null) {
                    this.home.createHideRunnable();
                }
                if(ScreenLockWithoutHome.getHandler(this.home) == null) {
                    ScreenLockWithoutHome.setHandler(this.home, new Handler());
                }
                // 30000 ms is 30 seconds. A new Handler binds to the current thread's Looper,
                // which is the UI thread that delivers touches.
                ScreenLockWithoutHome.getHandler(this.home).postDelayed(ScreenLockWithoutHome.getHideRunnable(this.home), 30000);
                break;
            case MotionEvent.ACTION_UP:
                if(ScreenLockWithoutHome.getHideRunnable(this.home) != null && ScreenLockWithoutHome.getHandler(this.home) != null) {
                    ScreenLockWithoutHome.getHandler(this.home).removeCallbacks(ScreenLockWithoutHome.getHideRunnable(this.home));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(ScreenLockWithoutHome.getHideRunnable(this.home) != null && ScreenLockWithoutHome.getHandler(this.home) != null) {
                    ScreenLockWithoutHome.getHandler(this.home).removeCallbacks(ScreenLockWithoutHome.getHideRunnable(this.home));
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
