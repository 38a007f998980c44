/*
 * Handles the widget's tracking action: it records "WIDGET" as the start source and sets
 * Tracking's auto-start flag to true before opening the home screen, so the flag is already set
 * when home appears.
 */
package com.sonyericsson.trackid.appstart.strategies;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.trackid.appstart.AppStartStrategy;
import com.sonyericsson.trackid.tracking.Tracking;

/**
 * Start the application by auto tracking and showing home screen.
 */
public final class WidgetTrackingAppStart extends AppStartStrategy {

    @Override
    public void execute(final Activity activity, final Intent intent) {
        analyticsAppStartedFrom("WIDGET");
        Tracking.flagAutoStart(true);
        startHome(activity);
    }
}
