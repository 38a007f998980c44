/*
 * Wraps resource lookups for strings, colors, dimensions, drawables and integers. Each lookup goes
 * through the application context from AppContext.get(), so callers need no context of their own;
 * colors and drawables go through ContextCompat.
 */
package com.sonyericsson.trackid.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.velnenor.trackidcommon.util.AppContext;

/**
 * Reads the app's resources through the application context.
 */
public class Res {

    public static String string(int id) {
        return AppContext.get().getString(id);
    }

    public static String string(int id, Object... formatArgs) {
        return AppContext.get().getString(id, formatArgs);
    }

    public static int color(int id) {
        return ContextCompat.getColor(AppContext.get(), id);
    }

    /**
     * Returns the dimension already scaled to pixels for the current display, as a float that is
     * not rounded.
     */
    public static float dimen(int id) {
        return AppContext.get().getResources().getDimension(id);
    }

    public static Drawable drawable(int id) {
        return ContextCompat.getDrawable(AppContext.get(), id);
    }

    public static int integer(int id) {
        return AppContext.get().getResources().getInteger(id);
    }

    /**
     * The resource must be a bitmap drawable, or the cast throws ClassCastException.
     */
    public static BitmapDrawable bitmapDrawable(int id) {
        return (BitmapDrawable) drawable(id);
    }
}
