/*
 * Reacts to MainActivity's lock switch. It stores "service_running" as "true" or "false" and
 * starts, restarts or stops AppLockService to match. It then recolors the switch bar, toolbar,
 * switch text, navigation header and home-screen widget for the new state. Turning the switch on
 * also asks for usage access on Lollipop and newer.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import com.calsano.applock.AppLockService;
import com.calsano.applock.ApplockWidget;
import com.calsano.applock.MainActivity;
import com.calsano.applock.R;

public final class ServiceToggleListener implements CompoundButton.OnCheckedChangeListener {
    private MainActivity activity;

    public ServiceToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            MainActivity.getPrefs(this.activity).putString("service_running", "true");
            // If the service is already running it is restarted rather than started a second time.
            if (AppLockService.isServiceRunning(MainActivity.getContext(this.activity))) {
                AppLockService.restartLockService(MainActivity.getContext(this.activity));
            } else {
                AppLockService.start(MainActivity.getContext(this.activity));
            }

            MainActivity.getSwitchLayout(this.activity).setBackgroundColor(ContextCompat.getColor(MainActivity.getContext(this.activity), R.color.tb_unlocked));
            MainActivity.getToolbar(this.activity).setBackgroundColor(ContextCompat.getColor(MainActivity.getContext(this.activity), R.color.tb_unlocked));
            MainActivity.getLockSwitch(this.activity).setText(this.activity.getResources().getString(R.string.txt_applock_on));
            // Reads the stored flags back instead of using isChecked, so the header reflects both
            // the app lock and the screen lock settings.
            boolean lockActive = MainActivity.getPrefs(this.activity).isTrue("service_running") || MainActivity.getPrefs(this.activity).isTrue("screenlock_enabled");

            if (lockActive) {
                // setBackground exists only from API 16 (Jelly Bean); older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    MainActivity.getNavHeadLayout(this.activity).setBackgroundDrawable(ContextCompat.getDrawable(MainActivity.getContext(this.activity), R.drawable.head_on));
                } else {
                    MainActivity.getNavHeadLayout(this.activity).setBackground(ContextCompat.getDrawable(MainActivity.getContext(this.activity), R.drawable.head_on));
                }
            }

            // updateAppWidget with a ComponentName replaces the views of every ApplockWidget
            // instance with the widget layout showing the on icon.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(MainActivity.getContext(this.activity));
            RemoteViews views = new RemoteViews(MainActivity.getContext(this.activity).getPackageName(), R.layout.layout_widget);
            ComponentName widgetName = new ComponentName(MainActivity.getContext(this.activity), ApplockWidget.class);
            views.setImageViewResource(R.id.img_widget, R.drawable.ic_widget_on);
            widgetManager.updateAppWidget(widgetName, views);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The usage-access settings screen opened from this prompt exists from Lollipop,
                // which is why the call is version-gated.
                MainActivity.promptUsageAccess(this.activity);
            }
        } else {
            MainActivity.getPrefs(this.activity).putString("service_running", "false");
            // the service keeps running while the screen lock still needs it
            if (MainActivity.getPrefs(this.activity).isTrue("screenlock_enabled")) {
                if (AppLockService.isServiceRunning(MainActivity.getContext(this.activity))) {
                    AppLockService.restartLockService(MainActivity.getContext(this.activity));
                } else {
                    AppLockService.start(MainActivity.getContext(this.activity));
                }
            } else {
                AppLockService.stopLockService(MainActivity.getContext(this.activity));
            }

            // While the screen lock is still enabled the header keeps its current image. Only when
            // both features are off does it switch to head_off.
            boolean lockActive = MainActivity.getPrefs(this.activity).isTrue("service_running") || MainActivity.getPrefs(this.activity).isTrue("screenlock_enabled");

            if (!lockActive) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    MainActivity.getNavHeadLayout(this.activity).setBackgroundDrawable(ContextCompat.getDrawable(MainActivity.getContext(this.activity), R.drawable.head_off));
                } else {
                    MainActivity.getNavHeadLayout(this.activity).setBackground(ContextCompat.getDrawable(MainActivity.getContext(this.activity), R.drawable.head_off));
                }
            }

            // Same widget update as the on branch, but with the off icon, so every widget instance
            // shows the switch as off.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(MainActivity.getContext(this.activity));
            RemoteViews views = new RemoteViews(MainActivity.getContext(this.activity).getPackageName(), R.layout.layout_widget);
            ComponentName widgetName = new ComponentName(MainActivity.getContext(this.activity), ApplockWidget.class);
            views.setImageViewResource(R.id.img_widget, R.drawable.ic_widget_off);
            widgetManager.updateAppWidget(widgetName, views);
            MainActivity.getSwitchLayout(this.activity).setBackgroundColor(ContextCompat.getColor(MainActivity.getContext(this.activity), R.color.tb_locked));
            MainActivity.getToolbar(this.activity).setBackgroundColor(ContextCompat.getColor(MainActivity.getContext(this.activity), R.color.tb_locked));
            MainActivity.getLockSwitch(this.activity).setText(this.activity.getResources().getString(R.string.txt_applock_off));
        }

    }
}
