/*
 * Shows one Facebook Audience Network native ad as a list card. bindView copies the ad's content
 * into the inflated layout: title, body, call to action and icon, then either a star rating or the
 * social context, an optional media view and an AdChoices badge. It then registers the card with
 * the ad, and onDetachedFromWindow unregisters it. setNoMatchProperties restyles the same layout
 * into a dark, compact form and does not depend on binding.
 */
package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.ads.FanNativeAd;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

public class AdView extends FrameLayout {

    /**
     * This is the ad last handed to bindView. It can be null when the wrapper had none, and then
     * detach skips unregistering.
     */
    private NativeAd mNativeAd;

    /**
     * This is the badge that the last bind added to ad_container, remembered so the next bind can
     * remove it before adding a new one.
     */
    private AdChoicesView mAdChoicesView;

    public AdView(Context context) {
        super(context);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.trackid_ad_card, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
        }
    }

    public void bindView(FanNativeAd fanNativeAd, boolean showMediaView) {
        // This is assigned before the null check, so binding an empty wrapper also drops any
        // previously bound ad, while the views keep their old content.
        mNativeAd = fanNativeAd.getNativeAd();

        if (mNativeAd != null) {
            TextView nativeAdTitle = Find.view(this, R.id.native_ad_title);
            TextView nativeAdBody = Find.view(this, R.id.native_ad_body);
            TextView nativeAdSocialContext = Find.view(this, R.id.native_ad_social_context);
            TextView nativeAdCallToAction = Find.view(this, R.id.native_ad_call_to_action);
            ImageView nativeAdIcon = Find.view(this, R.id.native_ad_icon);
            // The previous image is cleared so a recycled card does not show another ad's icon
            // while the new one downloads.
            nativeAdIcon.setImageBitmap(null);
            MediaView nativeAdMedia = Find.view(this, R.id.native_ad_media);

            String socialContext = parseSocialContext();
            nativeAdSocialContext.setText(socialContext);

            nativeAdCallToAction.setText(mNativeAd.getAdCallToAction());

            nativeAdTitle.setText(mNativeAd.getAdTitle());
            nativeAdBody.setText(mNativeAd.getAdBody());

            Font.setRobotoRegularOn(nativeAdTitle, nativeAdBody, nativeAdSocialContext);
            Font.setRobotoBoldOn(nativeAdCallToAction);

            // Downloading and setting the ad icon.
            NativeAd.Image adIcon = mNativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

            boolean ratingIsSet = setRating(mNativeAd);

            // The rating and the social context take turns: with a rating the social text is
            // hidden, and without one the rating row is emptied and hidden.
            if (ratingIsSet) {
                nativeAdSocialContext.setVisibility(View.GONE);
            } else {
                nativeAdSocialContext.setVisibility(View.VISIBLE);
                LinearLayout rating = Find.view(this, R.id.native_ad_rating_view);
                rating.removeAllViews();
                rating.setVisibility(View.GONE);
            }

            if (showMediaView) {
                nativeAdMedia.setNativeAd(mNativeAd);
            } else {
                nativeAdMedia.setVisibility(GONE);
                getChildAt(0).clearAnimation();
                // Without media, the first child takes the icon's height, so the card shrinks
                // around the icon.
                getChildAt(0).getLayoutParams().height = nativeAdIcon.getLayoutParams().height;
            }

            // Replaced on each bind so it belongs to the ad currently shown.
            FrameLayout frame = Find.view(this, R.id.ad_container);
            if (mAdChoicesView != null) {
                frame.removeView(mAdChoicesView);
            }
            mAdChoicesView = new AdChoicesView(getContext(), mNativeAd, true);
            frame.addView(mAdChoicesView);

            // This registers the whole card with the ad; onDetachedFromWindow undoes it.
            mNativeAd.registerViewForInteraction(this);

            if (Config.debug) {
                mNativeAd.setImpressionListener(new ImpressionListener() {
                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d();
                    }
                });
            }
        }
    }

    public void setNoMatchProperties() {
        // One size is used for the banner container's height and for both the icon's width and
        // height.
        int size = (int)Res.dimen(R.dimen.no_match_track_item_size);

        View image = Find.view(this, R.id.native_ad_banner_container);
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.height = size;

        View nativeAdTitle = Find.view(this, R.id.native_ad_title);
        layoutParams = nativeAdTitle.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)layoutParams;
            layoutParams1.setMargins(0, 0, 0, 0);
        }

        View nativeAdCallToAction = Find.view(this, R.id.native_ad_call_to_action);
        int py = (int)Screen.getPxFromDp(1);
        nativeAdCallToAction.setPadding(nativeAdCallToAction.getPaddingLeft(), py, nativeAdCallToAction.getPaddingRight(), py);

        View nativeAdIcon = Find.view(this, R.id.native_ad_icon);
        layoutParams = nativeAdIcon.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;

        View nativeAdContainer = Find.view(this, R.id.ad_container);
        nativeAdContainer.setBackgroundColor(Res.color(R.color.background_black_no_match));

        // 0xffffffff is opaque white in ARGB, applied to the four ad text views against the black
        // background set above.
        ViewUtils.setTextColorOnTextView(0xffffffff, this, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_social_context, R.id.native_ad_call_to_action);
    }

    private String parseSocialContext() {
        String adSocialContext = mNativeAd.getAdSocialContext();

        if (adSocialContext != null) {
            Uri uri = Uri.parse(adSocialContext);

            // A value with a scheme, such as a web address, is reduced to its host. Plain text has
            // no scheme and is kept as it is.
            if (uri != null && !TextUtils.isEmpty(uri.getScheme())) {
                adSocialContext = uri.getHost();
            }
        }

        // This check comes after the host step because getHost returns null for a URI with no
        // authority. Such values, like a missing social context, end up as an empty string.
        if (adSocialContext == null) {
            adSocialContext = "";
        }

        return adSocialContext;
    }

    private boolean setRating(NativeAd nativeAd) {
        boolean ratingIsSet = nativeAd.getAdStarRating() != null;

        if (ratingIsSet) {
            double mAdStarRating = nativeAd.getAdStarRating().getValue();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout rating = Find.view(this, R.id.native_ad_rating_view);
            rating.removeAllViews();
            rating.setVisibility(View.VISIBLE);

            // There are always five stars. A star is full if the rating comes within a quarter of
            // its index, and half if within three quarters. For a rating of 3.6, stars 1 to 3 are
            // full (3 <= 3.85), star 4 is half (4 <= 4.35) and star 5 is an outline. For 3.8, star
            // 4 becomes full because 4 <= 4.05.
            for (int i = 1; i <= 5; ++i) {
                ImageView iv = new ImageView(getContext());
                if (i <= mAdStarRating + 0.25) {
                    iv.setImageDrawable(Res.drawable(R.drawable.ad_rating_star_full));
                } else if (i <= mAdStarRating + 0.75) {
                    iv.setImageDrawable(Res.drawable(R.drawable.ad_rating_star_half));
                } else {
                    iv.setImageDrawable(Res.drawable(R.drawable.ad_rating_star_outline));
                }

                rating.addView(iv, params);
            }
        }

        return ratingIsSet;
    }
}
