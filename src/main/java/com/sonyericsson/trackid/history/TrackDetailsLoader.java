package com.sonyericsson.trackid.history;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * Helper class for loading Track details
 */
public class TrackDetailsLoader {

    private Listener mListener;

    /**
     * Listener to get callbacks when the Track details are loaded
     */
    public interface Listener {

        /**
         * Called when the track details are loaded OR when the loading failed.
         * @param ixdavanId The ixdavanId that was fetched
         * @param track The corresponding Track object. Null if the loading failed.
         */
        void onDetailsLoaded(String ixdavanId, Track track);
    }

    /**
     * The listener may be null; results are then discarded.
     */
    public TrackDetailsLoader(Listener listener) {
        mListener = listener;
    }

    /**
     * Executes/starts loading the track details from the backend
     * @param ixdavanId the ixdavanId to fetch
     */
    public void execute(final String ixdavanId) {
        Log.d("loading track details for ixdavan id: " + ixdavanId);

        String href = Track.getHref(ixdavanId);
        if (href != null) {
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Gson gson = new Gson();
                    Track track = gson.fromJson(jsonObject.toString(), Track.class);

                    // A Gson result of null is reported the same way as a network failure.
                    if (track == null) {
                        Log.d("Failed to load track with ixdavan id: " + ixdavanId);

                    } else {
                        Log.d("Loaded track: " + track.trackTitle + " Will update items with ixdavan id: "
                                + ixdavanId);
                    }

                    notifyListener(ixdavanId, track);
                }
            };

            // The error path passes a null track so callers can clear their in-flight state.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.w("Failed to load track with ixdavan id: " + ixdavanId + " Volley error: " + error);
                    notifyListener(ixdavanId, null);
                }
            };

            // The request is only queued here. The response arrives through the listeners above.
            VolleyDownloader.AcrJsonObjectRequest request = new VolleyDownloader.AcrJsonObjectRequest(href, null,
                    responseListener, errorListener);
            VolleyHelper.getQueue().add(request);
        } else {
            notifyListener(ixdavanId, null);
        }
    }

    private void notifyListener(String ixdavanId, Track track) {
        if (mListener != null) {
            mListener.onDetailsLoaded(ixdavanId, track);
        }
    }
}
