package com.sonyericsson.trackid.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.Log;

/**
 * Convenience class for getting information about the screen.
 */
public class Screen {
    private static final String TAG = Screen.class.getSimpleName();

    /**
     * Read once, when the class is loaded, so the application context must already exist by the
     * first use of Screen.
     */
    private static DisplayMetrics displayMetrics =
            TrackIdApplication.getAppContext().getResources().getDisplayMetrics();

    private Screen() {
    }

    /**
     * Informs about whether the screen is locked or not
     *
     * @return true when the screen is locked and false if it is unlocked
     */
    public static boolean locked() {
        KeyguardManager myKM =
                (KeyguardManager) TrackIdApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input.
        boolean locked = myKM.inKeyguardRestrictedInputMode();
        Log.d(TAG, locked ? "locked()" : "unlocked()");
        return locked;
    }

    /**
     * @return the height of the screen
     */
    public static int getHeight() {
        return displayMetrics.heightPixels;
    }

    /**
     * @return the width of the screen
     */
    public static int getWidth() {
        return displayMetrics.widthPixels;
    }

    /**
     * Calculates the pixel size from a dp size.
     *
     * @param dp size in dp
     * @return {@code dp} converted to pixels.
     */
    public static float getPxFromDp(float dp) {
        // For example, 16 dp at a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Calculates the pixel size from a sp size.
     *
     * @param sp size in sp
     * @return {@code sp} converted to pixels.
     */
    public static float getPxFromSp(float sp) {
        // The sp unit also scales with the user's font size setting, so the result can differ from
        // getPxFromDp for the same input.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }
}
