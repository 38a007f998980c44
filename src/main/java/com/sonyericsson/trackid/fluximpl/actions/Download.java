/*
 * Resolves the download stores for a track and shows them in a popup. loadStores reads a url from
 * the payload's action parameters, adds country, mnc, mcc and customer id query parameters, and
 * queues a Volley JSON request. With a listener present, the response is parsed with Gson and its
 * download stores are kept in mStores. execute wraps this in loading and idle notifications and
 * opens the stores popup once the stores arrive. prepare sends the same request with no listener
 * and no context, so its response is not parsed or kept and a failure shows no toast.
 */
package com.sonyericsson.trackid.fluximpl.actions;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.actions.AbstractNativeAction;
import com.sonyericsson.trackid.flux.actions.ActionsIdentifier;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.model.TrackIdentifiers;
import com.sonyericsson.trackid.stores.StoreHelper;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Identifier;
import com.velnenor.trackidcommon.util.CustomerIDHelper;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UrlBuilder;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Download extends AbstractNativeAction {

    public static final String NAME = "download";
    /**
     * Set only by a response handled with a listener; it stays null when parsing yields nothing,
     * and launch then shows no popup.
     */
    private List<Identifier> mStores = null;

    /**
     * Starts a stores request for the given data, without a listener.
     */
    public static void prepare(JSONObject jsonObject) {
        // Uses a fresh instance, so stores from this request never reach the instance that a later
        // execute runs on.
        new Download().loadStores(null, jsonObject, null);
    }

    @Override
    public void execute(final Context context, final View view, final JSONObject jsonObject,
            JSONObject action) {
        final String identifier = ActionsIdentifier.get(jsonObject, action);
        ActionsObserver.notifyState(ActionsObserver.STATE_LOADING, identifier);
        // State goes to 1 now and returns to 0 when stores arrive for an Activity context, the
        // request fails or the url is missing. A non-Activity context sends no 0 on success.
        loadStores(context, jsonObject, new Listener() {
            @Override
            public void onReady() {
                // onReady also fires when parsing produced no stores; launch's null check then
                // skips the popup.
                if (context instanceof Activity) {
                    ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
                    Activity activity = (Activity)context;
                    // A finishing activity still gets the idle notification but no popup.
                    if (!activity.isFinishing()) {
                        launch(context);
                    }
                }
            }

            @Override
            public void onError() {
                ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
            }
        });
    }

    private void launch(Context context) {
        if (mStores != null) {
            StoreHelper.launchStoresPopup(context, mStores);
        }
    }

    private void loadStores(final Context context, JSONObject jsonObject, final Listener listener) {
        String origin = null;
        try {
            // Reads the url from the payload's nested "action" object, not from the action
            // argument; if any key is missing, origin stays null and loadStores reports an error.
            origin = jsonObject.getJSONObject("action").getJSONObject("parameters")
                    .getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String href = getStoresHref(origin);
        // href is empty only when origin was null or empty, and that case calls onError without a
        // request.
        if (!TextUtils.isEmpty(href)) {
            Response.Listener<JSONObject> volleyListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Without a listener the response is ignored, which is the prepare case.
                    if (listener != null) {
                        Gson gson = new Gson();
                        TrackIdentifiers trackIdentifiers =
                                gson.fromJson(response.toString(), TrackIdentifiers.class);
                        if (trackIdentifiers != null) {
                            mStores = trackIdentifiers.getDownloadStores();
                        }
                        listener.onReady();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        listener.onError();
                    }
                    // The toast needs a context, so prepare's failures stay silent.
                    if (context != null) {
                        ViewUtils.showToast(context,
                                Res.string(R.string.playlist_error_message));
                    }
                }
            };
            VolleyDownloader.AcrJsonObjectRequest request =
                    new VolleyDownloader.AcrJsonObjectRequest(href, null,
                    volleyListener, errorListener);
            VolleyHelper.getQueue().add(request);
        } else if (listener != null) {
            listener.onError();
        }
    }

    private String getStoresHref(String origin) {
        String href = null;
        if (!TextUtils.isEmpty(origin)) {
            Log.d("origin href: " + origin);
            UrlBuilder builder = new UrlBuilder(origin);
            String countryCode = ConfigManager.getLocatedCountryCode();
            // Country is added whenever it is non-null, even if empty, while mnc, mcc and customer
            // id must be non-empty; for example, country "se", an empty mnc, mcc "240" and no
            // customer id add only country and mcc.
            if (countryCode != null) {
                builder.queryParameter("country", countryCode);
            }
            String mnc = ConfigManager.getMnc();
            if (!TextUtils.isEmpty(mnc)) {
                builder.queryParameter("mnc", mnc);
            }
            String mcc = ConfigManager.getMcc();
            if (!TextUtils.isEmpty(mcc)) {
                builder.queryParameter("mcc", mcc);
            }
            CustomerIDHelper cidHelper = new CustomerIDHelper();
            String customerId = cidHelper.getCustomerID();
            if (!TextUtils.isEmpty(customerId)) {
                builder.queryParameter("cid", customerId);
            }
            href = builder.toString();
            Log.d("Identifier URI : " + href);
        }
        return href;
    }

    /**
     * For each loadStores call with a listener, one of the two callbacks fires: onReady on a
     * response, onError on a failed request or a missing url.
     */
    private interface Listener {
        void onReady();

        void onError();
    }
}
