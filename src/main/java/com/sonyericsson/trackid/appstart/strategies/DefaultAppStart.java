/*
 * Handles a plain ACTION_MAIN launch: it records "APPLICATION" as the start source and then opens
 * the home screen with no extra arguments.
 */
package com.sonyericsson.trackid.appstart.strategies;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.trackid.appstart.AppStartStrategy;

/**
 * Start the application by opening the home screen.
 */
public final class DefaultAppStart extends AppStartStrategy {

    @Override
    public void execute(final Activity activity, final Intent intent) {
        analyticsAppStartedFrom("APPLICATION");
        startHome(activity);
    }
}
