package com.sonyericsson.trackid.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.util.Log;

/**
 * Receiver for the match intent.
 */
class TrackingMatchBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(HistoryLogTag.TAG, "TrackingMatchListener onReceive " + intent);
        TrackingResult result = (TrackingResult) intent.getSerializableExtra("result.extra");
        if (result != null) {
            HistoryHolder.getHistory().add(result);
        }
    }

    public static void start() {
        TrackingMatchBroadcastReceiver receiver = new TrackingMatchBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.velnenor.acr.ACTION_MATCH");
        TrackIdApplication.getAppContext().registerReceiver(receiver, filter);
    }
}
