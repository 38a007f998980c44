/*
 * Logs load, click and load-failure events from the ad library; on a failure it destroys the ad
 * and collapses the layout given to the constructor, which is the only state kept.
 */
package com.sonyericsson.trackid.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.velnenor.trackidcommon.util.Log;

/**
 * Facebook ad listener that logs ad events and hides the ad layout on error
 */
public class FacebookAdListener implements AdListener {
    private static final String TAG = FacebookAdListener.class.getSimpleName();

    private View mFacebookAdLayout;

    public FacebookAdListener(View facebookAdLayout) {
        mFacebookAdLayout = facebookAdLayout;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d(TAG, "Failed to load facebook ad: " + adError.getErrorCode());
        ad.destroy();
        // GONE, unlike INVISIBLE, also frees the layout's space for neighbouring views.
        mFacebookAdLayout.setVisibility(View.GONE);
        mFacebookAdLayout.invalidate();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(TAG, "Got a facebook ad");
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(TAG, "Ad was clicked! Ca$hing!");
    }

    /**
     * Posts to the main looper's queue, so the runnable runs later on the UI thread rather than
     * inline.
     */
    private void runOnUiThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
