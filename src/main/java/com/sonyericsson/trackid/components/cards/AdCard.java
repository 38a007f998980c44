package com.sonyericsson.trackid.components.cards;

import android.content.Context;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.ads.FanNativeAd;
import com.sonyericsson.trackid.util.ViewUtils;

/**
 * Hosts a FanNativeAd's adView only while this card is attached. The view is added on attach or
 * bind, and removed on detach.
 */
public class AdCard extends FrameLayout {

    boolean animate;
    int duration;
    private FanNativeAd fanNativeAd;
    private boolean attachedToWindow = false;

    /**
     * Create an ad card
     * @param context
     */
    public AdCard(Context context) {
        super(context);
        init();
    }

    /**
     * sets up views
     */
    private void init() {
        inflateView();
    }

    private void inflateView() {
        inflate(getContext(), R.layout.trackid_ad_card, this);
    }

    /**
     * Called when view is attached
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        // A view bound before attachment is added here, deferred from bindView.
        if (fanNativeAd != null) {
            attachAd();
        }
    }

    /*
        Called when view is detached
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        if (fanNativeAd != null) {
            // stop animations
            fanNativeAd.getAdView().clearAnimation();

            // set the height to its final value, as it may have been animating when
            // detached, and will incorrectly set height when moving to new track view
            fanNativeAd.getAdView().measure(-1, -1);
            fanNativeAd.getAdView().getLayoutParams().height = fanNativeAd.getAdView().getMeasuredHeight();
        }
        // Frees adView from this card so it can be added to another parent, since a View can have
        // only one. Clearing fanNativeAd stops a later reattach from adding it again.
        removeAllViews();
        fanNativeAd = null;
    }

    /**
     * Sets FanNativeAdView to be managed by this card
     * @param view
     * @param animate
     * @param duration
     */
    public void bindView(FanNativeAd fanNativeAd, boolean animate, int duration) {
        this.fanNativeAd = fanNativeAd;
        this.animate = animate;
        this.duration = duration;
        // only attach if view has been attached to window
        if (attachedToWindow) {
            attachAd();
        }
    }

    private void attachAd() {
        addView(fanNativeAd.getAdView());
        if (animate) {
            expand(duration);
        }
    }

    public void expand(int duration) {
        // The expansion takes two thirds of the duration, using integer division: 300 gives 200,
        // and 100 gives 66.
        ViewUtils.expand(fanNativeAd.getAdView(), 0, (duration / 3) * 2, null);
    }
}
