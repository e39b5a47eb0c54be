/*
 * Stand-in for xiaofei.library.hermeseventbus (not served by any registry here): the calls the
 * app makes, handed on to org.greenrobot:eventbus within this process.
 */
package xiaofei.library.hermeseventbus;

import org.greenrobot.eventbus.EventBus;

public class HermesEventBus {
    private static final HermesEventBus instance = new HermesEventBus();

    private EventBus eventBus = new EventBus();

    public static HermesEventBus getDefault() {
        return instance;
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public void post(Object event) {
        eventBus.post(event);
    }

    /** Ends this bus: every subscriber is dropped, later ones register on a fresh bus. */
    public void destroy() {
        eventBus = new EventBus();
    }
}
