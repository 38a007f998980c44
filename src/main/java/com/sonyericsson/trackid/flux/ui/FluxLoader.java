/*
 * Fetches the JSON for one page and reports it to a LoadedListener, possibly several times per
 * load in rising rank: a bundled asset chosen by the "mimeType" argument, a "predictedData"
 * payload from the arguments, then a Volley network response. When no usable URL comes from the
 * "url" argument, the page URL is first resolved from the mime type, and load then runs again. A
 * listener on the shared NetworkMonitor, registered at construction and removed only by cancel,
 * reloads when connectivity returns and reports losses. mJsonRequest keeps at most one content
 * request in flight, and mCancelled stops new requests and network responses after cancel.
 */
package com.sonyericsson.trackid.flux.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.sonyericsson.trackid.flux.FluxApi;
import com.sonyericsson.trackid.util.Assets;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.volley.FluxNetwork;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FluxLoader loads the data needed to build the UI for a Card. Mainly used for loading data from
 * the FluxAPI within the context of a FluxFragment.
 *
 */
public class FluxLoader {

    /**
     * Timeout for the first attempt; the retry policy below grows it for the retry.
     */
    private static final int SOCKET_TIMEOUT_MS = 5000;
    private Bundle mBundle;
    private VolleyDownloader.AcrJsonObjectRequest mJsonRequest;
    private NetworkMonitor.NetworkChangeListener mNetworkChangeListener;
    /**
     * Set by cancel and never cleared, so a cancelled loader starts no further content requests.
     */
    private boolean mCancelled;
    private LoadedListener mLoadedListener;
    /**
     * True while the page URL is resolved or content is requested; it also blocks a second
     * page-URL lookup.
     */
    private boolean mLoading;
    private String mFluxUrl;

    /**
     * Creates a new FluxLoader.
     *
     * @param arguments Arguments to initiate the request with, from the intent that opened the Fragment.
     * @param loadedListener Listener that listens to loaded and error events.
     */
    FluxLoader(final Bundle arguments, final LoadedListener loadedListener) {
        mBundle = arguments;
        mLoadedListener = loadedListener;
        setupNetworkMonitorListener();

        // If this yields an empty URL, load resolves one from the mime type instead.
        String url = mBundle.getString("url");
        prepareFluxUrl(url);
    }

    /**
     * Starts the loading process. Might complete synchronously.
     */
    public void load() {
        Log.d(mFluxUrl);
        // The asset is delivered synchronously, before any network work, on every load and reload;
        // the fragment ignores repeats that don't outrank the data it has applied.
        JSONObject preLoadedResponse = getPreLoadedResponse();
        if (preLoadedResponse != null) {
            mLoadedListener.onLoadComplete(DataSource.LOCAL_ASSET, preLoadedResponse);
        }

        if (TextUtils.isEmpty(mFluxUrl)) {
            loadFluxPageUrl();
        } else {
            loadFluxContent();
        }
    }

    private void loadFluxPageUrl() {
        // Prevents a second lookup while one is pending.
        if (!mLoading) {
            mLoading = true;
            String pageType = mBundle.getString("mimeType");
            FluxApi.getPageUriForType(pageType, new FluxApi.Listener() {
                @Override
                public void onUrlReady(final String url) {
                    Log.d("url " + url);
                    prepareFluxUrl(url);
                    mLoading = false;
                    // A lookup that yields no URL is reported as an error.
                    if (mFluxUrl != null) {
                        // Running load again delivers the local asset once more, then moves on to
                        // content now that a URL is set.
                        load();
                    } else {
                        mLoadedListener.onError();
                    }
                }
            });
        }
    }

    private JSONObject getPreLoadedResponse() {
        JSONObject result = null;
        String mimeType = mBundle.getString("mimeType");
        if (!TextUtils.isEmpty(mimeType)) {
            // Only these three mime types have bundled defaults; any other value returns null, so
            // no asset is delivered.
            switch (mimeType) {
                case "application/flux/com.velnenor.flux.home+json":
                    result = Assets.getJson("default_home.json");
                    break;
                case "application/flux/com.velnenor.flux.closed+json":
                    result = Assets.getJson("default_service_closed.json");
                    break;
                case "application/flux/com.velnenor.flux.closed.more+json":
                    result = Assets.getJson("default_service_closed_more.json");
                    break;
                default:
                    Log.d("No local asset found for " + mimeType);
                    break;
            }
        }
        return result;
    }

