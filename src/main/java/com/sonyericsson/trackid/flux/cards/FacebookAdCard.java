/*
 * Shows a Facebook native ad inside a flux card. inflateView inflates the layout for the view type
 * and remembers that type. When ads are enabled for the country, bind asks FanAdCache for the ad
 * matching the card data and fills the views from it. When registering the ad reports new content,
 * the old texts and icon are cleared, media ads get a re-inflated layout, and the title, body,
 * call to action, social context or star rating, icon, colors and an AdChoices view are set.
 * unbind hands the bound data back to FanAdCache, and update does nothing, so a shown ad is only
 * replaced through bind.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.ads.FanAd;
import com.sonyericsson.trackid.flux.ads.FanAdCache;
import com.sonyericsson.trackid.flux.cards.bind.TextBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONObject;

/**
 * Facebook Ad card.
 */
public class FacebookAdCard extends BaseCard {

    /**
     * Holds the card data of the last ad bound, so unbind can name that ad to FanAdCache.
     */
    private JSONObject mData;
    /**
     * Kept from inflateView so reInflateView can inflate the same layout again, which means
     * inflateView must run before bind.
     */
    private int mViewType;

    public FacebookAdCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup parent, int viewType) {
        inflate(getContext(), Register.getLayoutResource(viewType), this);
        mViewType = viewType;
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        // When ads are off, or the cache has no ad for this data, the views and mData are left as
        // they were.
        if (CountryFeatureManager.getInstance().showAds()) {
            FanAd fanAd = FanAdCache.getAdToBind(data);
            if (fanAd != null) {
                mData = data;
                Log.d();
                bindView(fanAd, config, data);
            }
        }
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
    }

    /**
     * Clears what a previously bound ad left in the text views and icon before the new content is
     * set.
     */
    private void removeOldAd() {
        TextView title = Find.view(this, R.id.native_ad_title);
        TextView body = Find.view(this, R.id.native_ad_body);
        TextView socialContext = Find.view(this, R.id.native_ad_social_context);
        TextView callToAction = Find.view(this, R.id.native_ad_call_to_action);
        ImageView icon = Find.view(this, R.id.native_ad_icon);

        title.setText(null);
        body.setText(null);
        socialContext.setText(null);
        callToAction.setText(null);
        icon.setImageBitmap(null);
    }

    private void bindView(FanAd fanAd, PageConfig config, JSONObject data) {
        NativeAd nativeAd = fanAd.nativeAd();
        if (nativeAd != null) {
            // Registering this card for ad interaction returns whether the content changed. When
            // it did not, the views already show this ad and nothing is redrawn.
            boolean changeOfAdContent = fanAd.registerViewForInteraction(this);
            if (changeOfAdContent) { // only if this ad is new
                removeOldAd();
                if (fanAd.isAdWithMediaView()) {
                    // If we are reinflating a view that can contain a media view,
                    // the previous media view will be removed.
                    reInflateView();
                    setupMediaView(nativeAd);
                } else {
                    // Without re-inflation the previous AdChoices view may still be the last child
                    // of the card background, so it is taken out before addReportToFacebookView
                    // appends a new one.
                    removeReportToFacebookView();
                }
                TextView title = Find.view(this, R.id.native_ad_title);
                TextView body = Find.view(this, R.id.native_ad_body);
                TextView socialContext = Find.view(this, R.id.native_ad_social_context);
                TextView callToAction = Find.view(this, R.id.native_ad_call_to_action);
                ImageView icon = Find.view(this, R.id.native_ad_icon);

                // Label text from the card data takes precedence, and the ad's own social context
                // is the fallback when the label is missing or empty.
                String socialContextString = parseSocialContext(data);
                if(TextUtils.isEmpty(socialContextString)) {
                    socialContextString = parseSocialContext(nativeAd);
                }
                socialContext.setText(socialContextString);
                callToAction.setText(nativeAd.getAdCallToAction());
                title.setText(nativeAd.getAdTitle());
                // The title gets one line when there is a body and three lines when the body is
                // hidden.
                if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
                    title.setLines(1);
                    body.setVisibility(VISIBLE);
                    body.setText(nativeAd.getAdBody());
                } else {
                    title.setLines(3);
                    body.setVisibility(GONE);
                }
                Font.setRobotoRegularOn(title, body, socialContext);
                Font.setRobotoBoldOn(callToAction);
                CardView v = Find.view(this, R.id.card_background);
                v.setCardBackgroundColor(FluxColor.getCardColor(data, config));

                TextBinder.setTextColor(title, data, null, config, true);
                TextBinder.setTextColor(body, data, null, config, false);
                TextBinder.setTextColor(socialContext, data, null, config, false);

                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, icon);
                // The star rating and the social context share the space: when the ad has a rating
                // the stars are shown and the social context is hidden.
                if(setRating(nativeAd)) {
                    socialContext.setVisibility(GONE);
                } else {
                    socialContext.setVisibility(VISIBLE);
                }
                // This is appended as the last child of the card background, which is where
                // removeReportToFacebookView looks for it on the next bind.
                addReportToFacebookView(nativeAd);
            }
        }
    }

    private void setupMediaView(NativeAd nativeAd) {
        MediaView media = Find.view(this, R.id.native_ad_media);
        View mediaParent = Find.view(this, R.id.media_ad_parent_view);
        // If either view is absent from the inflated layout, no media or background is set.
        if (media != null && mediaParent != null) {
            media.setNativeAd(nativeAd);
            // We want the same background for the parent layout as the media view.
            NativeAdViewAttributes adViewAttributes = nativeAd.getAdViewAttributes();
            // White is used when the ad supplies no view attributes.
            int backgroundColor = Color.WHITE;
            if (adViewAttributes != null) {
                backgroundColor = adViewAttributes.getBackgroundColor();
            }
            mediaParent.setBackgroundColor(backgroundColor);
            media.setBackgroundColor(backgroundColor);
        }
    }

    private void reInflateView() {
        // Dropping all children also discards the old MediaView and AdChoices view before the
        // fresh layout is inflated.
        removeAllViews();
        inflate(getContext(), Register.getLayoutResource(mViewType), this);
    }

    private void addReportToFacebookView(NativeAd nativeAd) {
        ViewGroup rootItem = Find.view(this, R.id.card_background);
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        rootItem.addView(adChoicesView);
    }

    private void removeReportToFacebookView() {
        ViewGroup rootItem = Find.view(this, R.id.card_background);
        // Only the last child is checked, matching where addReportToFacebookView appends it, and
        // other children are left alone.
        View child = rootItem.getChildAt(rootItem.getChildCount() - 1);
        if (child instanceof AdChoicesView) {
            rootItem.removeView(child);
        }
    }

    private String parseSocialContext(NativeAd nativeAd) {
        String socialContext =  nativeAd.getAdSocialContext();
        Uri uri = Uri.parse(socialContext);
        // A social context that parses as a URI with a scheme is cut down to its host, so a full
        // web address shows only its domain.
        if(uri != null && !TextUtils.isEmpty(uri.getScheme())) {
            socialContext = uri.getHost(); // Show only the host of a url
        }
        return socialContext;
    }

    private String parseSocialContext(JSONObject data) {
        String socialContext = null;
        JSONObject labelObject = data.optJSONObject("label");
        if(labelObject != null) {
            // The result stays null when there is no label object, and bindView treats that the
            // same as an empty label.
            socialContext = labelObject.optString("text");
        }

        return socialContext;
    }

    private boolean setRating(NativeAd nativeAd) {
        boolean hasRating = nativeAd.getAdStarRating() != null;
        LinearLayout rating = Find.view(this, R.id.native_ad_rating_view);
        // Stars from an earlier ad are removed first, since the same rating view is reused across
        // binds.
        rating.removeAllViews();
        rating.setVisibility(hasRating ? View.VISIBLE : View.GONE);
        if(hasRating) {
            // One full-star image is added on each pass while the counter stays below the rating
            // value, so a rating of 4 gives four stars.
            for(int i = 0; i < nativeAd.getAdStarRating().getValue(); i++) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView star = new ImageView(getContext());
                star.setImageResource(R.drawable.ad_rating_star_full);
                rating.addView(star,llp);
            }
        }

        return hasRating;
    }

    @Override
    public void unbind() {
        // mData is not cleared here, so it keeps the last bound data until the next successful
        // bind replaces it.
        FanAdCache.unbindAd(mData);
    }

}
