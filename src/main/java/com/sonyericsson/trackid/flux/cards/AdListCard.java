/*
 * Shows an embedded list card only when ads are enabled for the country and its data holds an ad
 * item whose ad is already cached; otherwise it shrinks the card to zero height. Each bind and
 * update checks all three conditions again, so the card can appear or disappear between binds.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.flux.ViewType;
import com.sonyericsson.trackid.flux.ads.FanAdCache;
import com.sonyericsson.trackid.flux.json.PageConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list card that contains an ad.
 */
public class AdListCard extends ListCard {
    public AdListCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup parent, int viewType) {
        super.inflateView(parent, viewType);
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        // While mRecyclerView is null, binding does nothing, so neither the height nor the content
        // changes.
        if (mRecyclerView != null) {
            JSONObject adData = getAdData(data);
            boolean showAd = CountryFeatureManager.getInstance().showAds()
                    && adData != null && FanAdCache.isCachedAdAvailable(adData);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (showAd) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
                super.bind(context, config, data);
            } else {
                // A zero height hides the card but keeps it in the list, and super.bind is not
                // called, so the hidden card gets no new data.
                layoutParams.height = 0;
                requestLayout();
            }
        }
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
        // Runs a full bind so the ad check and the height are decided again with the new data.
        bind(context, config, data);
    }

    @Override
    public void unbind() {
        super.unbind();
    }

    /**
     * Returns the first item whose "type" is an ad view type, or null. A missing "items" array, or
     * any item before the ad that lacks an int "type", throws and ends the search with null even
     * if a later item is an ad.
     */
    private JSONObject getAdData(JSONObject data) {
        JSONObject adData = null;
        if (data != null) {
            try {
                JSONArray items = data.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (isAdViewType(item.getInt("type"))) {
                        adData = item;
                        break;
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return adData;
    }

    private boolean isAdViewType(int type) {
        return type == ViewType.AD_SMALL ||
                type == ViewType.AD_MEDIA ||
                type == ViewType.NARROW_AD_SMALL ||
                type == ViewType.NARROW_AD_MEDIA;
    }
}
