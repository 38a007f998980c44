/*
 * Opens a web page with lyrics for the query in the action's parameters.query. A Google search URL
 * with the feeling-lucky parameter and the word lyrics appended is built, then resolved on a
 * single-thread executor to the page it redirects to. If that target is blacklisted, the plain
 * search URL without the lucky parameter is opened instead. Analytics record the domain as black-
 * or white-listed, and the browser is launched as a new task. State 1 is reported at the start and
 * state 0 once the task has been queued or the JSON read has failed.
 */
package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.lyrics.Analytics;
import com.sonyericsson.trackid.lyrics.BlackList;
import com.sonyericsson.trackid.util.IntentLaunch;
import com.sonyericsson.trackid.util.UrlUtils;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

class LyricsSearch implements NativeActions.NativeAction {

    /**
     * Removed again by removeImFeelingLuckyParam when the redirect target is blacklisted.
     */
    private static final String IM_FEELING_LUCKY_PARAM = "btnI=1";
    private static final String LYRICS_BROWSER_BASE = "https://www.google.com/search?" +
            IM_FEELING_LUCKY_PARAM + "&q=";
    /**
     * Encoded and appended after the query, so the quotes become part of the search text; for
     * example, the query Song Artist is searched as Song Artist "lyrics".
     */
    private static final String LYRICS_BROWSER_SEARCH_FILTER = " \"lyrics\"";
    /**
     * Runs redirect lookups one at a time, so repeated taps are handled in order.
     */
    private static Executor singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    public void notifyState(String identifier, JSONObject action) {
        ActionsObserver.notifyState(0, identifier);
    }

    @Override
    public void execute(Context context, View view, JSONObject root, final JSONObject action) {
        final String identifier = ActionsIdentifier.get(root, action);
        ActionsObserver.notifyState(1, identifier);
        // State 0 is sent as soon as the task is queued, before the redirect resolves, so the
        // browser can open after the state is already back to 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject parameters = action.getJSONObject("parameters");
                    String searchQuery = parameters.getString("query");

                    // An empty query opens nothing but still reports state 0.
                    if (!TextUtils.isEmpty(searchQuery)) {
                        launchLyricsInBrowser(searchQuery);
                    }
                } catch (JSONException e) {
                    Log.d("Failed to search for lyrics", e);
                }

                ActionsObserver.notifyState(0, identifier);
            }
        }).start();
    }

    private static void launchLyricsInBrowser(String searchQuery) {
        String uri = LYRICS_BROWSER_BASE + Uri.encode(searchQuery) + Uri.encode(LYRICS_BROWSER_SEARCH_FILTER);
        new ImFeelingLuckyAsyncTask(uri).executeOnExecutor(singleThreadExecutor);
    }

    private static class ImFeelingLuckyAsyncTask extends AsyncTask<Void, Void, Void> {

        private final String uri;

        private ImFeelingLuckyAsyncTask(String uri) {
            this.uri = uri;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("Google Search URL = " + uri);
            String redirect = uri;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("referer", "https://www.google.com/");
            // On any failure the search URL itself is used, and it goes through the same blacklist
            // check as a redirect would.
            try {
                redirect = UrlUtils.getRedirectUrl(redirect, headers);
            } catch (Exception e) {
                Log.w("Could not get redirect URL, using original google search URL", e);
            }
            String domain = UrlUtils.getDomainName(redirect);
            launchBrowser(modifyIfBlackListed(redirect, domain));
            return null;
        }

        private String modifyIfBlackListed(String redirect, String domain) {
            String uri = redirect;
            if (BlackList.check(uri)) {
                Analytics.trackBlackListedDomain(domain);
                // The fallback is built from the original search URL, not from the blacklisted
                // redirect.
                uri = removeImFeelingLuckyParam(this.uri);
                Log.d("Blacklisted URI, using washed URI = " + uri);
            } else {
                Analytics.trackWhiteListedDomain(domain);
            }
            return uri;
        }
    }

    private static String removeImFeelingLuckyParam(String uri) {
        // Removing btnI=1 leaves ?&q=..., which the second replace turns into ?q=...; replaceAll
        // reads the constant as a regex, but it contains no special characters, so it matches
        // literally.
        return uri.replaceAll(IM_FEELING_LUCKY_PARAM, "").replaceAll("\\?&", "?");
    }

    private static void launchBrowser(String uri) {
        Log.d("Launching browser with URL = " + uri);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // No activity context is involved here, and Android needs this flag to start an activity
        // from outside one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentLaunch.launchSafely(intent);
    }
}
