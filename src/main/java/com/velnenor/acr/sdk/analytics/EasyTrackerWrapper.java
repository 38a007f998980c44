/*
 * Wraps an EasyTracker and passes activity, lookup, equality and toString calls straight to it.
 * Only send adds behaviour: it compares the hit count given at construction with a cap of 500.
 * Below the cap a hit is forwarded. Exactly at the cap, a single warning event is sent in place of
 * the hit. Above the cap, the hit is only logged.
 */
package com.velnenor.acr.sdk.analytics;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.velnenor.trackidcommon.util.Log;

import java.util.Map;

public class EasyTrackerWrapper {

    private static final String TAG = EasyTrackerWrapper.class.getSimpleName();
    private static final int MAX_HITS = 500;

    private EasyTracker mDelegate;

    private int mHits;

    public EasyTrackerWrapper(EasyTracker easyTrackerInstance, int hits) {
        mDelegate = easyTrackerInstance;
        mHits = hits;
    }

    public void activityStart(Activity activity) {
        mDelegate.activityStart(activity);
    }

    public void activityStop(Activity activity) {
        mDelegate.activityStop(activity);
    }

    @Deprecated
    public void dispatchLocalHits() {
        mDelegate.dispatchLocalHits();
    }

    @Override
    public boolean equals(Object object) {
        return mDelegate.equals(object);
    }

    public String get(String key) {
        return mDelegate.get(key);
    }

    public String getName() {
        return mDelegate.getName();
    }

    @Override
    public int hashCode() {
        return mDelegate.hashCode();
    }

    /**
     * Synchronized so concurrent senders see the same count. For example, a count of 499 forwards
     * the hit, 500 logs and sends the HARD-LIMIT-REACHED event instead, and 501 only logs.
     */
    public synchronized void send(Map<String, String> params) {
        if (mHits < MAX_HITS) {
            mDelegate.send(params);
        } else {
            Log.w(TAG, "Google Analytics event throttled due to net hits (" + mHits + ") exceeding " + MAX_HITS);
            if (mHits == MAX_HITS) {
                Log.w(TAG, "Sending analytics event [HARD-LIMIT-REACHED]");
                // The warning event goes through MapBuilderProxy, so its texts are cut to that
                // proxy's maximum length.
                mDelegate.send(MapBuilderProxy.createEvent("ANALYTICS - WARNINGS", "HARD-LIMIT-REACHED",
                        String.valueOf(MAX_HITS), 0L).build());
            }
        }
    }

    public void set(String key, String value) {
        mDelegate.set(key, value);
    }

    @Override
    public String toString() {
        return mDelegate.toString();
    }
}
