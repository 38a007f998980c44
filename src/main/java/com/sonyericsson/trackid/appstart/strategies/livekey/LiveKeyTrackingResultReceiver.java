package com.sonyericsson.trackid.appstart.strategies.livekey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.trackid.broadcast.LocalBroadcastReceivers;
import com.sonyericsson.trackid.tracking.Tracking;
import com.velnenor.trackidcommon.util.Log;

/**
 * After TrackID was started from the LiveKey button while the screen was locked, a LiveKeyTrackingResultReceiver is
 * set up and watches for the search to either succeed or fail (for any reason).
 *
 * It will then listen for the result, and clean up / perform further action.
 */
class LiveKeyTrackingResultReceiver extends BroadcastReceiver {

    /**
     * Each of these ends the search: success, no match, busy microphone, no network or cancel.
     * Every one of them leads to the same cleanup.
     */
    private static final String[] ACTIONS = new String[] {
            "com.velnenor.acr.ACTION_RECOGNITION_SUCCEED",
            "com.velnenor.acr.ACTION_RECOGNITION_NO_MATCH",
            "com.velnenor.acr.ACTION_RECOGNITION_MIC_BUSY",
            "com.velnenor.acr.ACTION_NO_NETWORK",
            "com.velnenor.acr.ACTION_RECOGNITION_CANCELED"
    };

    /**
     * Called when we receive an intent.
     *
     * @param context The context the receiver is running in
     * @param intent The intent that was received from TrackID
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Unflag Tracking as started from locked screen");
        // Any outcome, including failure, clears the locked-screen flag.
        Tracking.unflagAsStartedFromLockedScreen();

        // The receiver unregisters itself after the first outcome, so one start() handles exactly
        // one result.
        LocalBroadcastReceivers.unregister(this);
    }

    /**
     * Start the receiver, it will make sure the Receiver is running and and in a
     * state where we can listen for the outcome of the job we have been tasked to listen
     * for.
     */
    public static void start() {
        // start() makes a new instance each time. Two calls register two receivers, and each
        // removes itself on its first matching broadcast.
        LiveKeyTrackingResultReceiver searchStateMonitor = new LiveKeyTrackingResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        for (String action : ACTIONS) {
            intentFilter.addAction(action);
        }
        LocalBroadcastReceivers.register(searchStateMonitor, intentFilter);
    }
}
