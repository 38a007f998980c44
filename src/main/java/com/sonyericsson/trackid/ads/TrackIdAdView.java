/*
 * Shows a Facebook Audience Network banner when ads are enabled: outside the layout editor,
 * allowed for the country, and not under a monkey test. In that case init reads the ad id from
 * XML, inflates the banner layout, pushes the view far down and starts a 50dp ad load. On success
 * the ad view goes into the inner frame and slides up into place while analytics records the load.
 * Every failure, thrown during setup or reported by the SDK, goes through adFailedToLoad, and
 * setListener replays an earlier failure to a listener set later. release, which also runs on
 * detach, destroys the ad and tracks the window as closed.
 */
package com.sonyericsson.trackid.ads;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.util.Log;

/**
 * This class is for Ads only.
 */
public class TrackIdAdView extends LinearLayout {

    /**
     * This public interface is for callbacks concerned with the TrackIdAdView.
     */
    public interface Listener {

        /**
         * Called when an error has occurred.
         */
        void adFailed();

    }

    private String mFanAdId;
    private AdView mFacebookAdView;
    private Listener mListener;
    private AdGoogleAnalytics mAdGoogleAnalytics;

    /**
     * Becomes true on the first load failure or when ads are disabled, and stays true;
     * adFailedToLoad uses it to report only once, and setListener uses it to replay the failure.
     */
    private boolean mHasFailed = false;

    /**
     * Create a trackIdAdView.
     *
     * @param context The context
     * @param attrs Layout xml attributes
     */
    public TrackIdAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // With ads off, the view is hidden and marked failed right away, so a listener attached
        // later still receives adFailed.
        if (showAds()) {
            init(context, attrs);
        } else {
            setVisibility(GONE);
            mHasFailed = true;
        }
    }

    /**
     * Set the listener for ad events.
     *
     * @param listener listener
     */
    public void setListener(Listener listener) {
        mListener = listener;
        // The failure can happen inside the constructor, before any listener can be attached, so a
        // past failure is delivered as soon as a listener is set.
        if (mListener != null && mHasFailed) {
            mListener.adFailed();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setCustomAttributes(context, attrs);
        inflateView();
        //Start out offscreen
        setTranslationY(10000);
        // Anything the SDK throws while the ad is built or loaded is logged and handled like a
        // load error instead of reaching the host layout.
        try {
            loadFacebookAd();
        } catch (Exception e) {
            Log.e("Facebook misbehaves", e);
            adFailedToLoad();
        }
        // This is created after the load attempt; adLoaded and adFailedToLoad null-check it, so a
        // failure thrown synchronously above is not tracked here.
        mAdGoogleAnalytics = new AdGoogleAnalytics(mFanAdId);
    }

    private void setCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TrackIdAdView);
        // Only attributes actually set in the XML are visited; if fan_ad_id is absent, mFanAdId
        // stays null and is passed to the AdView as is.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.TrackIdAdView_fan_ad_id:
                    mFanAdId = typedArray.getString(i);
                    break;
                default:
                    //Do nothing.
                    break;
            }
        }
        typedArray.recycle();
    }

    private void inflateView() {
        inflate(getContext(), R.layout.trackid_ad_banner, this);
    }

    private void loadFacebookAd() {
        Context context = getContext();
        Log.d("fanAdId: " + mFanAdId);
        mFacebookAdView = new AdView(context, mFanAdId, AdSize.BANNER_HEIGHT_50);

        // The listener is attached before loadAd so that no load callback is missed.
        setupFacebookAdListener();

        mFacebookAdView.loadAd();
    }

    private void setupFacebookAdListener() {
        mFacebookAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("Facebook ad listener onError : " + error);
                adFailedToLoad();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Facebook ad listener onAdLoaded");
                // The frame comes from trackid_ad_banner, inflated in init; if it is missing, the
                // loaded ad is neither shown nor tracked as loaded.
                FrameLayout innerAdLayout = (FrameLayout) findViewById(R.id.trackid_ad_frame);
                if (innerAdLayout != null) {
                    innerAdLayout.addView(mFacebookAdView);
                    // The slide starts at the view's own height and ends at 0, which replaces the
                    // initial 10000 offset; for a height of 150 px, translation runs 150 to 0 over
                    // 500 ms.
                    int fromTranslationY = getHeight();
                    animateTranslationY(fromTranslationY, 0);
                    adLoaded("AD-FAN");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Facebook ad listener onAdClicked");
            }

        });
    }

    private void animateTranslationY(int fromTranslation, int toTranslation) {
        // ofInt produces Integer animated values, which is why the update callback casts
        // getAnimatedValue to Integer.
        ValueAnimator animator = ValueAnimator.ofInt(fromTranslation, toTranslation)
                .setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setTranslationY((Integer) valueAnimator.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void adLoaded(final String ad){
        if (mAdGoogleAnalytics != null) {
            mAdGoogleAnalytics.trackAdLoadedSuccessfully(ad);
        }
    }

    private void adFailedToLoad() {
        // Only the first failure is sent to analytics and the listener; later ones just keep the
        // flag set.
        if (!mHasFailed) {
            if (mAdGoogleAnalytics != null) {
                mAdGoogleAnalytics.trackAdFailedToLoad();
            }
            if (mListener != null) {
                mListener.adFailed();
            }
        }
        mHasFailed = true;
    }

    /**
     * Ads are shown outside edit mode when the country allows them and no monkey test is running.
     */
    private boolean showAds() {
        boolean isShowingAds = false;
        // In edit mode, ads are never shown and CountryFeatureManager is not consulted.
        if (!isInEditMode()) {
            isShowingAds = CountryFeatureManager.getInstance().showAds()
                    && !ActivityManager.isUserAMonkey();
            Log.d("Showing ads : " + isShowingAds);
        }
        return isShowingAds;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Destroys the ad and reports that the ad window was closed.
     */
    public void release() {
        Log.d("Destroying facebook ad");
        if (mFacebookAdView != null) {
            mFacebookAdView.destroy();
            //prevent leakage (setAdListener has a reference to TrackIdAdView).
            mFacebookAdView.setAdListener(null);
            mFacebookAdView = null;
        }
        // showAds is evaluated again here, and mAdGoogleAnalytics is non-null only when init ran,
        // so a close is tracked only for a view that set up an ad.
        if (showAds() && mAdGoogleAnalytics != null) {
            mAdGoogleAnalytics.trackAdWindowClosed();
        }
    }
}
