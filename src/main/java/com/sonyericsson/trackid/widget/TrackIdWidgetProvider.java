package com.sonyericsson.trackid.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.appstart.AppStartStrategies;

/**
 * Common base of the TrackID widgets: the service check, the intents a widget starts the
 * application with, and the update of every placed widget of the subclass.
 */
public abstract class TrackIdWidgetProvider extends AppWidgetProvider {

    /**
     * @return The view shown while music recognition is not offered in the user's country.
     */
    protected abstract RemoteViews getServiceIsClosedView();

    /**
     * @return True if music recognition is offered in the user's country.
     */
    protected boolean isServiceAvailable() {
        return CountryFeatureManager.getInstance().isMusicAudioSearchAvailable();
    }

    protected void updateWidgetWithServiceIsClosedMessage() {
        updateWidget(getServiceIsClosedView());
    }

    /**
     * @return Opens the application's home screen.
     */
    protected PendingIntent getMainActivityIntent() {
        return getWidgetHandlerIntent(AppStartStrategies.ACTION_WIDGET, 0, null);
    }

    /**
     * @return Opens the application and starts recognition at once.
     */
    protected PendingIntent getAutoStartRecordingIntent() {
        return getWidgetHandlerIntent(AppStartStrategies.ACTION_WIDGET_TRACKER, 0, null);
    }

    /**
     * Makes an intent that starts the application through its launcher activity, whose start
     * strategy is chosen by the action.
     *
     * @param requestCode Tells apart intents of the same action with other extras.
     */
    protected static PendingIntent getWidgetHandlerIntent(String action, int requestCode,
            Bundle extras) {
        Context context = TrackIdApplication.getAppContext();
        Intent intent = new Intent(action, null, context, WidgetHandlerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows the views in every placed widget of this provider.
     */
    protected void updateWidget(RemoteViews views) {
        Context context = TrackIdApplication.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, getClass())),
                views);
    }
}
