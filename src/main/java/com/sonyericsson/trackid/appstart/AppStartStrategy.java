package com.sonyericsson.trackid.appstart;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.trackid.activity.MainActivity;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;

/**
 * This is a strategy to handle how the app should be launched based on the intent sent in. This is
 * needed since if the app was shut down, and then started "in different ways", you want to handle
 * that in different ways.
 */
public abstract class AppStartStrategy {

    /**
     * Does what ever is needed in the different use cases.
     *
     * @param activity The activity that is launched.
     * @param intent the original intent that started the activity.
     */
    public abstract void execute(Activity activity, Intent intent);

    /**
     * Indicate to the strategy that the application was paused.
     */
    public void pause() {}

    /**
     * Starts the Applications home screen.
     *
     * @param activity the activity that is launching home screen
     */
    protected void startHome(final Activity activity) {
        // Passes a null bundle, so no tab or other extras are requested.
        MainActivity.startActivity(activity, null);
    }

    /**
     * Records which entry point launched the app, e.g. "WIDGET" or "FM-RADIO", in the session
     * analytics.
     */
    protected void analyticsAppStartedFrom(String from) {
        ApplicationSessionEvents.getInstance().trackAppStartInitiatedFrom(from);
    }
}
