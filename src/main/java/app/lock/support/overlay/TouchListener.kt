package app.lock.support.overlay

import android.view.MotionEvent
import android.view.View
import com.calsano.applock.services.LockScreenService

/**
 * Holding the overlay for 10 s opens recovery (the service's forgotPasswordRunnable); a release
 * cancels it. The touch is passed on.
 */
class TouchListener(private val service: LockScreenService) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> service.handler.postDelayed(service.forgotPasswordRunnable, 10000L)
            MotionEvent.ACTION_UP -> service.handler.removeCallbacks(service.forgotPasswordRunnable)
        }
        return false
    }
}
