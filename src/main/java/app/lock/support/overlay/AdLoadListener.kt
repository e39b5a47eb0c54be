package app.lock.support.overlay

import android.view.View
import com.calsano.applock.services.LockScreenService
import com.google.android.gms.ads.AdListener

/**
 * Shows the overlay's banner once an ad has loaded.
 */
class AdLoadListener(private val service: LockScreenService) : AdListener() {

    override fun onAdLoaded() {
        service.adView.visibility = View.VISIBLE
    }
}
