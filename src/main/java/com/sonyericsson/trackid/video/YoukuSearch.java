package com.sonyericsson.trackid.video;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.trackid.util.IntentLaunch;
import com.sonyericsson.trackid.util.SearchUtils;
import com.velnenor.trackidcommon.models.Track;

/**
 * Helper to find Youku videos.
 * <p>
 * The search is sent to the web browser.
 */
public class YoukuSearch {

    /**
     * The encoded query goes right after "q_". For example, the query "a b" gives ".../q_a%20b".
     */
    private static final String YOUKU_BROWSER_BASE = "http://www.soku.com/search_video/q_";

    /**
     * Launch Youku video based track. Will launch browser and send search query if the track has
     * information that we can use in the search (such as at least track name works).
     *
     * @param track The track whose Youku video should be opened.
     */
    public static void launch(Track track) {
        String searchQuery = SearchUtils.getSearchString(track);
        // A null or empty search string opens nothing.
        if (!TextUtils.isEmpty(searchQuery)) {
            launchYoukuInBrowser(searchQuery);
        }
    }

    /**
     * Launch Youku in browser, sends the query to the browser.
     *
     * @param searchQuery The search query to use.
     */
    private static void launchYoukuInBrowser(String searchQuery) {
        StringBuilder stringBuilder = new StringBuilder();
        // Encoding stops characters such as "/" or "?" in a track name from changing the URL path.
        stringBuilder.append(YOUKU_BROWSER_BASE).append(Uri.encode(searchQuery));
        Uri uri = Uri.parse(stringBuilder.toString());
        Intent youkuIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The browser is started in a new task.
        youkuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentLaunch.launchSafely(youkuIntent);
    }
}
