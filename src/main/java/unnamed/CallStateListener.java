package unnamed;

import android.telephony.PhoneStateListener;

import com.calsano.applock.CallHelper;

public final class CallStateListener extends PhoneStateListener {
    private CallHelper helper;

    public CallStateListener(CallHelper callHelper) {
        this.helper = callHelper;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case 0:
                this.helper.prefs.setSetting("call_state", "idle");
                break;
            case 1:
                this.helper.prefs.setSetting("call_state", "ringing");
                break;
        }
    }
}
