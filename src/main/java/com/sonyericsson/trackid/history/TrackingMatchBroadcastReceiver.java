package com.sonyericsson.trackid.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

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
            HistoryHolder.getHistory().add(
                    com.sonyericsson.trackid.tracking.TrackingResult.fromAcrTrackingResult(result));
        }
    }

    public static void start() {
        TrackingMatchBroadcastReceiver receiver = new TrackingMatchBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.velnenor.acr.ACTION_MATCH");
        // From Android 14 a receiver registered at run time must say whether other apps may send
        // to it; the match broadcast comes from the app's own AcrService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            TrackIdApplication.getAppContext().registerReceiver(receiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            TrackIdApplication.getAppContext().registerReceiver(receiver, filter);
        }
    }
}
