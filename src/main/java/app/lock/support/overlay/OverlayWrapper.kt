package app.lock.support.overlay

import android.content.Context
import android.view.KeyEvent
import android.widget.FrameLayout
import com.calsano.applock.services.LockScreenService

/**
 * The root of the lock overlay: it takes the volume keys, down entering "1" and up "2", on release.
 */
class OverlayWrapper(context: Context, private val service: LockScreenService) : FrameLayout(context) {

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (event.action == KeyEvent.ACTION_UP) service.appendKey(1)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (event.action == KeyEvent.ACTION_UP) service.appendKey(2)
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
