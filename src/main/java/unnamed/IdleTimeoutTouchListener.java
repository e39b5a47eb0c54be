/*
 * Touch listener that posts ScreenLockWithHome's delayed task 30 seconds after a finger goes down,
 * and removes it when the finger lifts or the gesture is cancelled. The task therefore runs only
 * for a press held that long. The task and its Handler live on the activity and are created lazily
 * on the first touch.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.calsano.applock.ScreenLockWithHome;

public final class IdleTimeoutTouchListener implements View.OnTouchListener {
    private ScreenLockWithHome home;

    public IdleTimeoutTouchListener(ScreenLockWithHome home) {
        this.home = home;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The task is made only if absent, so the same Runnable is posted here and removed
                // on UP or CANCEL.
                if(ScreenLockWithHome.getDelayedTask(this.home) == null) {
                    this.home.createDelayedTask();
                }
                if(ScreenLockWithHome.getHandler(this.home) == null) {
                    ScreenLockWithHome.setHandler(this.home, new Handler());
                }
                // 30000 ms is 30 seconds. A new Handler binds to the current thread's Looper,
                // which is the UI thread that delivers touches.
                ScreenLockWithHome.getHandler(this.home).postDelayed(ScreenLockWithHome.getDelayedTask(this.home), 30000);
                break;
            case MotionEvent.ACTION_UP:
                if(ScreenLockWithHome.getDelayedTask(this.home) != null && ScreenLockWithHome.getHandler(this.home) != null) {
                    ScreenLockWithHome.getHandler(this.home).removeCallbacks(ScreenLockWithHome.getDelayedTask(this.home));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(ScreenLockWithHome.getDelayedTask(this.home) != null && ScreenLockWithHome.getHandler(this.home) != null) {
                    ScreenLockWithHome.getHandler(this.home).removeCallbacks(ScreenLockWithHome.getDelayedTask(this.home));
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
