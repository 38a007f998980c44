/*
 * Adds the tracking result carried by each locally broadcast recognition-success intent to the
 * shared history.
 */
package com.sonyericsson.trackid.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.trackid.broadcast.LocalBroadcastReceivers;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.velnenor.trackidcommon.util.Log;

public class MatchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("onReceive(intent = " + intent.getAction() + ")");
        // Intents without a "result" extra give null here and are skipped, so nothing is added for
        // them.
        TrackingResult result = (TrackingResult)intent.getSerializableExtra("result");
        if (result != null) {
            HistoryHolder.getHistory().add(result);
        }
    }

    /**
     * Each call creates and registers a fresh receiver for the recognition-succeeded action with
     * the local broadcast registry.
     */
    public static void start() {
        MatchReceiver matchReceiver = new MatchReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velnenor.acr.ACTION_RECOGNITION_SUCCEED");
        LocalBroadcastReceivers.register(matchReceiver, intentFilter);
    }

}
