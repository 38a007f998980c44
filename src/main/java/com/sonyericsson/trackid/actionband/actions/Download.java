package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.model.TrackIdentifiers;
import com.sonyericsson.trackid.stores.StoreHelper;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.models.Identifier;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.CustomerIDHelper;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UrlBuilder;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * Action controller for Download operation, when executed this Action will show a pop up
 * listing the stores where the user can get the track.
 */

public class Download extends IconActionBase {

    private List<Identifier> stores = null;

    public Download(Context context, Track track) {
        super(context, track);
        // Stores are requested as soon as the action is built. Until a response arrives, isEnabled
        // is false and a click shows the default disabled message.
        loadStores();
    }

    @Override
    public boolean isEnabled() {
        // The value stays null when the track has no identifiers link, when the request fails, or
        // before the response arrives.
        return stores != null;
    }

    @Override
    public Drawable icon(boolean isOverflow) {
        return isOverflow ? ContextCompat.getDrawable(context, R.drawable.ic_file_download_dark_30dp)
                : ContextCompat.getDrawable(context, R.drawable.ic_file_download_white_30dp);
    }

    @Override
    public String label() {
        return context.getResources().getString(R.string.actionband_option_title_download);
    }

    @Override
    public void executeImpl() {
        StoreHelper.launchStoresPopup(context, stores);
    }

    @Override
    protected void executeLongClickImpl() {
        ViewUtils.showShortToast(context, R.string.actionband_option_title_download);
    }

    @Override
    public void trackAnalytics() {
        GoogleAnalyticsTracker.getInstance().trackScreenView(
                "DOWNLOAD");
    }

    /**
     * Get a list of Identifiers from the Request from the backend.
     * <p>
     * This list of Identifiers is later used to show the available download stores.
     * </p>
     */
    private void loadStores() {
        String uri = getStoresHref();

        // With no identifiers link, no request is sent and the action stays disabled.
        if (!TextUtils.isEmpty(uri)) {
            VolleyDownloader.AcrJsonObjectRequest volleyRequest = new VolleyDownloader.AcrJsonObjectRequest(uri, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Gson gson = new Gson();
                            TrackIdentifiers identifiers = gson.fromJson(jsonObject.toString(), TrackIdentifiers.class);
                            if (identifiers != null) {
                                // This is set from the Volley callback, and isEnabled reads it
                                // when the user clicks.
                                stores = identifiers.getDownloadStores();
                            }
                        }
                    }, new Response.ErrorListener() {
                // An error leaves stores null, so the action stays disabled.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Nothing to do here.
                }
            });

            VolleyHelper.getQueue().add(volleyRequest);
        }
    }

    /**
     * Returns an url to request available store links from the backend.
     * <p>
     * The url is built from the identifiers link of the track, with country, mnc, mcc and
     * customer id added as query parameters when available.
     * </p>
     * @return the request url, or null if the track has no identifiers link
     */
    private String getStoresHref() {
        String uri = null;
        Link identifiersLink = track.getIdentifiersLink();

        if (identifiersLink != null && !TextUtils.isEmpty(identifiersLink.href)) {
            Log.d("origin href: " + identifiersLink.href);
            UrlBuilder b = new UrlBuilder(identifiersLink.href);

            String countryCode = ConfigManager.getLocatedCountryCode();
            // The country is added whenever it is non-null, even if empty, while mnc, mcc and cid
            // must be non-empty. For example, with a country code and an mcc but no mnc or cid,
            // only country and mcc are appended to the href.
            if (countryCode != null) {
                b.queryParameter("country", countryCode);
            }
            String mnc = ConfigManager.getMnc();
            if (!TextUtils.isEmpty(mnc)) {
                b.queryParameter("mnc", mnc);
            }
            String mcc = ConfigManager.getMcc();
            if (!TextUtils.isEmpty(mcc)) {
                b.queryParameter("mcc", mcc);
            }
            CustomerIDHelper cidh = new CustomerIDHelper();
            String cid = cidh.getCustomerID();
            if (!TextUtils.isEmpty(cid)) {
                b.queryParameter("cid", cid);
            }
            uri = b.toString();
            Log.d("Identifier URI : " + uri);
        }
        return uri;
    }
}
