package com.sonyericsson.trackid.util;

import android.os.SystemClock;

/**
 * Stops a second click from running the same thing twice: clicks closer than
 * {@link #MIN_CLICK_INTERVAL_MS} are refused, and after a button that switches activity all clicks
 * are refused until the next resume.
 */
public class DoubleClickPreventer {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    private static long sLastClickTime;

    private static boolean sBlockedUntilResume;

    private DoubleClickPreventer() {
    }

    /**
     * @return true if the click may run. A true result counts as the last click.
     */
    public static synchronized boolean isClickOk() {
        long now = SystemClock.elapsedRealtime();
        boolean ok = !sBlockedUntilResume && now - sLastClickTime >= MIN_CLICK_INTERVAL_MS;
        if (ok) {
            sLastClickTime = now;
        }
        return ok;
    }

    /**
     * Refuses all clicks until {@link #onResume()} is called.
     */
    public static synchronized void preventActivitySwitchButtonsUntilResume() {
        sBlockedUntilResume = true;
    }

    /**
     * Called when the screen is resumed; clicks are allowed again.
     */
    public static synchronized void onResume() {
        sBlockedUntilResume = false;
    }
}
