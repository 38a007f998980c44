/*
 * Rotates two ads for one placement: the current ad being shown and the next one preloading. Each
 * bind records a start time, and each unbind adds the elapsed time to a running total. Once that
 * total exceeds the minimum impression time and the next ad has loaded, the next ad replaces the
 * current one, the old ad is released and the total resets.
 */
package com.sonyericsson.trackid.flux.ads;

import com.sonyericsson.trackid.ads.FanAdId;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class FanAdCacheItem {

    private FanAd mCurrent;
    private FanAd mNext;
    /**
     * Also the total bound time that unbind must exceed before a fresh next ad is preloaded.
     */
    private static final long MIN_BOUND_TIME_MS = TimeUnit.SECONDS.toMillis(30);
    private long mMinImpressionTime = MIN_BOUND_TIME_MS;
    private String mPlacementId;
    private ArrayList<Long> mTimeStamp = new ArrayList<>();
    private long mTimeBound;

    private FanAdCacheItem(String placementId) {
        mPlacementId = placementId;
    }

    static FanAdCacheItem create(String placementId) {
        Log.d(FanAdId.getPlacementIdString(placementId));
        FanAdCacheItem adCacheItem = new FanAdCacheItem(placementId);
        adCacheItem.preloadNextAd();
        return adCacheItem;
    }

    private void preloadNextAd() {
        if (mNext == null) {
            mNext = new FanAd();
            mNext.load(mPlacementId);
        }
    }

    FanAd getAdToBind() {
        Log.d();
        // What ads to bind?
        // If we don't have a current ad or the time bound exceeds the min impression time,
        // we give away the next ad (if it is loaded).
        // Otherwise we reuse the current ad.
        FanAd ad = getLoadedAd();
        // Each bind pushes a timestamp, and each unbind pops the oldest one to measure how long
        // the ad was bound.
        mTimeStamp.add(System.currentTimeMillis());
        return ad;
    }

    public boolean isLoaded() {
        return getLoadedAd() != null;
    }

    void onUnbind() {
        measureTimeBound();
        if (mCurrent != null && mCurrent.nativeAd() != null) {
            mCurrent.nativeAd().unregisterView();
        }
        // Preloads a replacement only after more than 30 s of bound time since the last swap.
        if (mNext == null && mTimeBound > MIN_BOUND_TIME_MS) {
            preloadNextAd();
        }
    }

    private void measureTimeBound() {
        if (mTimeStamp.size() > 0) {
            mTimeBound += (System.currentTimeMillis() - mTimeStamp.remove(0));
            Log.d("measure " + mTimeBound);
        }
    }

    private FanAd getLoadedAd() {
        // Swaps when there is no current ad yet, or when the bound time exceeds the minimum, and
        // only if the next ad has loaded. For example, with a 15000 ms minimum, 16000 ms bound
        // swaps and resets the total to 0.
        if ((mCurrent == null && mNext != null && mNext.isLoaded())
                || (mTimeBound > mMinImpressionTime && mNext != null && mNext.isLoaded())) {
            if (mCurrent != null) {
                mCurrent.release();
            }
            mCurrent = mNext;
            mNext = null;
            mTimeBound = 0;
        }
        return mCurrent;
    }

    void updateImpressionTime(long impressionTime) {
        mMinImpressionTime = impressionTime;
    }
}
