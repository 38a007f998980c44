/*
 * Sets up analytics once at startup, unless the device is under a monkey test run. It initializes
 * the custom dimensions and resets the auth type to Login.NONE, then initializes the tracker.
 * Last, it registers a lifecycle listener that sends the session-closed events each time the user
 * leaves the app. The enum constant only supplies an instance for that registration.
 */
package com.sonyericsson.trackid.analytics;

import android.app.ActivityManager;

import com.sonyericsson.trackid.activity.AppLifecycleListener;
import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsCustomDimensions;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.login.Login;

/**
 * A wrapper to initialize the available analytics in one place.
 */
public enum Analytics {
    INSTANCE;

    static Analytics getInstance() {
        return INSTANCE;
    }

    public static void init() {
        // ActivityManager.isUserAMonkey() is true during monkey runs, so none of the setup,
        // including the listener, happens then.
        if (!ActivityManager.isUserAMonkey()) {
            GoogleAnalyticsCustomDimensions.getInstance().init();
            GoogleAnalyticsCustomDimensions.getInstance().setAuthType(Login.NONE);
            GoogleAnalyticsTracker.getInstance().init();
            getInstance().setupForegroundListener();
        }
    }

    private void setupForegroundListener() {
        AppLifecycleListener listener = new AppLifecycleListener() {
            @Override
            public void onUserLeftApp() {
                ApplicationSessionEvents.getInstance().sendAppSessionClosedEvents();
            }

        };
        AppLifecycleWatcher.getInstance().registerListener(listener);
    }

}
