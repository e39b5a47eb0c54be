/*
 * Implements a press-and-hold gesture. Pressing down posts the activity's recovery task to a
 * lazily created Handler with a 30-second delay, and lifting or cancelling the touch removes it.
 * The task therefore fires only after an uninterrupted 30-second hold.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.calsano.applock.PasswordActivity;

public final class LockDelayTouchListener implements View.OnTouchListener {
   private PasswordActivity activity;

   public LockDelayTouchListener(PasswordActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
         // touch down: schedule the recovery task after 30 seconds of holding
         if(PasswordActivity.getRecoveryTask(this.activity) == null) {
            this.activity.initRecoveryTask();
         }

         if(PasswordActivity.getHandler(this.activity) == null) {
            // new Handler() binds to the current thread's looper, which here is the thread that
            // delivers touch events.
            PasswordActivity.setHandler(this.activity, new Handler());
         }

         PasswordActivity.getHandler(this.activity).postDelayed(PasswordActivity.getRecoveryTask(this.activity), 30000L);
         break;
      case MotionEvent.ACTION_UP:
         if(PasswordActivity.getRecoveryTask(this.activity) != null && PasswordActivity.getHandler(this.activity) != null) {
            // removeCallbacks drops every pending post of this task, so repeated presses leave
            // none queued.
            PasswordActivity.getHandler(this.activity).removeCallbacks(PasswordActivity.getRecoveryTask(this.activity));
         }
         break;
      case MotionEvent.ACTION_CANCEL:
         if(PasswordActivity.getRecoveryTask(this.activity) != null && PasswordActivity.getHandler(this.activity) != null) {
            PasswordActivity.getHandler(this.activity).removeCallbacks(PasswordActivity.getRecoveryTask(this.activity));
         }
      }

      // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
      return false;
   }
}
