package com.sonyericsson.trackid.lyrics;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.trackid.util.IntentLaunch;
import com.sonyericsson.trackid.util.SearchUtils;
import com.sonyericsson.trackid.util.UrlUtils;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Class for launching a web search for the lyrics of a track
 */
public class LyricsSearch {

    /**
     * Query parameter that makes the search jump straight to its first result;
     * removeImFeelingLuckyParam strips it again to get an ordinary results page.
     */
    private static final String IM_FEELING_LUCKY_PARAM = "btnI=1";
    private static final String LYRICS_BROWSER_BASE =
            "https://www.google.com/search?" + IM_FEELING_LUCKY_PARAM + "&q=";
    private static final String LYRICS_BROWSER_SEARCH_FILTER = " \"lyrics\"";
    /**
     * One shared thread serves all launches, so lookups run one at a time in the order they are
     * queued.
     */
    private static Executor singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Launching the lyrics search for the current track
     * @param track the track for which to search lyrics
     */
    public static void launch(Track track) {
        Log.d("Launching Search Lyrics...");
        final String searchQuery = SearchUtils.getSearchString(track);
        // A null or empty query opens nothing.
        if (!TextUtils.isEmpty(searchQuery)) {
            launchLyricsInBrowser(searchQuery);
        }
    }

    private static void launchLyricsInBrowser(final String searchQuery) {

        StringBuilder sb = new StringBuilder();
        sb.append(LYRICS_BROWSER_BASE);
        // The query and the quoted lyrics filter are percent-encoded, so spaces and quotes cannot
        // break the URL; for "Song Artist" the tail becomes q=Song%20Artist%20%22lyrics%22.
        sb.append(Uri.encode(searchQuery));
        sb.append(Uri.encode(LYRICS_BROWSER_SEARCH_FILTER));

        Uri imFeelingLuckyUri = Uri.parse(sb.toString());

        new ImFeelingLuckyAsyncTask(imFeelingLuckyUri.toString())
                .executeOnExecutor(singleThreadExecutor);
    }

    private static String removeImFeelingLuckyParam(String url) {

        String newString = url.replaceAll(IM_FEELING_LUCKY_PARAM, "").replaceAll("\\?&", "?");
        return newString;
    }

    private static void launchBrowser(String uri) {

        Log.d("Launching browser with URL = " + uri);

        String browserUrl = uri;
        Intent searchLyricsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
        // The new-task flag lets the view intent start from a context that is not an Activity.
        searchLyricsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        IntentLaunch.launchSafely(searchLyricsIntent);
    }

    private static class ImFeelingLuckyAsyncTask extends AsyncTask<Void, Void, Void> {

        private final String uri;

        private ImFeelingLuckyAsyncTask(String uri) {
            this.uri = uri;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Log.d("Google Search URL = " + uri);
            String urlToUse = uri;

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("referer", "https://www.google.com/");

            try {
                // Any exception keeps urlToUse as the original search URL, so the browser is still
                // launched with that URL.
                urlToUse = UrlUtils.getRedirectUrl(urlToUse, headers);
            } catch (Exception e) {
                Log.w("Could not get redirect URL, using original google search URL", e);
            }

            String domain = UrlUtils.getDomainName(urlToUse);
            launchBrowser(modifyIfBlackListed(urlToUse, domain));

            return null;
        }

        /**
         * this.uri is the original search URL, while the parameter uri may be the redirect target;
         * the blacklist check uses the redirect target and the fallback uses the original.
         */
        private String modifyIfBlackListed(String uri, String domain) {
            String uriToUse = uri;
            if (BlackList.check(uriToUse)) {
                Analytics.trackBlackListedDomain(domain);
                // Fall back to the plain search URL instead of the redirect target
                uriToUse = removeImFeelingLuckyParam(this.uri);
                Log.d("Blacklisted URI, using washed URI = " + uriToUse);
            } else {
                Analytics.trackWhiteListedDomain(domain);
            }
            return uriToUse;
        }
    }
}
