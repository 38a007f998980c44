// Stand-in for Facebook Audience Network (not available here): no network; "loads" one placeholder ad naming its placement id, reported on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private final String mPlacementId;
    private AdListener mAdListener;
    private boolean mLoaded;
    private boolean mDestroyed;
    private View mRegisteredView;

    public enum MediaCacheFlag {
        ALL
    }

    /** No icon is sent with the placeholder ad. */
    public static class Image {
    }

    public static class Rating {
        private final double mValue;

        public Rating(double value) {
            mValue = value;
        }

        public double getValue() {
            return mValue;
        }
    }

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** The placeholder ad logs no impressions. */
    public void setImpressionListener(ImpressionListener impressionListener) {
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    mLoaded = true;
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(NativeAd.this);
                    }
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public void destroy() {
        unregisterView();
        mDestroyed = true;
        mLoaded = false;
    }

    /** A click on the view counts as a click on the ad. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        mRegisteredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (mRegisteredView != null) {
            mRegisteredView.setOnClickListener(null);
            mRegisteredView = null;
        }
    }

    public String getAdTitle() {
        return "Placeholder ad";
    }

    public String getAdBody() {
        return "Placement " + mPlacementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getAdSocialContext() {
        return "";
    }

    public Image getAdIcon() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public NativeAdViewAttributes getAdViewAttributes() {
        return null;
    }

    /** Nothing to download without a network; the view is left empty. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
