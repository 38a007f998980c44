package com.sonyericsson.trackid.appstart.strategies.livekey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.sonyericsson.trackid.appstart.AppStartStrategy;
import com.sonyericsson.trackid.tracking.Tracking;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

/**
 * Utility to get the app started from a key press on a LiveKey-accessory
 * while the screen is locked, and perform a tracking.
 */
public final class LiveKeyAppStart extends AppStartStrategy {
    /** The key that provides us which state the app button is in */
    private static final String LIVE_KEY_EXTRA_STATE =
            "com.sonyericsson.extras.livekey.state";

    /** "State" value if button is pressed */
    private static final int LIVE_KEY_EXTRA_STATE_PRESSED = 0;

    /** WakeLock that holds a WAKE-LOCK to enforce the app to start up */
    protected PowerManager.WakeLock mWakeLock = null;

    /* (non-Javadoc)
     * @see com.sonyericsson.trackid.appstart.AppStartStrategy#
     * execute(android.app.Activity, android.content.Intent)
     */
    @Override
    public void execute(Activity activity, Intent intent) {
        // Analytics records the LiveKey start even when the state below turns out not to be
        // "pressed".
        analyticsAppStartedFrom("LIVE-KEY");

        // A missing extra gives -1, which never equals the pressed value 0, so an intent without a
        // state is ignored.
        int liveKeyState = intent.getIntExtra(LIVE_KEY_EXTRA_STATE, -1);

        if (liveKeyState != LIVE_KEY_EXTRA_STATE_PRESSED) {
            // We try to start the app from LiveKey press. We only care about
            // being started when the state is "pressed".
            Log.e("liveKeyState not set to LIVE_KEY_EXTRA_STATE_PRESSED");
        } else {

            Log.d("screen.locked() = " + Screen.locked());
            // Only a start from the locked screen sets the flag and registers the result receiver,
            // which clears the flag again once a recognition outcome arrives.
            if (Screen.locked()) {
                // This is the LiveKey scenario
                Tracking.flagAsStartedFromLockedScreen();

                LiveKeyTrackingResultReceiver.start();
            }

            PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
            // SCREEN_DIM_WAKE_LOCK keeps it on while the lock is held.
            int combinedFlags = PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_DIM_WAKE_LOCK;
            // The lock is taken with a 30000 ms timeout, so it ends even if pause() is never
            // called.
            mWakeLock = powerManager.newWakeLock(combinedFlags, "TrackID-LiveKey");
            // Let's release after 30 second, we need to keep the lock long enough for the audio recording,
            // we will release manually on pause for almost all cases
            mWakeLock.acquire(30000);
            Tracking.flagAutoStart(true);
            startHome(activity);
        }
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.trackid.appstart.AppStartStrategy#pause()
     */
    @Override
    public void pause() {

        // Release the wake lock forced by the Live Key press. Important to release the forced wake lock that
        // was just obtained, otherwise device will not be able to go into stand-by properly.
        if (mWakeLock != null) {
            // Clearing the field makes a later pause() without a new execute() do nothing.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }
}
