/*
 * Wraps one native ad from the ads SDK. It loads the ad for a placement, caching all media for
 * placements that show a media view, and remembers which view is registered for interaction. On a
 * no-fill or too-frequent error it schedules a reload with a growing delay. load must run before
 * any other use; it creates a new ad instance and attaches listeners before loading. The listener
 * callbacks, the retry timer and release all share mNativeAd, mDelayAfterError and
 * mTryLoadAgainTimer.
 */
package com.sonyericsson.trackid.flux.ads;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.sonyericsson.trackid.ads.FanAdId;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Timer;

import java.util.concurrent.TimeUnit;

/**
 * Represents a Facebook Ad.
 */
public class FanAd {

    /**
     * Floor of the retry backoff. The first error waits 30000 ms and each later error doubles the
     * previous delay (30000, 60000, 120000 ms), until a successful load resets the delay to 0.
     */
    private static long MIN_DELAY_AFTER_ERROR = TimeUnit.SECONDS.toMillis(30);
    private NativeAd mNativeAd;
    private long mDelayAfterError;
    private Timer mTryLoadAgainTimer;
    private View mRegisteredView;

    public NativeAd nativeAd() {
        return mNativeAd;
    }

    /**
     * Registers v only when it differs from the view already registered and returns true only
     * then. With no ad, the remembered view is cleared so that the next ad registers again.
     */
    public boolean registerViewForInteraction(View v) {
        boolean changedView = false;
        if (mNativeAd != null) {
            if (mRegisteredView != v) {
                mNativeAd.registerViewForInteraction(v);
                mRegisteredView = v;
                changedView = true;
            }
        } else {
            mRegisteredView = null;
        }
        return changedView;
    }

    /**
     * Destroys the ad and cancels any pending retry, but leaves the mNativeAd field set.
     */
    void release() {
        Log.d();
        releaseNativeAd();
        if (mTryLoadAgainTimer != null) {
            mTryLoadAgainTimer.cancel();
        }
        Log.d();
    }

    boolean isLoaded() {
        return mNativeAd != null && mNativeAd.isAdLoaded();
    }

    /**
     * Each call replaces mNativeAd with a new instance. Listeners are attached before loadAd so
     * that this load's callbacks are handled here.
     */
    void load(String placementId) {
        mNativeAd = new NativeAd(AppContext.get(), placementId);
        setupAdListener();
        setupImpressionsListener();
        loadAd(placementId);
    }

    private void setupImpressionsListener() {
        if (Config.debug) {
            mNativeAd.setImpressionListener(new ImpressionListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                   Log.d();
                }
            });
        }
    }

    private void loadAd(String placementId) {
        try {
            // Any exception from loading is reported to analytics instead of being thrown to the
            // caller.
            if (isAdWithMediaView(placementId)) {
                mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
            } else {
                mNativeAd.loadAd();
            }
        } catch (Exception e) {
            GoogleAnalyticsTracker.getInstance().trackException(e);
        }
    }

    /**
     * Clears the ad listener before destroy. The field stays non-null, so a scheduled retry can
     * still read the placement ID.
     */
    private void releaseNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.setAdListener(null);
            mNativeAd.destroy();
            mNativeAd.setImpressionListener(null);
        }
    }

    public boolean isAdWithMediaView() {
        boolean isAdWithMediaView = false;
        if (mNativeAd != null) {
            String placementId = mNativeAd.getPlacementId();
            isAdWithMediaView = isAdWithMediaView(placementId);
        }
        return isAdWithMediaView;
    }

    private boolean isAdWithMediaView(String placementId) {
        boolean isAdWithMediaView = false;
        if (placementId.equals("YOUR_FAN_PLACEMENT_ID_1") ||
            placementId.equals("YOUR_FAN_PLACEMENT_ID_2")) {
            isAdWithMediaView = true;
        }
        return isAdWithMediaView;
    }

    private void setupAdListener() {
        AdListener mAdListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Facebook ad error");
                // Releases the failed ad first, then lets the error code decide whether a retry is
                // scheduled.
                if (mNativeAd != null) {
                    Log.d(FanAdId.getPlacementIdString(mNativeAd.getPlacementId()));
                    releaseNativeAd();
                    handleAdError(adError);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only a load of the current instance resets the backoff. A callback for any other
                // ad object is logged as an error.
                if (ad != null && ad == mNativeAd) {
                    mDelayAfterError = 0;
                    Log.d("Facebook ad loaded " + FanAdId.getPlacementIdString(mNativeAd.getPlacementId()));
                } else {
                    Log.e("ad error");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Facebook ad clicked");
            }
        };
        mNativeAd.setAdListener(mAdListener);
    }

    private void handleAdError(AdError adError) {
        // The delay doubles on every error, including codes that never schedule a retry.
        mDelayAfterError = Math.max(MIN_DELAY_AFTER_ERROR, mDelayAfterError * 2);
        switch (adError.getErrorCode()) {
            case 1001:
                Log.d("No Fill");
                tryLoadAgainAfter(mDelayAfterError);
                break;
            case 1002:
                Log.d("Ad Load Too Frequently");
                tryLoadAgainAfter(mDelayAfterError);
                break;
            case 2000:
                Log.d("Server Error");
                break;
            case 2001:
                Log.d("Internal Error");
                break;
            default:
                Log.d("Unknown error");
                break;
        }
    }

    /**
     * Keeps at most one pending retry, because scheduling a new one cancels the earlier timer.
     */
    private void tryLoadAgainAfter(long delay) {
        if (mTryLoadAgainTimer != null) {
            mTryLoadAgainTimer.cancel();
        }
        mTryLoadAgainTimer = Timer.startTimer(delay, new Runnable() {
            @Override
            public void run() {
                // The reload reuses the placement ID of the failed ad, which mNativeAd still holds
                // after release.
                if (mNativeAd != null) {
                    Log.d();
                    load(mNativeAd.getPlacementId());
                }
                mTryLoadAgainTimer = null;
            }
        });
    }
}
