package applock.app.core.telephony

import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

/**
 * Hears the call state (the service starts and stops the listening) and tells this app with a
 * CALL_STATE_CHANGED broadcast.
 */
class CallStateMonitor(val context: Context) {
    lateinit var telephonyManager: TelephonyManager

    val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            val intent = Intent("com.calsano.applock.action.CALL_STATE_CHANGED")
            intent.setPackage(context.packageName)
            intent.putExtra("com.calsano.applock.extras.CALL_STATE", state)
            context.sendBroadcast(intent)
        }
    }

    companion object {
        var isListening = false
    }
}
