/*
 * Draws the large home screen widget from the shared history. Enabled, update or private update
 * broadcasts rebuild a RemoteViews and hand it to updateWidget. When the service is available,
 * that view has the recording button and up to three of the latest items; otherwise it is the
 * closed-service layout. notifyUpdate is how the rest of the app asks for that redraw.
 */
package com.sonyericsson.trackid.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.appstart.AppStartStrategies;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.util.WidgetUtils;

/**
 * A widget with a recognition button and the latest history items; tapping an item opens its
 * details.
 */
public class TrackIdLargeWidgetProvider extends TrackIdWidgetProvider {

    /**
     * Private action for redraw requests; it is also accepted in onReceive next to the standard
     * widget actions.
     */
    private static final String INTENT_WIDGET_LARGE_UPDATE =
            "com.sonyericsson.trackid.WIDGET_LARGE_UPDATE";

    /**
     * One row view per shown item; the array length caps the rows at three.
     */
    private static final int[] ITEM_IDS = {
            R.id.large_widget_item_1, R.id.large_widget_item_2, R.id.large_widget_item_3};

    /**
     * Notifies the widget that history or service state has changed. Nothing is sent unless a
     * widget of this provider is placed.
     */
    public static void notifyUpdate() {
        Context context = TrackIdApplication.getAppContext();
        if (WidgetUtils.isWidgetEnabled(context, TrackIdLargeWidgetProvider.class)) {
            Intent intent = new Intent(INTENT_WIDGET_LARGE_UPDATE);
            // Making the intent explicit delivers the custom action to this provider only.
            intent.setClass(context, TrackIdLargeWidgetProvider.class);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A null intent yields a null action, which matches none of the actions below, so nothing
        // is redrawn.
        String action = intent != null ? intent.getAction() : null;
        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                || INTENT_WIDGET_LARGE_UPDATE.equals(action)) {
            // When the service is unavailable, the closed layout replaces the history view
            // entirely.
            if (isServiceAvailable()) {
                updateWidget(getHistoryView());
            } else {
                updateWidgetWithServiceIsClosedMessage();
            }
        }
    }

    @Override
    protected RemoteViews getServiceIsClosedView() {
        RemoteViews views = new RemoteViews(TrackIdApplication.getAppContext().getPackageName(),
                R.layout.widget_large_service_is_closed_layout);
        // Tapping the closed-service message opens the main activity.
        views.setOnClickPendingIntent(R.id.large_widget_closed_message, getMainActivityIntent());
        return views;
    }

    private RemoteViews getHistoryView() {
        RemoteViews views = new RemoteViews(TrackIdApplication.getAppContext().getPackageName(),
                R.layout.widget_large_layout);
        views.setOnClickPendingIntent(R.id.large_widget_button, getAutoStartRecordingIntent());
        History history = HistoryHolder.getHistory();
        // Until history has loaded, no items show; loading ends with another update.
        int count = history.isHistoryLoaded() ? Math.min(history.size(), ITEM_IDS.length) : 0;
        // Each row is set on every pass, either filled and visible or gone. For example, with five
        // items loaded, count is min(5, 3) = 3; with one item, rows two and three are hidden.
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (i < count) {
                HistoryItem item = history.get(i);
                views.setTextViewText(ITEM_IDS[i],
                        item.getTrackName() + " - " + item.getArtistName());
                Bundle extras = new Bundle();
                // The item goes in a serializable extra under the key "historyitem" for the track
                // details action.
                extras.putSerializable("historyitem", item);
                // The position is the request code, so each row keeps its own item.
                views.setOnClickPendingIntent(ITEM_IDS[i], getWidgetHandlerIntent(
                        AppStartStrategies.ACTION_WIDGET_TRACK_DETAILS, i, extras));
                views.setViewVisibility(ITEM_IDS[i], View.VISIBLE);
            } else {
                views.setViewVisibility(ITEM_IDS[i], View.GONE);
            }
        }
        return views;
    }
}
