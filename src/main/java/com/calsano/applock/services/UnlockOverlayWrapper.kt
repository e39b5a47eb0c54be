package com.calsano.applock.services

import android.content.Context
import android.view.KeyEvent
import android.widget.FrameLayout

/**
 * Root of the unlock overlay. The volume keys enter the password: down enters "1", up "2".
 * Presses are consumed on key down so the volume does not change; the digit is entered on key up.
 */
class UnlockOverlayWrapper(context: Context, private val service: ApplockService) : FrameLayout(context) {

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
