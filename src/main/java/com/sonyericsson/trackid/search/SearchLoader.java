/*
 * Background loader that fetches a search response, either for a query string with a limit of
 * three, or for a URI given ready-made. It blocks until the server API description is available
 * and builds the query URI from it when needed. It times the network fetch and reports both
 * latencies when the response carries a total time.
 */
package com.sonyericsson.trackid.search;

import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.search.json.SearchResponse;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.ServerApiManager;

public class SearchLoader extends AsyncTaskLoader<SearchResponse> {
    /**
     * Same value as SearchAdapter's three-row cap per category.
     */
    private static final int DEFAULT_LIMIT = 3;
    private Uri mUri;
    private String mSearchString;
    private int mLimit;

    public SearchLoader(String searchString) {
        super(TrackIdApplication.getAppContext());
        mSearchString = searchString;
        mLimit = DEFAULT_LIMIT;
    }

    /**
     * mLimit stays 0 here; it is used only when a URI has to be built, and this constructor
     * already sets one.
     */
    public SearchLoader(Uri uri) {
        super(TrackIdApplication.getAppContext());
        mUri = uri;
    }

    @Override
    protected void onStartLoading() {
        // Starts a new load every time loading starts; no earlier result is held here.
        forceLoad();
    }

    @Override
    public SearchResponse loadInBackground() {
        SearchResponse response = null;
        long networkLatency = 0;
        try {
            ServerApis info = ServerApiManager.getServerApisBlocking();

            // The built URI is kept in mUri, so later loads of the same loader reuse it. An empty
            // search string or missing server info leaves mUri null, and nothing is fetched.
            if (mUri == null && !TextUtils.isEmpty(mSearchString) && info != null) {
                mUri = info.getUri(
                        "application/com.sony.acr.search+json",
                        "q", mSearchString, "limit", String.valueOf(mLimit)
                );
            }

            if (mUri != null) {
                long startTime = System.currentTimeMillis();
                response = SearchResponse.fetch(mUri);
                networkLatency = System.currentTimeMillis() - startTime;
            }
        } catch (InterruptedException e) {

        }
        // An interruption in either blocking call leaves response null, so the loader returns
        // null. Latencies are reported only when a response exists and its totalTimeMs is not -1.
        if (response != null && response.info.totalTimeMs != -1) {
            SearchAnalytics.trackTotalLatency(response.info.totalTimeMs);
            SearchAnalytics.trackNetworkLatency(networkLatency);
        }
        return response;
    }
}
