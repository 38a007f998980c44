package com.sonyericsson.trackid.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.util.WidgetUtils;

/**
 * A Widget for Track ID which enables one-touch music recognition.
 */
public class TrackIdCircularWidgetProvider extends TrackIdWidgetProvider {

    /**
     * Broadcast action used to request an update of the circular widget.
     */
    private static final String INTENT_WIDGET_CIRCULAR_UPDATE =
            "com.sonyericsson.trackid.WIDGET_CIRCULAR_UPDATE";

    /**
     * Notifies the Widget that the state of TrackId has changed. This is done
     * to update the widget View. The broadcast will not be sent unless at least
     * one Widget of this Provider has been added to the home screen.
     */
    public static void notifyUpdate() {
        Context context = TrackIdApplication.getAppContext();
        // Skips the broadcast when no widget of this provider is placed.
        if (WidgetUtils.isWidgetEnabled(context, TrackIdCircularWidgetProvider.class)) {
            Intent intent = new Intent(INTENT_WIDGET_CIRCULAR_UPDATE);
            intent.setClass(context, TrackIdCircularWidgetProvider.class);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        setCircularWidgetLayout();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles every broadcast first. Only the three actions below refresh the
        // circular layout.
        super.onReceive(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                    || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    || action.equals(INTENT_WIDGET_CIRCULAR_UPDATE))) {
                // Chooses between the recording layout and the service-closed layout.
                if (isServiceAvailable()) {
                    setCircularWidgetLayout();
                } else {
                    updateWidgetWithServiceIsClosedMessage();
                }
            }
        }
    }

    @Override
    protected RemoteViews getServiceIsClosedView() {
        RemoteViews views = new RemoteViews(TrackIdApplication.getAppContext().getPackageName(),
                R.layout.widget_circular_service_is_closed_layout);
        // While the service is closed, a tap opens the main activity instead of starting
        // recording.
        views.setOnClickPendingIntent(R.id.circular_widget_button, getMainActivityIntent());
        return views;
    }

    private void setCircularWidgetLayout() {
        RemoteViews views = new RemoteViews(
                TrackIdApplication.getAppContext().getPackageName(), R.layout.widget_circular_layout);
        // A tap starts recording directly.
        views.setOnClickPendingIntent(R.id.circular_widget_button, getAutoStartRecordingIntent());
        updateWidget(views);
    }
}
