/*
 * Keeps a static pair of native ads for the no-match screen: a current ad that can be shown and a
 * next ad being loaded. loadAd starts a load only when country features allow rich no-match
 * results and ads, and only when the current ad is missing, already displayed, failed or older
 * than an hour. When the next ad loads and the current one is not on screen, the next ad becomes
 * current and is added to the root view set by setAdRootView. release drops the root view and
 * promotes a loaded next ad. All state is static and shared across screens.
 */
package com.sonyericsson.trackid.activity.tracking;

import android.view.ViewGroup;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.ads.FanNativeAd;
import com.sonyericsson.trackid.list.views.AdView;
import com.velnenor.trackidcommon.util.Log;

import java.util.concurrent.TimeUnit;

public class NoMatchAd {

    private static ViewGroup sRootView;
    private static FanNativeAd sFanNextNativeAd;
    private static FanNativeAd sFanNativeAd;
    /**
     * Time in milliseconds when an ad finished loading; releaseCurrentAd resets it to 0, and a
     * value of 0 makes hasAdExpired true.
     */
    private static long sTimeWhenLoaded;
    private static boolean sAdHasBeenDisplayed;

    public static void loadAd() {
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        if (countryFeatureManager.musicRichNoMatchResult() && countryFeatureManager.showAds()) {
            loadNextAd();
        }
    }

    public static void setAdRootView(ViewGroup root) {
        sRootView = root;
        // If the current ad is already loaded, it is added to the new root at once.
        addAdToRootView();
    }

    public static void release() {
        sRootView = null;
        releaseCurrentAd();
    }

    private static boolean shallLoadNextAd() {
        boolean shallLoad = false;
        if (sFanNativeAd == null || sAdHasBeenDisplayed || sFanNativeAd.hasAdFailed()
                || hasAdExpired()) {
            shallLoad = true;
        }
        return shallLoad;
    }

    private static void loadNextAd() {
        // At most one next ad loads at a time, because a pending sFanNextNativeAd blocks a new
        // load.
        if (shallLoadNextAd() && sFanNextNativeAd == null) {
            Log.d();
            sFanNextNativeAd =
                    new FanNativeAd(
                            "YOUR_FAN_PLACEMENT_ID", false);
            sFanNextNativeAd.setLoadListener(new FanNativeAd.LoadListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("title: " + sFanNextNativeAd.getNativeAd().getAdTitle());
                    // While the current ad is on screen, the loaded ad stays as the next ad until
                    // release promotes it; otherwise it replaces the current ad and is shown if a
                    // root view is set.
                    if (!isCurrentAdShowingNow()) {
                        releaseCurrentAd();
                        addAdToRootView();
                    }
                    // Set after the promotion, because releaseCurrentAd resets this time to 0.
                    sTimeWhenLoaded = System.currentTimeMillis();
                }

                @Override
                public void onAdFailed() {
                    Log.d();
                    sFanNextNativeAd.release();
                    // Clearing the field lets a later loadAd start a new load.
                    sFanNextNativeAd = null;
                }
            });
        }
    }

    private static boolean isCurrentAdShowingNow() {
        return sRootView != null && sFanNativeAd != null && sFanNativeAd.isAdLoaded();
    }

    private static void addAdToRootView() {
        if (sRootView != null && sFanNativeAd != null && sFanNativeAd.isAdLoaded()) {
            Log.d();
            AdView adView = new AdView(sRootView.getContext());
            adView.setNoMatchProperties();
            adView.bindView(sFanNativeAd, false);
            sRootView.addView(adView);
            // Marks the current ad as used, so the next loadAd fetches a replacement.
            sAdHasBeenDisplayed = true;
        }
    }

    private static boolean hasAdExpired() {
        long currentTime = System.currentTimeMillis();
        long adAge = currentTime - sTimeWhenLoaded;
        // For example, an ad loaded 61 minutes ago is 3,660,000 ms old, which exceeds 3,600,000,
        // so it has expired.
        return adAge > TimeUnit.HOURS.toMillis(1);
    }

    private static void releaseCurrentAd() {
        // Only a loaded next ad replaces the current one; otherwise the current ad is kept as it
        // is.
        if (sFanNextNativeAd != null && sFanNextNativeAd.isAdLoaded()) {
            Log.d("next ad title: " + sFanNextNativeAd.getNativeAd().getAdTitle());
            if (sFanNativeAd != null) {
                Log.d("releasing title: " + sFanNativeAd.getNativeAd().getAdTitle());
                sFanNativeAd.release();
            }
            sFanNativeAd = null;
            sTimeWhenLoaded = 0;
            sFanNativeAd = sFanNextNativeAd;
            sFanNextNativeAd = null;
            sAdHasBeenDisplayed = false;
        }
    }
}
