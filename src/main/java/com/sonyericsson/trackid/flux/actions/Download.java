/*
 * Fetches the list of download stores for a track and shows them in a store picker popup. The
 * stores URL comes from root.action.parameters.url and is extended with country, mnc, mcc and
 * customer id query parameters before Volley requests it. The response is parsed with Gson, and
 * its download stores are kept in mStores. prepare issues the same request with no listener, so
 * the response is not parsed or kept. execute reports state 1 and waits for the load to finish or
 * fail; then, when the context is an Activity, it reports state 0 and opens the popup unless the
 * activity is finishing.
 */
package com.sonyericsson.trackid.flux.actions;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sonyericsson.trackid.R;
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

public class Download implements NativeActions.NativeAction {
    /**
     * Set only by a successful response; it stays null when the URL is missing or the request
     * fails, and launch then shows nothing. A null parse leaves any earlier value in place.
     */
    private List<Identifier> mStores = null;

    /**
     * Triggers store fetching at the time where this is called
     *
     * @param root The root JSON object to get the store info from
     */
    public static void prepare(JSONObject root) {
        // A fresh instance with a null listener and null context means the result is dropped and
        // no error toast appears; only the network request is issued.
        new Download().loadStores(null, root, null);
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    public void notifyState(String identifier, JSONObject action) {
        ActionsObserver.notifyState(0, identifier);
    }

    @Override
    public void execute(final Context context, View view, JSONObject root, JSONObject action) {

        final String identifier = ActionsIdentifier.get(root, action);
        ActionsObserver.notifyState(1, identifier);

        loadStores(context, root, new Listener() {
            @Override
            public void onReady() {
                // A context that is not an Activity gets neither state 0 nor the popup; the
                // isFinishing check keeps the popup off an activity that is closing.
                if (context instanceof Activity) {

                    ActionsObserver.notifyState(0, identifier);
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        launch(context);
                    }
                }
            }
        });

    }

    private void launch(Context context) {
        if (mStores != null) {
            StoreHelper.launchStoresPopup(context, mStores);
        }
    }

    private void loadStores(final Context context, JSONObject root, final Listener listener) {
        JSONObject action;
        JSONObject parameters;
        String storesHref = null;
        try {
            // The URL is read from the root's own action, not from the action passed to execute;
            // if any key is missing, storesHref stays null and the load completes without a
            // request.
            action = root.getJSONObject("action");
            parameters = action.getJSONObject("parameters");
            storesHref = parameters.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String href = getStoresHref(storesHref);
        if (!TextUtils.isEmpty(href)) {
            VolleyDownloader.AcrJsonObjectRequest request = new VolleyDownloader.AcrJsonObjectRequest(
                    href,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Without a listener nothing is parsed, which is why prepare's call
                            // stores nothing.
                            if (listener != null) {
                                Gson gson = new Gson();
                                // The Volley JSONObject is turned back into a string so Gson can
                                // map it onto TrackIdentifiers.
                                TrackIdentifiers trackIdentifiers = gson.fromJson(response.toString(),
                                        TrackIdentifiers.class);
                                if (trackIdentifiers != null) {
                                    mStores = trackIdentifiers.getDownloadStores();
                                }
                                listener.onReady();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The null check skips the toast for prepare, which has no context; the
                    // listener still fires so execute can report state 0.
                    if (context != null) {
                        ViewUtils.showToast(context, Res.string(R.string.playlist_error_message));
                    }
                    if (listener != null) {
                        listener.onReady();
                    }
                }
            });
            VolleyHelper.getQueue().add(request);
        } else if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * Returns null for an empty input. Otherwise each available value is appended as a query
     * parameter; for example, country XX with mcc 123 and no mnc or cid adds only country=XX and
     * mcc=123. The country is checked only for null, so an empty country string is still appended.
     */
    private String getStoresHref(String originHref) {
        String result = null;
        if (!TextUtils.isEmpty(originHref)) {
            Log.d("origin href: " + originHref);
            UrlBuilder builder = new UrlBuilder(originHref);
            String countryCode = ConfigManager.getLocatedCountryCode();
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
            CustomerIDHelper helper = new CustomerIDHelper();
            String cid = helper.getCustomerID();
            if (!TextUtils.isEmpty(cid)) {
                builder.queryParameter("cid", cid);
            }
            result = builder.toString();
            Log.d("Identifier URI : " + result);
        }
        return result;
    }

    /**
     * Used as a way to tell when the loaded stores are ready to be read
     */
    private interface Listener {

        /**
         * Called from {@link Download#loadStores(Context, JSONObject, Listener)} once the response is parsed
         */
        void onReady();
    }
}
