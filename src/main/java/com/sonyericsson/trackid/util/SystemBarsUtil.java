package com.sonyericsson.trackid.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.velnenor.trackidcommon.util.AppContext;

/**
 * Sizes of the system bars, and padding that keeps views clear of a transparent status bar.
 */
public class SystemBarsUtil {

    private SystemBarsUtil() {
    }

    /**
     * @return the status bar height in pixels, 0 if the platform does not tell.
     */
    public static int getStatusBarHeight() {
        Resources resources = AppContext.get().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * @return the action bar height of the app theme in pixels, 0 if the theme has none.
     */
    public static int getActionBarHeight() {
        TypedValue value = new TypedValue();
        int height = 0;
        if (AppContext.get().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data,
                    AppContext.get().getResources().getDisplayMetrics());
        }
        return height;
    }

    /**
     * @return the height covered at the top: the action bar, plus the status bar when it is
     * transparent.
     */
    public static int getTopBarHeight() {
        int height = getActionBarHeight();
        if (isTransparencySupported()) {
            height += getStatusBarHeight();
        }
        return height;
    }

    /**
     * @return true if the status bar can be drawn over the content (KitKat and later).
     */
    public static boolean isTransparencySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Adds the status bar height to the top padding of the view when the status bar is
     * transparent.
     *
     * @param view the view, may be null.
     */
    public static void addViewTopPadding(View view) {
        if (isTransparencySupported()) {
            addStatusBarTopPadding(view);
        }
    }

    /**
     * Adds the status bar height to the top padding of the view.
     *
     * @param view the view, may be null.
     */
    public static void addStatusBarTopPadding(View view) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
