package app.lock.core.ads

import android.view.View
import com.calsano.applock.views.LockScreenActivity
import com.google.android.gms.ads.AdListener

/**
 * Shows the lock screen's banner once an ad has loaded.
 */
class LockScreenAdListener(private val activity: LockScreenActivity) : AdListener() {

    override fun onAdLoaded() {
        activity.adView.visibility = View.VISIBLE
    }
}