    void reload() {
        if (mJsonRequest != null) {
            mJsonRequest.cancel();
        }
        // Clearing the field lets loadFluxContent's guard pass for the new request.
        mJsonRequest = null;
        load();
    }

    void cancel() {
        mCancelled = true;
        if (mJsonRequest != null) {
            mJsonRequest.cancel();
            mJsonRequest = null;
        }
        // The listener was added in the constructor; it stays on the shared monitor until this
        // call.
        NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
    }

    boolean isLoading() {
        return mLoading;
    }

    private void setupNetworkMonitorListener() {
        mNetworkChangeListener = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkConnected() {
                Log.d("Network back");
                // When connectivity returns, the pending request is cancelled and the content is
                // requested again.
                reload();
            }

            @Override
            public void onNetworkDisconnected() {
                Log.d("Network lost. Nothing to do about it.");
                mLoadedListener.onNoNetwork(hasCachedData());
            }
        };
        NetworkMonitor.getInstance().addNetworkChangeListener(mNetworkChangeListener);
    }

    private boolean hasCachedData() {
        // Looks up the Volley cache using the flux URL as the key.
        return VolleyHelper.getQueue().getCache().get(mFluxUrl) != null;
    }

    private void loadFluxContent() {
        // After a request completes or fails, mJsonRequest stays set, so only reload, which clears
        // it, issues a new request.
        if (mCancelled || mJsonRequest != null) {
            return;
        }

        mLoading = true;
        // onLoadStart comes before the prediction, so the fragment can show its overlay before any
        // data.
        mLoadedListener.onLoadStart();

        final String predictedData = mBundle.getString("predictedData");
        // Malformed prediction JSON is only logged; the network request still goes out.
        if (!TextUtils.isEmpty(predictedData)) {
            try {
                JSONObject data = new JSONObject(predictedData);
                mLoadedListener.onLoadComplete(DataSource.PREDICTION, data);
            } catch (JSONException e) {
                Log.d("Incomplete data in prediction");
            }
        }

        // Only the first delivered response is passed on to the listener.
        mJsonRequest = new VolleyDownloader.AcrJsonObjectRequest(mFluxUrl, null,
                new Response.Listener<JSONObject>() {
                    // Counts deliveries for this request only.
                    private int deliveryCounter = 0;

                    @Override
                    public void onResponse(final JSONObject response) {
                        if (deliveryCounter++ == 0) {
                            mLoading = false;
                            if (!mCancelled) {
                                mLoadedListener.onLoadComplete(DataSource.NETWORK_RESPONSE, response);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.d(mBundle.getString("mimeType") + " " + mFluxUrl);
                mLoading = false;
                // Offline failures are reported as no-network, along with the cache check; online
                // failures become errors unless the loader was cancelled.
                if (!NetworkMonitor.getInstance().isOnline()) {
                    mLoadedListener.onNoNetwork(hasCachedData());
                } else if (!mCancelled) {
                    mLoadedListener.onError();
                }
            }
        });

        // With DefaultRetryPolicy, one retry and a multiplier of 1.0 give a first attempt of 5000
        // ms and a retry whose timeout grows to 10000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0F);
        mJsonRequest.setRetryPolicy(policy);

        VolleyHelper.getQueue().add(mJsonRequest);
    }

    private void prepareFluxUrl(final String url) {
        String fluxUrl = FluxApi.buildUrlWithProperties(url);
        mFluxUrl = FluxNetwork.convertHttpUrlToFluxUrl(fluxUrl);
    }

    /**
     * The order is a rank: FluxFragment compares ordinals, so a later constant's data replaces an
     * earlier one's, and never the reverse.
     */
    public enum DataSource {
        NONE,
        LOCAL_ASSET,
        PREDICTION,
        NETWORK_RESPONSE
    }

    interface LoadedListener {
        void onLoadStart();

        void onLoadComplete(DataSource source, JSONObject response);

        void onError();

        void onNoNetwork(boolean hasCachedData);
    }
}
