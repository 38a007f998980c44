/*
 * Runs a client runnable once after a delay on the thread that created the Timer. The wrapper sets
 * hasElapsed before the client code runs, and cancel removes a pending post.
 */
package com.sonyericsson.trackid.util;

import android.os.Handler;

/**
 * Basic timer. Start it with a delay time and a runnable to execute.
 */
public class Timer {
    /**
     * A no-argument Handler binds to the creating thread's Looper, so startTimer needs a Looper
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private boolean hasElapsed;

    public static Timer startTimer(long delayMs, final Runnable clientRunnable) {
        final Timer timer = new Timer();
        timer.runnable = new Runnable() {
            @Override
            public void run() {
                timer.hasElapsed = true;
                clientRunnable.run();
            }
        };
        timer.handler.postDelayed(timer.runnable, delayMs);
        return timer;
    }

    public void cancel() {
        handler.removeCallbacks(runnable);
    }

    public boolean hasElapsed() {
        return hasElapsed;
    }
}
