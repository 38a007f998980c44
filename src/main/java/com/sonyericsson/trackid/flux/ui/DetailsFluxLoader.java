package com.sonyericsson.trackid.flux.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
 * Class responsible for handling loading the main flux URL and consume it.
 */
public class DetailsFluxLoader {

    /**
     * Timeout per attempt of the flux request.
     */
    private static final int SOCKET_TIMEOUT_MS = 5000;
    private JSONObject mJsonResponse;
    private NetworkMonitor.NetworkChangeListener mNetworkChangeListener;

    /**
     * Listener to be notified about updates from the Volley request.
     */
    interface LoadedListener {
        /**
         * Called when load is about to start.
         */
        void onLoadStart();

        /**
         * Called when load is done.
         */
        void onLoadComplete();

        /**
         * Called when load failed.
         *
         * @param hasCache true if failure could be compensated by cached data.
         */
        void onError(boolean hasCache);
    }

    boolean mCancelled;
    private boolean mConsumed;
    Bundle mBundle;
    String mFluxHref;
    private VolleyDownloader.AcrJsonObjectRequest mJsonRequest;
    private LoadedListener mLoadedListener;

    /**
     * Sole constructor.
     *
     * @param bundle The bundle with arguments.
     * @param listener Listener for when the load completes or errors.
     */
    DetailsFluxLoader(Bundle bundle, LoadedListener listener) {
        mBundle = bundle;
        mLoadedListener = listener;
        // The network listener is registered here, and only cancel() removes it. A loader that is
        // never cancelled keeps receiving network changes.
        setupNetworkMonitorListener();
        // A missing "url" passes null to prepareFluxHref.
        String initalUri = mBundle.getString("url");
        prepareFluxHref(initalUri);
    }

    /**
     * Cancels all ongoing async tasks.
     */
    void cancel() {
        // Permanent: nothing resets mCancelled, and loadIfNeeded, reload and loadFluxContent all
        // start no request afterwards. Callbacks already in flight skip the listener.
        mCancelled = true;
        if (mJsonRequest != null) {
            mJsonRequest.cancel();
            mJsonRequest = null;
        }
        mJsonResponse = null;
        NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
    }

    /**
     * Checks if cache has data for the href.
     *
     * @return True if cache has data for the href.
     */
    public boolean isCached() {
        return mFluxHref != null && VolleyHelper.getQueue().getCache().get(mFluxHref) != null;
    }

    /**
     * Loads json content from server if needed,
     * i.e. if not cancelled and not already loaded.
     */
    void loadIfNeeded() {
        if (!mCancelled && mJsonResponse == null) {
            loadFluxContent();
        }
    }

    /**
     * Load again from server.
     */
    void reload() {
        // Cancelling and clearing mJsonRequest lets loadFluxContent start a new request even
        // while one is pending. Resetting mConsumed means every network reconnection reloads again
        // until the new data reaches an adapter.
        if (mJsonRequest != null) {
            mJsonRequest.cancel();
        }
        mJsonRequest = null;
        mConsumed = false;
        loadFluxContent();
    }

    /**
     * Checks if flux load asset has data or not.
     *
     * @return true if flux load asset has no or non-parsable data.
     */
    boolean isEmpty() {
        return mJsonResponse == null;
    }

    /**
     * Push loaded content to the adapter for parsing.
     *
     * @param adapter The adapter that should receive the data for parsing.
     *
     * @return the parsed flux config.
     */
    FluxConfig applyLoadedData(FluxAdapter adapter) {
        FluxConfig config = null;
        if (mJsonResponse != null) {
            config = FluxConfig.create(mJsonResponse);
            if (config != null) {
                long start = Log.performanceEnter();
                adapter.setData(config, mJsonResponse);
                Log.performanceExit(start);
                // Content counts as consumed only after it parsed and reached an adapter. From
                // then on, reconnecting no longer reloads.
                mConsumed = true;
            }
        }
        return config;
    }

