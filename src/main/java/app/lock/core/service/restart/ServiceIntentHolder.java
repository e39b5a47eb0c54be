package app.lock.core.service.restart;

import android.content.Intent;

/**
 * The one intent that starts AdvancedApplockService, made by the first caller that needs it and
 * kept for the process (the service itself, the boot receiver and the job service start it).
 */
public final class ServiceIntentHolder {
    public static Intent serviceIntent;

    private ServiceIntentHolder() {
    }
}
