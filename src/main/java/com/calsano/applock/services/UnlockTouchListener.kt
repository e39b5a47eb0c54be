package com.calsano.applock.services

import android.view.MotionEvent
import android.view.View

/**
 * Holding a press on the unlock overlay for 10 seconds opens the recovery question; lifting, or a
 * cancelled touch, before then cancels it.
 */
class UnlockTouchListener(private val service: ApplockService) : View.OnTouchListener {

    private val recoveryRunnable = Runnable {
        service.showSecurityQuestion()
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> service.handler.postDelayed(recoveryRunnable, 10000)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> service.handler.removeCallbacks(recoveryRunnable)
        }
        return false
    }
}
