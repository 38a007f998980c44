/*
 * Lets code without an Activity start an intent for result. The static method stores the intent
 * and listener in static fields and launches this proxy. The proxy's onCreate starts the stored
 * intent, and its onActivityResult passes the result to the listener and finishes. Only one
 * request can be pending, since a second call overwrites both fields.
 */
package com.velnenor.trackidcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Proxy activity that starts an intent for result from a non-activity context and
 * hands the result over to a listener.
 */

public class ActivityForResultProxy extends Activity {

    private static Intent sIntent;
    private static Listener sListener;
    private static final int ACTIVITY_FOR_RESULT_REQUEST_CODE = 1111;

    public static void startActivityForResult(Intent intent, Listener listener) {
        // A listener that is still set means an earlier request has not returned; it is replaced
        // and will never be called.
        if (sListener != null) {
            Log.w("WARNING listener not null");
        }
        sListener = listener;
        sIntent = intent;

        Context context = AppContext.get();
        Intent intentThis = new Intent(context, ActivityForResultProxy.class);
        // NEW_TASK is required to start an activity from a context that is not an Activity.
        intentThis.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentThis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only start the target on first creation, not when recreated
            startActivityForResult(sIntent, ACTIVITY_FOR_RESULT_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("on activity result");
        Listener tempListener = sListener;
        // Cleared before the callback so that a listener which starts a new request keeps its new
        // listener set.
        sListener = null;
        if (tempListener == null || requestCode != ACTIVITY_FOR_RESULT_REQUEST_CODE) {
            Log.e("invalid request code or null proxy client, what happened here? " + requestCode);
        } else {
            tempListener.onResult(resultCode, data);
        }
        // Finishes in every case, including a mismatched request code.
        finish();
    }

    public interface Listener {
        void onResult(int resultCode, Intent data);
    }
}
