package com.calsano.applock.services

/**
 * Removes the unlock overlay and clears the entry. Runs on the overlay view's thread.
 */
class RemoveLockTask(private val service: ApplockService) : Runnable {

    override fun run() {
        if (service.overlayWrapper.parent != null) {
            service.windowManager.removeView(service.overlayWrapper)
        }
        service.inputBuffer = ""
        service.overlayEnabled = false
    }
}
