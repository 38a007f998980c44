package com.sonyericsson.trackid.activity;

import android.app.Activity;

/**
 * Callbacks from {@link AppLifecycleWatcher}; override the ones of interest.
 */
public class AppLifecycleListener {

    public void onUserEnterApp() {
    }

    public void onUserLeftApp() {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
