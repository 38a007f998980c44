package com.sonyericsson.trackid.flux.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sonyericsson.trackid.flux.FluxAdapter;
import com.sonyericsson.trackid.flux.FluxApi;
import com.sonyericsson.trackid.flux.json.FluxConfig;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.volley.FluxNetwork;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles fetching Flux data and transferring the result to a listener.
 */
class DetailFluxLoader {

    /**
     * Cache key and request URL; both lookups must use this same converted string.
     */
    String mFluxHref;
    private LoadedListener mLoadedListener;
    boolean mCancelled;

    private VolleyDownloader.AcrJsonObjectRequest mJsonRequest;
    private JSONObject mJsonResponse;
    private boolean mConsumed;
    private NetworkMonitor.NetworkChangeListener mNetworkChangeListener;
    Bundle mBundle;

    interface LoadedListener {
        void onLoadStart();

        void onLoadComplete();

        void onError(boolean cachedData, NetworkState state);
    }

    enum NetworkState {
        ONLINE,
        OFFLINE
    }

    /**
     * The network listener is registered here, so each loader must be cancelled to unregister it.
     * The bundle must hold "URL_KEY".
     */
    DetailFluxLoader(Bundle bundle, LoadedListener listener) {
        mBundle = bundle;
        mLoadedListener = listener;
        setupNetworkMonitorListener();
        String urlPart = mBundle.getString("URL_KEY");
        prepareFluxHref(urlPart);
    }

    void cancel() {
        // Set first so that callbacks from requests still in flight are ignored.
        mCancelled = true;
        if (mJsonRequest != null) {
            mJsonRequest.cancel();
            mJsonRequest = null;
        }
        // After cancel, isEmpty is true and loadIfNeeded does nothing.
        mJsonResponse = null;
        NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
    }

    /**
     * A loader may only be consumed once.
     *
     * @return true if all loaded data has been delivered
     */
    boolean consumed() {
        return mConsumed;
    }

    void loadIfNeeded() {
        if (!mCancelled && mJsonResponse == null) {
            loadFluxContent();
        }
    }

    void reload() {
        // Cancelling and dropping the request lets loadFluxContent start a new one even while one
        // is in flight.
        if (mJsonRequest != null) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
        loadFluxContent();
    }

    boolean isEmpty() {
        return mJsonResponse == null;
    }

    /**
     * Apply the data to an adapter. This will mark the loader as consumed so that it won't
     * reload when the network comes back.
     *
     * @param adapter The adapter to apply data to.
     * @return The resulting flux config, or null if data could not be loaded.
     * @see DetailFluxLoader#loadIfNeeded()
     * @see DetailFluxLoader#reload()
     */
    FluxConfig applyLoadedData(FluxAdapter adapter) {
        FluxConfig config = null;
        if (mJsonResponse != null) {
            config = FluxConfig.create(mJsonResponse);
            if (config != null) {
                // Times only the adapter update.
                long time = Log.performanceEnter();
                adapter.setData(config, mJsonResponse);
                Log.performanceExit(time);
                // Marked consumed only when the response parses into a config; otherwise a
                // reconnect still reloads.
                mConsumed = true;
            }
        }

        return config;
    }

    boolean isLoading() {
        return mJsonRequest != null;
    }

    /**
     * Populate the adapter with cards from the prediction array, if any.
     * @param adapter The adapter to populate.
     * @return A fluxconfig with track information loaded from the prediction object.
     * This config is only for the predicted content.
     */
    FluxConfig loadPrediction(FluxAdapter adapter) {
        FluxConfig prediction = null;
        String predictedData = mBundle.getString("predictedData");
        // A missing or empty prediction returns null and leaves the adapter untouched.
        if (!TextUtils.isEmpty(predictedData)) {
            try {
                JSONObject predictionObject = new JSONObject(predictedData);
                prediction = FluxConfig.create(predictionObject);
                // Without "cards" the exception skips setPredictedCards, but the config already
                // created is still returned.
                JSONArray predictedCardArray = predictionObject.getJSONArray("cards");
                adapter.setPredictedCards(predictedCardArray, prediction);
            } catch (JSONException e) {
                Log.d("Incomplete data in prediction");
            }
        }
        return prediction;
    }

    private void setupNetworkMonitorListener() {
        mNetworkChangeListener = new NetworkMonitor.NetworkChangeListener() {

            @Override
            public void onNetworkConnected() {
                Log.d("Network back");
                // Reloads on reconnect only until data has been applied to an adapter.
                if (!mConsumed) {
                    reload();
                }
            }

            @Override
            public void onNetworkDisconnected() {
                Log.d("Network lost. Nothing to do about it.");
                // Reported on every disconnect, whether or not a request is running.
                mLoadedListener
                        .onError(hasCachedData(), NetworkState.OFFLINE);
            }
        };
        NetworkMonitor.getInstance().addNetworkChangeListener(mNetworkChangeListener);
    }

    /**
     * Looks for data previously stored to our cache.
     *
     * @return true if cache can offer data for {@link DetailFluxLoader#mFluxHref}
     */
    private boolean hasCachedData() {
        return VolleyHelper.getQueue().getCache().get(mFluxHref) != null;
    }

    private void loadFluxContent() {
        // At most one request runs at a time; a cancelled loader never starts one.
        if (!mCancelled && mJsonRequest == null) {
            mLoadedListener.onLoadStart();
            Log.d("current thread: " + Thread.currentThread().getId());
            mJsonRequest = new VolleyDownloader.AcrJsonObjectRequest(mFluxHref, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response is kept even when cancelled, but the listener is told
                            // only while active.
                            mJsonRequest = null;
                            mJsonResponse = response;
                            if (!mCancelled) {
                                mLoadedListener.onLoadComplete();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d();
                    mJsonRequest = null;
                    if (!mCancelled) {
                        // Connectivity is read at the time of the error, so OFFLINE means the
                        // device had no network then.
                        NetworkState state = NetworkMonitor.getInstance().isOnline()
                                ? NetworkState.ONLINE
                                : NetworkState.OFFLINE;

                        mLoadedListener.onError(hasCachedData(), state);
                    }
                }
            });
            VolleyHelper.getQueue().add(mJsonRequest);
        }
    }

    void prepareFluxHref(String fluxhref) {
        // Properties are added to the HTTP URL before it is converted to the flux form.
        String href = FluxApi.buildUrlWithProperties(fluxhref);
        mFluxHref = FluxNetwork.convertHttpUrlToFluxUrl(href);
    }
}
