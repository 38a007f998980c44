/*
 * Handles the widget's plain launch action: it records "WIDGET" as the start source and then opens
 * the home screen.
 */
package com.sonyericsson.trackid.appstart.strategies;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.trackid.appstart.AppStartStrategy;

/**
 * Start the application by opening the home screen.
 */
public class WidgetAppStart extends AppStartStrategy {

    @Override
    public void execute(final Activity activity, Intent intent) {
        analyticsAppStartedFrom("WIDGET");
        startHome(activity);
    }
}
