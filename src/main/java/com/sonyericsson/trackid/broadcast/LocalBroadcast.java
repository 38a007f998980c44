package com.sonyericsson.trackid.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnenor.trackidcommon.util.AppContext;

/**
 * Local Broadcast utility.
 */
public class LocalBroadcast {

    /**
     * Send local broadcast with utility app context.
     *
     * @param intent The intent to broadcast, all receivers will receive this.
     */
    public static void send(Intent intent) {
        // Uses the application context and reaches only receivers registered through
        // LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(AppContext.get()).sendBroadcast(intent);
    }
}
