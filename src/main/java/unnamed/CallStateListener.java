/*
 * Records the phone call state in the helper's preferences as "call_state", with the value "idle"
 * or "ringing"; ScreenStateReceiver reads it on screen off. Any other state, such as off-hook,
 * leaves the stored value unchanged.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calsano.applock.CallHelper;

public final class CallStateListener extends PhoneStateListener {
    private CallHelper helper;

    public CallStateListener(CallHelper callHelper) {
        this.helper = callHelper;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                this.helper.prefs.setSetting("call_state", "idle");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                this.helper.prefs.setSetting("call_state", "ringing");
                break;
        }
    }
}
