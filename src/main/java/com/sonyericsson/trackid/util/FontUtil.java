package com.sonyericsson.trackid.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.velnenor.trackidcommon.util.Log;

/**
 * Util class to load fonts.
 */
public class FontUtil {
    private static final String TAG = FontUtil.class.getSimpleName();

    private static Typeface sRobotoLight = null;

    /**
     * Set the font for views to Roboto-Light.
     *
     * @param context
     *            for createFromAsset
     * @param views
     *            we set Roboto-Light for.
     */
    public static void setRobotoLight(Context context, TextView... views) {
        // The typeface is loaded once and cached for the process, so only the first caller's
        // context is used to read assets.
        if (sRobotoLight == null) {
            String font = "fonts/Roboto-Light.ttf";
            sRobotoLight = Typeface.createFromAsset(context.getAssets(), font);
        }
        // Null views are skipped with a warning. With no views, the call only loads the font.
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(sRobotoLight);
            } else {
                Log.w(TAG, "Provided view is null");
            }
        }
    }
}
