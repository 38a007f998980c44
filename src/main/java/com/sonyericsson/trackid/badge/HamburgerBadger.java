/*
 * Keeps a badge TextView in step with the number of pending searches, fading it in when the count
 * is above zero and out at zero. init finds the view, shows the current count at once and
 * registers a listener on the shared PendingSearch so each change redraws the count; release
 * unregisters that listener. mPendingSearch is only set once the view was found, so the null check
 * in setCount also guards mBadgeView.
 */
package com.sonyericsson.trackid.badge;

import android.app.Activity;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.pendingsearch.PendingSearch;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;

/**
 * Helper to set the badger for menu
 */
public class HamburgerBadger {
    private TextView mBadgeView;
    private PendingSearch mPendingSearch;

    private PendingSearch.Listener mPendingItemsListener;

    /**
     * initialise the hamburger menu badger.
     *
     * @param activity the parent activity.
     * @return true if could be initialised.
     */
    public boolean init(final Activity activity) {
        mBadgeView = (TextView)Find.view(activity, R.id.badger);
        // Returns false when the layout has no badger view; nothing is registered in that case.
        boolean couldBeInited = mBadgeView != null;
        if (couldBeInited) {
            mPendingSearch = PendingSearchHolder.getInstance();
            setCount();
            mPendingItemsListener = new PendingSearch.Listener() {
                @Override
                public void onPendingItemCreated() {
                    // A newly created item is handled like any other change, so both events
                    // refresh the count.
                    onPendingItemsChanged();
                }

                @Override
                public void onPendingItemsChanged() {
                    setCount();
                }
            };

            mPendingSearch.addListener(mPendingItemsListener);
        }

        return couldBeInited;
    }

    private void setCount() {
        if (mPendingSearch != null) {
            int count = mPendingSearch.getCount();
            mBadgeView.setText(String.valueOf(count));
            // Cancels a fade still running, so a quick change such as 1 to 0 does not leave the
            // earlier fade in play.
            mBadgeView.clearAnimation();
            if (count > 0) {
                ViewUtils.fadeInView(mBadgeView, 300);
            } else {
                ViewUtils.fadeOutView(mBadgeView, 300);
            }
        }
    }

    /**
     * Release / remove any listeners
     */
    public void release() {
        if (mPendingSearch != null) {
            mPendingSearch.removeListener(mPendingItemsListener);
            // mPendingSearch is kept, so setCount still reads from it afterwards but no further
            // changes arrive.
            mPendingItemsListener = null;
        }
    }

}