    /**
     * Checks if the fetching process is loading.
     *
     * @return True if the fetching process is loading.
     */
    boolean isLoading() {
        return mJsonRequest != null;
    }

    /**
     * Manually sets the contents of the adapter with predicted data.
     *
     * @param adapter The adapter that should receive the data for parsing.
     *
     * @return the parsed flux config.
     */
    FluxConfig loadPrediction(FluxAdapter adapter) {
        FluxConfig config = null;
        String predictedContent = mBundle.getString("predictedData");
        if (!TextUtils.isEmpty(predictedContent)) {
            try {
                JSONObject json = new JSONObject(predictedContent);
                // If the config fails to parse, the cards are still applied with a null config. If
                // "cards" is missing, the parsed config is returned without any cards set.
                config = FluxConfig.create(json);
                JSONArray cards = json.getJSONArray("cards");
                adapter.setPredictedCards(cards, config);
            } catch (JSONException e) {
                Log.d("Incomplete data in prediction");
            }
        }
        return config;
    }

    /**
     * Reloads from server when the network comes back and the content has not been
     * consumed, and reports an error when the network is lost.
     */
    private void setupNetworkMonitorListener() {
        mNetworkChangeListener = new NetworkMonitor.NetworkChangeListener() {

            @Override
            public void onNetworkConnected() {
                Log.d("Network back");
                if (!mConsumed) {
                    reload();
                }
            }

            @Override
            public void onNetworkDisconnected() {
                Log.d("Network lost. Nothing to do about it.");
                // Reported even when no request is running. The flag tells the listener whether
                // the cache can still fill the screen.
                mLoadedListener.onError(hasCachedData());
            }
        };
        NetworkMonitor.getInstance().addNetworkChangeListener(mNetworkChangeListener);
    }

    /**
     * Check if the Volley cache contains a cache entry for current {@link #mFluxHref} url.
     *
     * @return True if Volley cache has a cache entry for current {@link #mFluxHref} url.
     */
    private boolean hasCachedData() {
        return VolleyHelper.getQueue().getCache().get(mFluxHref) != null;
    }

    /**
     * Used for loading flux content, a top-level flux card.
     */
    private void loadFluxContent() {
        if (!mCancelled && mJsonRequest == null) {
            mLoadedListener.onLoadStart();
            Log.d("current thread: " + Thread.currentThread().getId());

            // Create a volley request to get the json content
            mJsonRequest = new VolleyDownloader.AcrJsonObjectRequest(mFluxHref, null,
                    new Response.Listener<JSONObject>() {

                // Counts deliveries for this one request only, because each load creates a new
                // listener.
                private int deliveryCounter = 0;

                @Override
                public void onResponse(JSONObject response) {
                    // NOTE: Do not care about multiple responses
                    if (deliveryCounter++ == 0) {
                        mJsonRequest = null;
                        mJsonResponse = response;

                        // Success callback
                        if (!mCancelled) {
                            mLoadedListener.onLoadComplete();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d();
                    // Error callback
                    if (!mCancelled) {
                        mLoadedListener.onError(hasCachedData());
                    }
                    // Cleared after the listener runs, so isLoading() is still true inside
                    // onError.
                    mJsonRequest = null;
                }
            });
            // One retry with the socket timeout and no backoff growth.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0F);
            // 5000 ms per attempt plus one retry at the same timeout, so a failing load gives up
            // after about 10 s.
            mJsonRequest.setRetryPolicy(retryPolicy);

            VolleyHelper.getQueue().add(mJsonRequest);
        }
    }

    /**
     * Builds the flux URL to fetch JSON from, based on the initial URL with properties added.
     *
     * @param initialUri Initial URI used for creating the URL to fetch JSON.
     */
    void prepareFluxHref(String initialUri) {
        // Properties are added before the conversion. The resulting mFluxHref is both the request
        // URL and the key looked up in the Volley cache.
        String uri = FluxApi.buildUrlWithProperties(initialUri);
        mFluxHref = FluxNetwork.convertHttpUrlToFluxUrl(uri);
    }
}
