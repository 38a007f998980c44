package com.sonyericsson.trackid.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.sonyericsson.trackid.util.SystemBarsUtil;

/**
 * A parallax scrollview
 */
public class TrackIdParallaxScrollView extends ParallaxScrollView {

    private Listener mListener;
    private int mStartPosition;
    /**
     * Last vertical offset reported to onScrollChanged.
     */
    private int mLastScrollY = 0;
    private long mInitializeTime;
    private boolean mHasTouchedScreen = false;

    /**
     * Implement this interface in order to react to latest scroll events
     */
    public interface Listener {
        /**
         * Called when the scroll (score start position) changes
         * @param scrollValue between 1 (totally scrolled up) and 0 (scroll down all the way)
         */
        void onScroll(double scrollValue);
    }

    /**
     * Instantiates a new TrackId parallax scroll view
     * @param context the current context
     * @param attrs the attribute set
     */
    public TrackIdParallaxScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Instantiates a new TrackId parallax scroll view
     * @param context the current context
     * @param attrs the attribute set
     * @param defStyle the default style
     */
    public TrackIdParallaxScrollView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @Override
    public void scrollTo(final int x, final int y) {
        //HACK: When the view is initialized and we have set mStartPosition its first scroll
        //position is 0 (totally scrolled up). Therefore during the first second the view keeps
        //its scroll position at mStartPosition instead of the requested one.
        if (System.currentTimeMillis() - mInitializeTime < 1000) {
            super.scrollTo(x, mStartPosition);
        } else {
            super.scrollTo(x, y);
        }
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        // Starts the one-second window in which scrollTo pins y to mStartPosition.
        mInitializeTime = System.currentTimeMillis();
        setSmoothScrollingEnabled(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Set on any touch event, including moves and cancels, not only taps.
                mHasTouchedScreen = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Releasing while scrolled above the start position snaps back down to it.
                        // Posting the scroll runs it after the current touch dispatch finishes.
                        if (mLastScrollY < mStartPosition) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, mStartPosition);
                                }
                            });
                        }
                        break;
                }
                // Returning false lets the scroll view still handle the touch itself.
                return false;
            }
        });
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldL, final int oldT) {
        mLastScrollY = t;
        if (mListener != null) {
            // Worked example: start 400 and t 100 give 0.75, t 0 gives 1, and any t at or beyond
            // 400 clamps to 0.
            double scrollVal = Math.max((double) (mStartPosition - t) / mStartPosition, 0);
            mListener.onScroll(scrollVal);
        }
        super.onScrollChanged(l, t, oldL, oldT);
    }

    /**
     * Sets the listener
     * @param listener - the object that will react to score animations
     */
    public void setListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * Sets the start position of the scroll view. Take in consideration that we want the score
     * start position same as the action bar. If transparency isn't supported we should
     * add the height of the action bar.
     * @param scrollStartPosition the start position of the scroll view
     */
    public void setStartPosition(final int scrollStartPosition) {
        if (SystemBarsUtil.isTransparencySupported()) {
            mStartPosition = scrollStartPosition;
        } else {
            // Without transparent bars the action bar height is added. For example, a bar of 56
            // and a request of 200 give 256.
            mStartPosition = SystemBarsUtil.getActionBarHeight() + scrollStartPosition;
        }
    }

    /**
     * Gets the start position of the scroll view.
     * @return the start position of the scroll view.
     */
    public int getStartPosition() {
        return mStartPosition;
    }
    /**
     * Gets the last scroll position of the scroll view.
     * @return the last scroll position of the scroll view.
     */
    public int getLastPosition() {
        return mLastScrollY;
    }

    /**
     * Gets the boolean value of mHasTouchedScreen.
     * @return the boolean value of mHasTouchedScreen.
     */
    public boolean getHasTouchedScreen() {
        return mHasTouchedScreen;
    }
}
