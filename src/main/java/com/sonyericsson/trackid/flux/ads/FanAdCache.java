/*
 * Process-wide cache holding one FanAdCacheItem per placement ID. Callers pass an action-model
 * JSON; the cache takes the parameters of its first "ads" entry whose provider is "fan" and reads
 * placementId and minImpression from them. Each lookup creates the item on first use, which starts
 * preloading an ad, and updates the item's minimum impression time. Callers then bind, check or
 * unbind the ad through the item.
 */
package com.sonyericsson.trackid.flux.ads;

import android.text.TextUtils;

import com.sonyericsson.trackid.CountryFeatureManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches Facebook Ads.
 */
public enum FanAdCache {
    INSTANCE;

    public static final String FAN_AD_PROVIDER = "fan";
    private HashMap<String, FanAdCacheItem> mAdCacheItems = new HashMap<>();

    /**
     * Ads are preloaded only after country features are known. If they are not loaded yet, init
     * runs later from the listener callback.
     */
    public static void init() {
        final CountryFeatureManager cfm = CountryFeatureManager.getInstance();
        if (cfm.isLoaded()) {
            init(cfm);
        } else {
            cfm.addListener(new CountryFeatureManager.Listener() {
                @Override
                public void onLoaded() {
                    init(cfm);
                }
            });
        }
    }

    private static void init(CountryFeatureManager cfm) {
        // Creating a cache item starts loading its first ad, so these two lookups warm the
        // placements ahead of use.
        if (cfm.showAds()) {
            FanAdCache fanAdCache = FanAdCache.INSTANCE;
            // initiate ads
            fanAdCache.getAdCacheItem("YOUR_FAN_PLACEMENT_ID_1");
            fanAdCache.getAdCacheItem("YOUR_FAN_PLACEMENT_ID_3");
        }
    }

    /**
     * Returns the ad to show for the model's placement, or null when no "fan" placement ID is
     * found. The item may rotate to a newer ad during this call.
     */
    public static FanAd getAdToBind(JSONObject actionModel) {
        FanAd ad = null;
        FanAdCacheItem adCacheItem = INSTANCE.getAdCacheItem(actionModel);
        if (adCacheItem != null) {
            ad = adCacheItem.getAdToBind();
        }
        return ad;
    }

    public static boolean isCachedAdAvailable(JSONObject actionModel) {
        boolean hasAd = false;
        FanAdCacheItem adCacheItem = INSTANCE.getAdCacheItem(actionModel);
        if (adCacheItem != null && adCacheItem.isLoaded()) {
            hasAd = true;
        }
        return hasAd;
    }

    /**
     * Every lookup overwrites the item's min impression time, so the most recent model seen for a
     * placement sets its rotation threshold.
     */
    private FanAdCacheItem getAdCacheItem(JSONObject actionModel) {
        FanAdCacheItem adCacheItem = null;
        JSONObject properties = getAdProperties(actionModel);
        String placementId = getPlacementId(properties);
        if (!TextUtils.isEmpty(placementId)) {
            adCacheItem = INSTANCE.getAdCacheItem(placementId);
            long minImpressionTime = getMinImpressionTime(properties);
            adCacheItem.updateImpressionTime(minImpressionTime);
        }
        return adCacheItem;
    }

    /**
     * The first request for a placement creates and stores the item, which begins loading an ad.
     * Later requests return the same item.
     */
    private FanAdCacheItem getAdCacheItem(String placementId) {
        FanAdCacheItem adCacheItem = mAdCacheItems.get(placementId);
        if (adCacheItem == null) {
            adCacheItem = FanAdCacheItem.create(placementId);
            mAdCacheItems.put(placementId, adCacheItem);
        }
        return adCacheItem;
    }

    private static String getPlacementId(JSONObject adProperties) {
        String placementId = null;
        if (adProperties != null) {
            try {
                placementId = adProperties.getString("placementId");
            } catch (JSONException e) {
                // We Don't know which placementId we should use. Abort.
            }
        }
        return placementId;
    }

    private static long getMinImpressionTime(JSONObject adProperties) {
        long impressionTime = TimeUnit.SECONDS.toMillis(15);
        if (adProperties != null) {
            // Converts seconds to milliseconds; for example, minImpression 20 gives 20000, and a
            // missing key gives 15000.
            impressionTime = adProperties.optInt("minImpression", 15) * 1000;
        }

        return impressionTime;
    }

    private static JSONObject getAdProperties(JSONObject actionModel) {
        JSONObject properties = null;
        if (actionModel != null) {
            try {
                JSONArray ads = actionModel.getJSONArray("ads");
                // The first entry whose provider equals "fan", ignoring case, wins. A malformed
                // entry before it aborts the search with null.
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    String provider = ad.getString("provider");
                    if (provider.equalsIgnoreCase(FAN_AD_PROVIDER)) {
                        properties = ad.getJSONObject("parameters");
                        break;
                    }
                }
            } catch (JSONException e) {
                // We Don't know which placementId or min impression we should use. Abort.
            }
        }
        return properties;
    }

    /**
     * Ends one binding of the placement's ad, which adds its on-screen time to the item.
     */
    public static void unbindAd(JSONObject actionModel) {
        FanAdCacheItem fanAdCacheItem = INSTANCE.getAdCacheItem(actionModel);
        if (fanAdCacheItem != null) {
            fanAdCacheItem.onUnbind();
        }
    }
}
