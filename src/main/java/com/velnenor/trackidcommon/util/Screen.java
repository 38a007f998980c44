package com.velnenor.trackidcommon.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen helpers. Contains static helpers, fields and flags for displays.
 */
public class Screen {

    /**
     * Read when the class first loads, so AppContext must already be set before any Screen method
     * is used.
     */
    private static DisplayMetrics sDisplayMetrics =
            AppContext.get().getResources().getDisplayMetrics();

    /**
     * Checks if the keyguard is active or not.
     */
    public static boolean locked() {
        KeyguardManager myKM = (KeyguardManager) AppContext.get().getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = myKM.inKeyguardRestrictedInputMode();
        Log.d(locked ? "locked()" : "unlocked()");
        return locked;
    }


    /**
     * Returns true if the screen is defined as small, false otherwise.
     */
    public static boolean isSmall() {
        // The threshold is raw pixels, not dp, so the same physical screen can count as small at
        // low density and not at high density.
        return (getHeight() < 500);
    }

    /**
     * Returns the screen height in pixels.
     */
    public static int getHeight() {
        return sDisplayMetrics.heightPixels;
    }

    /**
     * Returns the screen width in pixels.
     */
    public static int getWidth() {
        return sDisplayMetrics.widthPixels;
    }

    /**
     * Converts from dp to px using the screen density.
     */
    public static float getPxFromDp(float dp) {
        // Example: at density 2.0, 16 dp gives 32.0 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, sDisplayMetrics);
        return px;
    }

    /**
     * Converts from sp to px using the screen density.
     */
    public static float getPxFromSp(float sp) {
        // Unlike dp, sp also applies the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, sDisplayMetrics);
    }
}
