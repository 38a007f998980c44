/*
 * Fetches the most recent live tracks from the backend with Volley and reports them to one
 * listener as a LiveList. execute builds and caches the request URL from the server API table and
 * queues a JSON request. The response or error callback then turns the outcome into a single
 * onLiveListLoaded call, with null standing for any failure.
 */
package com.sonyericsson.trackid.live;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sonyericsson.trackid.activity.live.LiveAnalytics;
import com.sonyericsson.trackid.model.LiveList;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * Class for connecting to the backend and getting the last 100 tracks.
 */
public class LiveListLoader {

    /**
     * Sent as the limit query parameter, capping how many tracks one response carries.
     */
    private static final int LIVE_REQUEST_LIST_COUNT = 100;
    private Listener mListener;
    private String mUrl;

    /**
     * Listener for LiveListLoader.
     */
    public interface Listener {
        /**
         * Will be called when loading the live list has finished.
         *
         * @param liveList Fully loaded live list, or null on failure.
         */
        void onLiveListLoaded(LiveList liveList);
    }

    /**
     * The constructor.
     *
     * @param listener listener for the loading.
     */
    public LiveListLoader(Listener listener) {
        mListener = listener;
    }

    /**
     * @return the URL for getting the live tracks from the server.
     */
    private static String getLiveUrl() {
        // Query parameters are passed as names and values in turn; language and country come from
        // the current config.
        String url = getUrl("application/com.velnenor.acr.music.tracks.live+json",
                "image", "small", "limit",
                String.valueOf(LIVE_REQUEST_LIST_COUNT),
                "lang", ConfigManager.getUserLanguage(),
                "country", ConfigManager.getCountryCode());
        Log.d("LiveTracks URL : " + url);
        return url;
    }

    private static String getUrl(String acactmime, String... queryParams) {
        String url = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        Uri uri = null;
        // Null comes back when the server APIs are not yet available or give no URI for this type,
        // and execute treats that as an error.
        if (serverApis != null) {
            uri = serverApis.getUri(acactmime, queryParams);
        }
        if (uri != null) {
            url = uri.toString();
        }
        return url;
    }

    /**
     * Execute the loading of the live list of tracks.
     */
    public void execute() {
        Log.d("loading LiveList");
        // The URL is built once and reused, so later language or country changes never reach it; a
        // null build is tried again on the next call.
        if (mUrl == null) {
            mUrl = getLiveUrl();
        }
        if (mUrl != null) {
            VolleyDownloader.AcrJsonObjectRequest objectRequest =
                    new VolleyDownloader.AcrJsonObjectRequest(mUrl, null,
                responseListener(), errorListener());
            VolleyHelper.getQueue().add(objectRequest);
        } else {
            Log.d("Error, no url");
            // Reports failure synchronously, so the listener receives null before execute returns.
            notifyListener(null);
        }
    }

    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                // Gson maps the JSON text onto LiveList; a null result is still passed on, and the
                // listener counts it as a failure.
                final LiveList result = gson.fromJson(response.toString(), LiveList.class);
                if (result != null) {
                    Log.d("Loaded LiveList");
                } else {
                    Log.d("Failed to load LiveList");
                }
                notifyListener(result);
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.w("Failed to load LiveList, Volley error: " + volleyError);
                // The failure also goes to analytics before the listener is told.
                LiveAnalytics.serverRequestFailed(volleyError);
                notifyListener(null);
            }
        };
    }

    private void notifyListener(LiveList liveList) {
        if (mListener != null) {
            mListener.onLiveListLoaded(liveList);
        }
    }
}
