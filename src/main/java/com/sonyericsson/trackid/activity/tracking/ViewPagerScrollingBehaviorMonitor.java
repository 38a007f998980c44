package com.sonyericsson.trackid.activity.tracking;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows how far the scrolling app bar pushes the view pager down and tells the listeners, so
 * views kept at the bottom of a page can be moved back into sight.
 */
public class ViewPagerScrollingBehaviorMonitor {

    /**
     * Listener of the app bar's effect on the pages.
     */
    public interface AppBarListener {
        /**
         * @param top How far, in pixels, the pager is below its highest position.
         */
        void onTopChange(float top);
    }

    private static final List<AppBarListener> sListeners = new ArrayList<>();
    private static View sViewPager;
    private static ViewTreeObserver.OnPreDrawListener sPreDrawListener;
    private static float sTop;

    /**
     * Starts following the pager, replacing any pager followed before.
     *
     * @param viewPager The pager below the app bar.
     * @param offset Added to the pager's y position; minus the height of the part of the app bar
     *               that never scrolls away, so the reported top is 0 when the bar is collapsed.
     */
    public static void startMonitor(final View viewPager, final int offset) {
        stopMonitor();
        sViewPager = viewPager;
        sPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                float top = viewPager.getY() + offset;
                if (top != sTop) {
                    sTop = top;
                    for (AppBarListener listener : new ArrayList<>(sListeners)) {
                        listener.onTopChange(top);
                    }
                }
                return true;
            }
        };
        viewPager.getViewTreeObserver().addOnPreDrawListener(sPreDrawListener);
    }

    /**
     * Adds a listener; it is told the current top at once.
     */
    public static void addListener(AppBarListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
            listener.onTopChange(sTop);
        }
    }

    public static void removeListener(AppBarListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Stops following the pager and drops all listeners, so nothing of the activity is kept.
     */
    public static void release() {
        stopMonitor();
        sListeners.clear();
        sTop = 0;
    }

    private static void stopMonitor() {
        if (sViewPager != null) {
            sViewPager.getViewTreeObserver().removeOnPreDrawListener(sPreDrawListener);
        }
        sViewPager = null;
        sPreDrawListener = null;
    }
}
