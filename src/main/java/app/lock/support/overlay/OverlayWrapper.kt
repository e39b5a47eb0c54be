package app.lock.support.overlay

import android.content.Context
import android.view.KeyEvent
import android.widget.FrameLayout
import com.calsano.applock.services.LockScreenService

/**
 * The root of a lock overlay: it takes the volume keys, down entering "1" and up "2", on release.
 * Presses are consumed on key down too, so the volume does not change.
 */
open class OverlayWrapper(context: Context, private val appendKey: (Int) -> Unit) : FrameLayout(context) {

    constructor(context: Context, service: LockScreenService) : this(context, service::appendKey)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (event.action == KeyEvent.ACTION_UP) appendKey(1)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (event.action == KeyEvent.ACTION_UP) appendKey(2)
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
