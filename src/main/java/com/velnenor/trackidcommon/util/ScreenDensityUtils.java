package com.velnenor.trackidcommon.util;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Util class to handle screen density calculations.
 */
public class ScreenDensityUtils {

    private static DisplayMetrics sDisplayMetrics;

    private static Point sDisplaySize;

    private ScreenDensityUtils() {
        // Not instantiatable
    }


    /**
     * Call in e.g. the base activity's onCreate method to set the display size
     * @param activity to initialise the {@link ScreenDensityUtils} with
     */
    public static void initialize(Activity activity) {
        // Only the first call measures. Later calls, even from another activity or after rotation,
        // keep the first values.
        if (sDisplayMetrics == null) {
            sDisplayMetrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(sDisplayMetrics);

            final Display display = activity.getWindowManager().getDefaultDisplay();
            sDisplaySize = new Point();
            display.getSize(sDisplaySize);
        }
    }

    /**
     * @return the screen height in pixels, not taking the device density into account
     */
    public static int getScreenHeight() {
        // initialize must have been called first, since sDisplaySize is null until then.
        return sDisplaySize.y;
    }

    /**
     * @return the screen width in pixels, not taking the device density into account
     */
    public static int getScreenWidth() {
        return sDisplaySize.x;
    }
}
