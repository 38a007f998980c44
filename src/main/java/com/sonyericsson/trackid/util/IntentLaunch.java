package com.sonyericsson.trackid.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

/**
 * Starts intents from the application context without crashing when nothing handles them.
 */
public class IntentLaunch {

    private IntentLaunch() {
    }

    /**
     * Starts the intent as a new task.
     *
     * @param intent the intent, may be null.
     * @return true if an activity was started.
     */
    public static boolean launchSafely(Intent intent) {
        boolean launched = false;
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.get().startActivity(intent);
                launched = true;
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.d("Could not launch " + intent + " " + e);
            }
        }
        return launched;
    }
}
