package com.sonyericsson.trackid.video;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.trackid.util.IntentLaunch;
import com.sonyericsson.trackid.util.SearchUtils;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

/**
 * Helper to find YouTube videos.
 * <p>
 * Searches in the YouTube application, or in the browser if the application is not found.
 */
public class YoutubeSearch {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private static final String YOUTUBE_BROWSER_BASE = "http://www.youtube.com/results?q=";

    /**
     * Launch YouTube video based track. Will launch YouTube application (or browser) and send
     * search query if the track has information that we can use in the search (such as at least
     * track name works).
     *
     * @param track The track whose YouTube video should be opened.
     */
    public static void launch(Track track) {
        Log.d("Launching YouTube...");
        String searchQuery = SearchUtils.getSearchString(track);
        // A null or empty search string opens neither the app nor the browser.
        if (!TextUtils.isEmpty(searchQuery)) {
            // The browser is used only when the app launch reports failure.
            if (!launchYoutubeApplication(searchQuery)) {
                Log.d("YouTube application not found...");
                launchYoutubeInBrowser(searchQuery);
            }
        }
    }

    /**
     * Launches the YouTube application with the given search query.
     *
     * @param searchQuery The query.
     * @return true if application was found
     */
    private static boolean launchYoutubeApplication(String searchQuery) {
        Intent youtubeIntent = new Intent(Intent.ACTION_SEARCH);
        // "query" is the extra key that search activities read the query from.
        youtubeIntent.putExtra("query", searchQuery);
        youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the search activity is already in the task, the activities above it are cleared.
        youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Restricting the intent to the YouTube package stops other search handlers from resolving
        // it. When the app is missing, the launch fails and the browser fallback runs.
        youtubeIntent.setPackage(YOUTUBE_PACKAGE);
        return IntentLaunch.launchSafely(youtubeIntent);
    }

    /**
     * Launch YouTube in browser, sends the query to the browser.
     *
     * @param searchQuery The search query to use.
     */
    private static void launchYoutubeInBrowser(String searchQuery) {
        StringBuilder sb = new StringBuilder();
        // Encoding keeps "&" or "#" in a track name from splitting the URL. For example, "a&b"
        // becomes "q=a%26b".
        sb.append(YOUTUBE_BROWSER_BASE).append(Uri.encode(searchQuery));
        Uri uri = Uri.parse(sb.toString());
        Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, uri);
        youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentLaunch.launchSafely(youtubeIntent);
    }
}
