/*
 * Snaps every scroll change back to the top until the first touch arrives.
 */
package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * {@link ScrollView} that stays at the top and ignores scroll changes until it has received a
 * touch event.
 */
public class ScrollViewWithoutAutoScroll extends ScrollView {

    /**
     * Set on the first touch and never cleared, so the lock lasts only until the first
     * interaction.
     */
    private boolean mHasReceivedTouchEvent;

    public ScrollViewWithoutAutoScroll(final Context context) {
        super(context);
    }

    public ScrollViewWithoutAutoScroll(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // Before any touch, super is skipped, so the change is not passed on and the view jumps
        // back to the origin.
        if (!mHasReceivedTouchEvent) {
            scrollTo(0, 0);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        mHasReceivedTouchEvent = true;
        return super.onTouchEvent(ev);
    }

}
