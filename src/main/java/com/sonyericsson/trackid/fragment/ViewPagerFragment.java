/*
 * Base for view-pager pages. It listens to ViewPagerScrollingBehaviorMonitor only while resumed,
 * keeps a focus flag for subclasses, and sends analytics screen views once a screen name has been
 * set.
 */
package com.sonyericsson.trackid.fragment;

import android.support.v4.app.Fragment;

import com.sonyericsson.trackid.activity.tracking.ViewPagerScrollingBehaviorMonitor;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;

/**
 * Common base for the fragments shown in a view pager.
 */
public abstract class ViewPagerFragment extends Fragment
        implements ViewPagerScrollingBehaviorMonitor.AppBarListener {

    private String mGoogleAnalyticsScreenName;

    protected boolean mFocused;

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with the removal in onPause, so a paused page gets no app-bar callbacks.
        ViewPagerScrollingBehaviorMonitor.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewPagerScrollingBehaviorMonitor.removeListener(this);
    }

    @Override
    public void onTopChange(float top) {
    }

    public void onFocused() {
        // Here focus changes only set the flag; subclasses override to add focus behaviour.
        mFocused = true;
    }

    public void onDeFocused() {
        mFocused = false;
    }

    /**
     * Sets the focused value. Note: Does not invoke any type of focus actions.
     *
     * @param focused The new focused flag.
     */
    public void setIsFocused(boolean focused) {
        mFocused = focused;
    }

    public void logAnalyticsActivityStartEvent() {
        // Both logging methods do nothing until setGoogleAnalyticsScreenName has given a non-null
        // name.
        if (mGoogleAnalyticsScreenName != null) {
            GoogleAnalyticsTracker.getInstance().trackScreenView(mGoogleAnalyticsScreenName);
        }
    }

    public void logAnalyticsPageSelectEvent() {
        if (mGoogleAnalyticsScreenName != null) {
            // A page selection uses the delayed screen-view call, while an activity start tracks
            // immediately.
            GoogleAnalyticsTracker.getInstance().trackScreenViewDelayed(mGoogleAnalyticsScreenName);
        }
    }

    protected void setGoogleAnalyticsScreenName(String googleAnalyticsScreenName) {
        mGoogleAnalyticsScreenName = googleAnalyticsScreenName;
    }

}
