package com.sonyericsson.trackid.activity.trackdetails;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.trackid.model.TrackIdentifiers;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Identifier;
import com.velnenor.trackidcommon.util.CustomerIDHelper;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UrlBuilder;

import java.util.List;

/**
 * Load information about the song on a background thread. Execute
 * this with two string parameters: {trackUrl, trackId}. The first is the base string of the service to use for
 * fetching the identifiers and the second is the trackId.
 */
public class TrackIdentifiersLoader extends AsyncTask<String, Void, List<Identifier>> {

    public static final String SPOTIFY_ID = "spotify";
    private static final String CC_PARAMETER = "{cc}";
    private static final String TAG = TrackIdentifiersLoader.class.getSimpleName();

    private TrackIdentifiersLoadedListener mTrackIdentifiersLoadedListener;

    /**
     * Create new loader with an observer
     * @param listener the observer of the async call
     */
    public TrackIdentifiersLoader(TrackIdentifiersLoadedListener listener) {
        mTrackIdentifiersLoadedListener = listener;
    }

    /**
     * Null when no country is known, which skips the request.
     */
    private String getCountryCode() {
        return ConfigManager.getLocatedCountryCode();
    }

    @Override
    protected void onPostExecute(List<Identifier> result) {
        Log.d(TAG, "TrackIdLoader onPost execute");

        // Runs on the UI thread. The result is null when no request was made or the fetch returned
        // nothing.
        if (mTrackIdentifiersLoadedListener != null) {
            mTrackIdentifiersLoadedListener.onIdentifiersLoaded(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected List<Identifier> doInBackground(String... params) {
        // params must hold {url, trackId}. Fewer than two elements throws
        // ArrayIndexOutOfBoundsException.
        String url = params[0];
        String trackId = params[1]; //NOPMD

        String cc = getCountryCode();
        List<Identifier> trackIdentifiers = null;

        // Without a URL or country code no request is made and the listener receives null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cc)) {
            // Replaces every "{cc}" placeholder, e.g. ".../{cc}/ids" with "se" gives ".../se/ids".
            url = url.replace(CC_PARAMETER, cc);

            UrlBuilder urlBuilder = new UrlBuilder(url);
            urlBuilder.queryParameter("mcc", ConfigManager.getMcc());
            urlBuilder.queryParameter("mnc", ConfigManager.getMnc());
            urlBuilder.queryParameter("cid", new CustomerIDHelper().getCustomerID());

            Log.d(TAG, "Identifier URI : " + urlBuilder.toString());

            TrackIdentifiers trackIds = TrackIdentifiers.fetch(urlBuilder.toString());
            if (trackIds != null) {
                trackIdentifiers = trackIds.getTrackIds();
            }
        }
        return trackIdentifiers;
    }
}
