/*
 * Handler callback for a SessionManager. Message code 0 carries a SessionState, and under the
 * manager's lock that state is given status 2 when it is still the current one or is null. Any
 * other code returns false, so the message counts as unhandled.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class MessageHandlerCallback implements Handler.Callback {
    private SessionManager owner;

    MessageHandlerCallback(SessionManager owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch(message.what) {
            case 0:
                SessionState state = (SessionState) message.obj;
                synchronized(this.owner.lock) {
                    if(this.owner.current == state || state == null) {
                        SessionManager.setStatus(state, 2);
                    }

                    return true;
                }
            default:
                return false;
        }
    }
}
