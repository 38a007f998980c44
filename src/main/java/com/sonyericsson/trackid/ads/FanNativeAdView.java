/*
 * Shows a Facebook Audience Network native ad in a full-width, content-height frame inflated from
 * a layout. Callers may first choose whether the media view shows, then call set with an ad. set
 * fills the title, body, social context, call to action and icon. When the ad has a rating it
 * swaps the social line for a row of stars. It then adds the AdChoices badge and registers the ad
 * unit so the SDK handles interaction with it.
 */
package com.sonyericsson.trackid.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.font.Font;

public class FanNativeAdView extends FrameLayout {

    /**
     * Created on the first set call only, so later calls keep the badge built for the first ad.
     */
    private AdChoicesView adChoicesView;
    private Context context;
    /**
     * Read only inside set, and defaults to hiding the media view.
     */
    private boolean showMediaView = false;

    public FanNativeAdView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * sets up views
     */
    private void init() {
        inflate(context, R.layout.fan_native_ad, this);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets if mediaView is shown, or not
     * Called before "set", or the updated value won't be seen
     * @param value true if mediaView should show
     */
    public void showMediaView(boolean value) {
        showMediaView = value;
    }

    /**
     * Adds content to ad.
     * @param ad
     */
    public void set(NativeAd ad) {

        // All ad widgets are looked up inside this ad unit frame, the same frame that is later
        // registered for interaction.
        FrameLayout adView = (FrameLayout) Find.view(this, R.id.ad_unit);

        TextView adTitle = (TextView) Find.view(adView, R.id.native_ad_title);
        TextView adBody = (TextView) Find.view(adView, R.id.native_ad_body);
        TextView adSocialContext = (TextView) Find.view(adView, R.id.native_ad_social_context);
        TextView callToAction = (TextView) Find.view(adView, R.id.native_ad_call_to_action);
        ImageView adIcon = (ImageView) Find.view(adView, R.id.native_ad_icon);
        MediaView adMedia = (MediaView) Find.view(adView, R.id.native_ad_media);

        // set texts
        adSocialContext.setText(ad.getAdSocialContext());
        callToAction.setText(ad.getAdCallToAction());
        adTitle.setText(ad.getAdTitle());
        adBody.setText(ad.getAdBody());
        Font.setRobotoRegularOn(adTitle, adBody, adSocialContext);
        Font.setRobotoBoldOn(callToAction);
        // set icon
        NativeAd.Image icon = ad.getAdIcon();
        // Icon loading is left to the SDK helper, which puts the image into adIcon.
        NativeAd.downloadAndDisplayImage(icon, adIcon);

        // When stars are shown, the social-context line is hidden so the two never appear
        // together.
        if (setRating(ad)) {
            adSocialContext.setVisibility(GONE);
        }
        // set media
        if (showMediaView) {
            adMedia.setNativeAd(ad);
        } else {
            adMedia.setVisibility(GONE);
        }
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, ad, true);
            adView.addView(adChoicesView);
        }
        // Registered last, after every child, including the badge, is in place.
        ad.registerViewForInteraction(adView);
    }

    /**
     * Shows the rating row and returns true when the ad has a star rating. Otherwise it returns
     * false and leaves the row untouched.
     */
    private boolean setRating(NativeAd ad) {
        // set rating
        boolean hasRating = ad.getAdStarRating() != null;
        if (hasRating) {
            LinearLayout rating = (LinearLayout) Find.view(this, R.id.native_ad_rating_view);
            rating.setVisibility(VISIBLE);
            // Adds one full star per step while i is below the rating value. A rating of 4.5 gives
            // stars at i = 0 to 4, five in all, and 4.0 gives four.
            for (int i = 0; i < ad.getAdStarRating().getValue(); i++) {
                ImageView starImage = new ImageView(context);
                starImage.setImageResource(R.drawable.ad_rating_star_full);
                rating.addView(starImage, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }
        }
        return hasRating;
    }
}
