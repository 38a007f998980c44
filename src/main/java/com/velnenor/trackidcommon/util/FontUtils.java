/*
 * Loads Roboto font files from the app's assets and applies them to text views, keeping each
 * loaded Typeface in a static field so a file is read again only if its earlier load failed. The
 * three view setters all go through getTypeface, which picks a cache slot by comparing the asset
 * path with the path constants and fills it on first use through createTypeface. setAppFont works
 * on its own: it loads any asset path and writes the result into Typeface's static DEFAULT field
 * by reflection.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Field;

public class FontUtils {
    private static final String TAG = FontUtils.class.getSimpleName();

    public static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
    public static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    public static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";

    /**
     * Null means either not loaded yet or the last load failed, since createTypeface returns null
     * on failure, so the next request for that path tries the asset again.
     */
    private static Typeface robotoLight = null;
    private static Typeface robotoRegular = null;
    private static Typeface robotoBold = null;

    public static void setAppFont(Context ctx, String asset) {
        try {
            Typeface customFont = Typeface.createFromAsset(ctx.getAssets(), asset);

            // Replace the default typeface through reflection
            Field f =  Typeface.class.getDeclaredField("DEFAULT");
            f.setAccessible(true);
            // The null target works because DEFAULT is a static field; if the asset load or the
            // reflective write throws, the exception is only logged and DEFAULT keeps its prior
            // value.
            f.set(null, customFont);
        } catch (Exception e) {
            Log.d(TAG, "Error setting app font " + e);
        }

    }

    public static void setRobotoLight(Context context, TextView ... views) {
        for (TextView tv: views) {
            if (tv != null) {
                tv.setTypeface(getTypeface(context, ROBOTO_LIGHT));
            } else {
                Log.w(TAG, "Provided view is null");
            }
        }
    }

    public static void setRobotoRegular(Context context, TextView ... views) {
        for (TextView tv: views) {
            if (tv != null) {
                tv.setTypeface(getTypeface(context, ROBOTO_REGULAR));
            } else {
                Log.w(TAG, "Provided view is null");
            }
        }
    }

    public static void setRobotoRegularBold(Context context, TextView ... views) {
        for (TextView tv: views) {
            if (tv != null) {
                // Applies the BOLD style flag to the regular Roboto face; the ROBOTO_BOLD asset is
                // not loaded by this method.
                tv.setTypeface(getTypeface(context, ROBOTO_REGULAR), Typeface.BOLD);
            } else {
                Log.w(TAG, "Provided view is null");
            }
        }
    }

    public static Typeface getTypeface(Context context, String typeface) {
        Typeface res = null;
        // Paths are matched by exact string equality against the constants, so any other path,
        // null included, logs an error and returns null without reading any asset.
        if (ROBOTO_LIGHT.equals(typeface)) {
            if (robotoLight == null) {
                robotoLight = createTypeface(context, ROBOTO_LIGHT);
            }
            res = robotoLight;
        } else if (ROBOTO_REGULAR.equals(typeface)) {
            if (robotoRegular == null) {
                robotoRegular = createTypeface(context, ROBOTO_REGULAR);
            }
            res = robotoRegular;
        } else if (ROBOTO_BOLD.equals(typeface)) {
            if (robotoBold == null) {
                robotoBold = createTypeface(context, ROBOTO_BOLD);
            }
            res = robotoBold;
        } else {
            Log.e(TAG, "Unknown typeface " + typeface);
        }

        return res;
    }

    private static Typeface createTypeface(Context context, String typeface) {
        Typeface t;
        try {
            t = Typeface.createFromAsset(context.getAssets(), typeface);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create typeface");
            t = null;
        }
        return t;
    }
}
