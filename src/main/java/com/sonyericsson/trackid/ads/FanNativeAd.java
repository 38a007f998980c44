package com.sonyericsson.trackid.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Timer;

import java.util.concurrent.TimeUnit;

/**
 * Wraps one Facebook native ad for a placement. Loading starts right after construction unless
 * scheduleLoad moves it later; the optional LoadListener hears the outcome.
 */
public class FanNativeAd {

    /**
     * Told once when the ad has loaded or has failed.
     */
    public interface LoadListener {
        void onAdLoaded();

        void onAdFailed();
    }

    private NativeAd mNativeAd;
    private boolean mCacheMedia;
    private boolean mAdFailed;
    private LoadListener mLoadListener;
    private Timer mLoadTimer;
    private FanNativeAdView mAdView;

    /**
     * @param placementId The Facebook placement id.
     * @param cacheMedia True when the ad is shown with its media view, so all media is cached
     *                   along with the ad.
     */
    public FanNativeAd(String placementId, boolean cacheMedia) {
        mCacheMedia = cacheMedia;
        mNativeAd = new NativeAd(AppContext.get(), placementId);
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Facebook ad error " + adError.getErrorCode());
                mAdFailed = true;
                if (mLoadListener != null) {
                    mLoadListener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d();
                if (mLoadListener != null) {
                    mLoadListener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d();
            }
        });
        scheduleLoad(0);
    }

    public void setLoadListener(LoadListener loadListener) {
        mLoadListener = loadListener;
    }

    /**
     * Moves the pending load to the given number of seconds from now.
     */
    public void scheduleLoad(int seconds) {
        if (mLoadTimer != null) {
            mLoadTimer.cancel();
        }
        mLoadTimer = Timer.startTimer(TimeUnit.SECONDS.toMillis(seconds), new Runnable() {
            @Override
            public void run() {
                if (mCacheMedia) {
                    mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                } else {
                    mNativeAd.loadAd();
                }
            }
        });
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * The view showing this ad (with its media view when the media is cached), made on first use
     * and filled with the ad's content at that time.
     */
    public FanNativeAdView getAdView() {
        if (mAdView == null) {
            mAdView = new FanNativeAdView(AppContext.get());
            mAdView.showMediaView(mCacheMedia);
            mAdView.set(mNativeAd);
        }
        return mAdView;
    }

    public boolean isAdLoaded() {
        return mNativeAd.isAdLoaded();
    }

    public boolean hasAdFailed() {
        return mAdFailed;
    }

    /**
     * Cancels a pending load and destroys the ad. The listener is not told anything afterwards.
     */
    public void release() {
        mLoadTimer.cancel();
        mLoadListener = null;
        mNativeAd.setAdListener(null);
        mNativeAd.destroy();
    }
}
