/*
 * Shows a Facebook banner ad in the track details screen. The constructor inflates the ad layout,
 * creates a banner 50 high, puts it into the track_details_fan_ad container, attaches a listener
 * built around that container and starts loading. While a monkey test is running nothing is
 * inflated and the view is hidden. onDetachedFromWindow destroys the banner.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.app.ActivityManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.ads.FacebookAdListener;
import com.velnenor.trackidcommon.util.Log;

public class TrackDetailsAdView extends LinearLayout {

    public static final String FACEBOOK_FAN_ID = "YOUR_FACEBOOK_PLACEMENT_ID";

    private static final String TAG = TrackDetailsAdView.class.getSimpleName();

    private AdView mFacebookAdView;

    public TrackDetailsAdView(Context context) {
        this(context, null);
    }

    public TrackDetailsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Under the monkey exerciser mFacebookAdView stays null, which is why onDetachedFromWindow
        // checks it before destroying.
        if (!ActivityManager.isUserAMonkey()) {
            inflate(context, R.layout.track_details_fragment_ads, this);

            mFacebookAdView = new AdView(context, FACEBOOK_FAN_ID, AdSize.BANNER_HEIGHT_50);
            LinearLayout fanAdLayout = (LinearLayout) findViewById(R.id.track_details_fan_ad);
            FacebookAdListener facebookAdRequestListener = new FacebookAdListener(fanAdLayout);

            fanAdLayout.addView(mFacebookAdView);

            // The listener is attached before loadAd so it is in place for every callback of this
            // load.
            mFacebookAdView.setAdListener(facebookAdRequestListener);
            mFacebookAdView.loadAd();
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "Destroying facebook ad");
        if (mFacebookAdView != null) {
            mFacebookAdView.destroy();
        }
    }

}
