/*
 * Opens details for a track chosen in the widget. It records "WIDGET" as the start source and
 * waits for ApplicationInitializer if needed. A forced update then opens home, and a closed
 * service shows only its notice. Otherwise it reads a serialized HistoryItem from the
 * "historyitem" extra, falling back to home when none is found.
 */
package com.sonyericsson.trackid.appstart.strategies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.AppRequestUpdate;
import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.appstart.AppStartStrategy;
import com.sonyericsson.trackid.history.HistoryItem;

/**
 * Start the application by opening the TrackDetails activity.
 */
public class WidgetSongAppStart extends AppStartStrategy {

    @Override
    public void execute(final Activity activity, final Intent intent) {
        analyticsAppStartedFrom("WIDGET");
        // While initialization is pending, the launch is queued as a listener callback instead of
        // running now.
        if (ApplicationInitializer.isAppInitiated()) {
            launchTargetActivity(activity, intent);
        } else {
            ApplicationInitializer.getInstance().addListener(new ApplicationInitializer.Listener() {
                @Override
                public void onInitComplete() {
                    launchTargetActivity(activity, intent);
                }
            });
        }
    }

    private void launchTargetActivity(final Activity activity, final Intent intent) {
        if (AppRequestUpdate.shallForceUpdate()) {
            startHome(activity);
        } else if (AppRequestUpdate.serviceIsClosed()) {
            AppRequestUpdate.showServiceIsClosed();
        } else {
            launchTrackDetails(activity, intent);
        }
    }

    private void launchTrackDetails(final Activity activity, final Intent intent) {
        Bundle extras = intent.getExtras();
        HistoryItem historyItem = null;
        if (extras != null) {
            // The value under "historyitem" is cast to HistoryItem. A missing bundle or key leaves
            // it null, which leads to the home screen.
            historyItem = (HistoryItem)extras.getSerializable("historyitem");
        }
        if (historyItem != null) {
            DetailsActivity.start(activity, historyItem);
        } else {
            startHome(activity);
        }
    }
}
