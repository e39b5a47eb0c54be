package com.calsano.applock.helpers

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.calsano.applock.events.CallStateEvent

import xiaofei.library.hermeseventbus.HermesEventBus

/**
 * Listens to the call state and posts each change as a CallStateEvent on the event bus.
 * listening is static and tells the owner whether the listener must be detached.
 */
class CallHelper(val context: Context) {

    lateinit var telephonyManager: TelephonyManager

    val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            HermesEventBus.getDefault().post(CallStateEvent(state))
        }
    }

    fun start() {
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        listening = true
    }

    companion object {
        @JvmStatic
        var listening = false
    }
}
