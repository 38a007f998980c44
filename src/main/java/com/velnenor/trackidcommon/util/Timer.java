package com.velnenor.trackidcommon.util;

import android.os.Handler;

/**
 * Runs a runnable on a specified time later.
 */
public class Timer {
    /**
     * The no-argument Handler binds to the looper of the thread that first loads Timer; every
     * timer posts there.
     */
    private static Handler sHandler = new Handler();
    private boolean mHasElapsed;
    private Runnable mRunnable;

    /**
     * Starts a timer on the shared handler, not considering sleep periods.
     *
     * @param delayMs        The milliseconds to delay the runnable with.
     * @param clientRunnable The runnable to execute after delayMs.
     * @return A Timer that can be canceled or queried for {@link Timer#hasElapsed()}.
     */
    public static Timer startTimer(long delayMs, final Runnable clientRunnable) {
        final Timer timer = new Timer();
        timer.mRunnable = new Runnable() {
            @Override
            public void run() {
                // Set before the client runs, so hasElapsed() already returns true inside the
                // callback.
                timer.mHasElapsed = true;
                clientRunnable.run();
            }
        };


        // The delay uses uptime, so deep-sleep time does not count toward delayMs.
        sHandler.postDelayed(timer.mRunnable, delayMs);
        return timer;
    }

    /**
     * Stops the timer.
     */
    public void cancel() {
        // Does nothing once the runnable has run; mHasElapsed is left as it is.
        sHandler.removeCallbacks(mRunnable);
    }

    /**
     * @return true if the timer has elapsed, otherwise false.
     */
    public boolean hasElapsed() {
        return mHasElapsed;
    }
}
