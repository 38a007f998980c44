// Stand-in for the recognition SDK's (manager API) application context (SDK not available here): keeps the Android context.
package com.ixdavan.gnsdk.Manager.Android;

import android.content.Context;

public class GnApplicationContext {

    private final Context mContext;

    public GnApplicationContext(Context context) {
        mContext = context;
    }
}
