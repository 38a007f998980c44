package com.sonyericsson.trackid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnenor.trackidcommon.util.AppContext;

/**
 * Restarts the app. It runs in a process of its own (see the manifest): the app process starts it
 * and ends, then this activity starts the launcher activity in a fresh process and ends its own.
 */
public class RestartTrackIdAppActivity extends Activity {

    /**
     * Ends the app process and starts the app again.
     */
    public static void restartTrackIdApp() {
        Context context = AppContext.get();
        Intent intent = new Intent(context, RestartTrackIdAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
        }
        finish();
        Runtime.getRuntime().exit(0);
    }
}
