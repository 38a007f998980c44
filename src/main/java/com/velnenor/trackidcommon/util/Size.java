/*
 * Stores display density and screen size in static fields filled by initSizeUtils; the converters
 * and getters only read them, so initSizeUtils must run first or they work from zeros.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * This class handles pixel to dp translations etc.
 *
 */

public class Size {
    private static float scale;
    private static int screenWidthPixels;
    private static int screenHeightPixels;

    public static void initSizeUtils(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        scale = context.getResources().getDisplayMetrics().density;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the screen size fields keep their earlier values, which are zero
        // if never set.
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidthPixels = size.x;
            screenHeightPixels = size.y;
        }
    }

    public static int convertToPixels(int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px,
        // while convertToDps truncates, so 5 px at 1.5 gives 3 dp.
        return (int) (dp * scale + 0.5f);
    }

    public static int convertToDps(int pixels) {
        return (int) (pixels / scale);
    }

    public static int getScreenWidthPixels() {
        return screenWidthPixels;
    }

    public static int getScreenHeightPixels() {
        return screenHeightPixels;
    }
}
