/*
 * Redraws the home-screen widget with an on or off image depending on whether AppLockService is
 * running, and makes a tap open LockScreenForWidget.
 */
package com.calsano.applock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class ApplockWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
        // The update goes through the provider's ComponentName, so it reaches every placed widget
        // regardless of the ids passed in.
        ComponentName thisWidget = new ComponentName(context, ApplockWidget.class);

        // Running state comes from scanning the system's running services, not from any stored
        // setting.
        if(AppLockService.isServiceRunning(context))
            remoteViews.setImageViewResource(R.id.img_widget, R.drawable.ic_widget_on);
        else
            remoteViews.setImageViewResource(R.id.img_widget, R.drawable.ic_widget_off);

        PendingIntent btnPending = PendingIntent.getActivity(
        context, 0, new Intent(context, LockScreenForWidget.class), 0);
        remoteViews.setOnClickPendingIntent(R.id.img_widget, btnPending);

        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

    }
}
