package com.velnenor.trackidcommon.util;

import android.content.Context;

/**
 * Holds the application context, set once by the Application when it is created.
 */
public class AppContext {

    private static Context sContext;

    public static void set(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        return sContext;
    }
}
