/*
 * Opens a web lyrics search for a track. execute takes the query from the action's parameters and
 * launch takes it from the track's search string. Both build a Google search url with the
 * feeling-lucky flag, the query and a quoted lyrics filter, then run a task on a shared
 * single-thread executor. The task follows the redirect to the first result. If that url is
 * blacklisted it opens the plain search results instead, otherwise the redirected page, and it
 * records the domain as blacklisted or whitelisted.
 */
package com.sonyericsson.trackid.fluximpl.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.flux.actions.AbstractNativeAction;
import com.sonyericsson.trackid.flux.actions.ActionsIdentifier;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.lyrics.Analytics;
import com.sonyericsson.trackid.lyrics.BlackList;
import com.sonyericsson.trackid.util.IntentLaunch;
import com.sonyericsson.trackid.util.SearchUtils;
import com.sonyericsson.trackid.util.UrlUtils;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricsSearch extends AbstractNativeAction {
    /**
     * Action name for registration/subscription.
     */
    public static final String NAME = "search-lyrics";

    private static final String LYRICS_BROWSER_BASE = "https://www.google.com/search?btnI=1&q=";
    private static final String LYRICS_BROWSER_SEARCH_FILTER = " \"lyrics\"";
    private static final String IM_FEELING_LUCKY_PARAM = "btnI=1";

    /**
     * One thread for all tasks, so concurrent searches resolve and open one at a time in launch
     * order.
     */
    private static Executor singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Context context, View view, JSONObject jsonObject, final JSONObject action) {
        final String identifier = ActionsIdentifier.get(jsonObject, action);
        ActionsObserver.notifyState(ActionsObserver.STATE_LOADING, identifier);
        // Idle is sent once the task is queued or parsing fails, not when the browser actually
        // opens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject parameters = action.getJSONObject("parameters");
                    String searchQuery = parameters.getString("query");
                    // An empty query launches nothing, but the action still returns to idle.
                    if (!TextUtils.isEmpty(searchQuery)) {
                        launchLyricsInBrowser(searchQuery);
                    }
                } catch (JSONException e) {
                    Log.d("Failed to search for lyrics", e);
                }
                ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
            }
        }).start();
    }

    /**
     * Launches the lyrics search for a track (the action band's lyrics action).
     * @param track the track for which to search lyrics; its search string (title and artist)
     * is the query, and an empty one launches nothing
     */
    public static void launch(Track track) {
        Log.d("Launching Search Lyrics...");
        String searchQuery = SearchUtils.getSearchString(track);
        if (!TextUtils.isEmpty(searchQuery)) {
            launchLyricsInBrowser(searchQuery);
        }
    }

    private static void launchLyricsInBrowser(String searchQuery) {
        // Query and filter are encoded separately and appended after "q=", for example "Song
        // Artist" gives "Song%20Artist%20%22lyrics%22".
        String uri = LYRICS_BROWSER_BASE + Uri.encode(searchQuery) +
                Uri.encode(LYRICS_BROWSER_SEARCH_FILTER);
        new ImFeelingLuckyAsyncTask(uri).executeOnExecutor(singleThreadExecutor);
    }

    private static String removeImFeelingLuckyParam(String uri) {
        // Removing the flag from "search?btnI=1&q=x" leaves "search?&q=x", so the second replace
        // restores "search?q=x".
        return uri.replaceAll(IM_FEELING_LUCKY_PARAM, "").replaceAll("\\?&", "?");
    }

    private static void launchBrowser(String uri) {
        Log.d("Launching browser with URL = " + uri);
        Intent lyricsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // The flag lets the browser start from this background task, which is not an activity.
        lyricsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentLaunch.launchSafely(lyricsIntent);
    }

    private static class ImFeelingLuckyAsyncTask extends AsyncTask<Void, Void, Void> {

        private final String uri;

        private ImFeelingLuckyAsyncTask(String uri) {
            super();
            this.uri = uri;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("Google Search URL = " + uri);
            String finalUrl = uri;
            HashMap<String, String> headerParams = new HashMap<>();
            // The redirect lookup is sent with a Google referer header.
            headerParams.put("referer", "https://www.google.com/");
            try {
                // On failure finalUrl stays the feeling-lucky search url, and the blacklist check
                // below runs on it.
                finalUrl = UrlUtils.getRedirectUrl(finalUrl, headerParams);
            } catch (Exception e) {
                Log.w("Could not get redirect URL, using original google search URL", e);
            }
            String domain = UrlUtils.getDomainName(finalUrl);
            // The domain comes from the resolved url and is only used for analytics.
            finalUrl = modifyIfBlackListed(finalUrl, domain);
            launchBrowser(finalUrl);
            return null;
        }

        private String modifyIfBlackListed(String finalUrl, String domain) {
            if (BlackList.check(finalUrl)) {
                Analytics.trackBlackListedDomain(domain);
                // Built from the original search url rather than the blacklisted one, so the user
                // lands on the plain results list.
                finalUrl = removeImFeelingLuckyParam(uri);
                Log.d("Blacklisted URI, using washed URI = " + finalUrl);
            } else {
                Analytics.trackWhiteListedDomain(domain);
            }
            return finalUrl;
        }
    }
}
