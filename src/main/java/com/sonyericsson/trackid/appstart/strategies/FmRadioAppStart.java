package com.sonyericsson.trackid.appstart.strategies;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.trackid.appstart.AppStartStrategy;
import com.sonyericsson.trackid.tracking.Tracking;

/**
 * Start the application by setting auto tracking flag and showing the home screen.
 */
public final class FmRadioAppStart extends AppStartStrategy {

    @Override
    public void execute(final Activity activity, final Intent intent) {
        analyticsAppStartedFrom("FM-RADIO");
        // Set before startHome() so the auto-start request is already recorded when the home
        // screen launches.
        Tracking.flagAutoStart(true);
        startHome(activity);
    }
}
