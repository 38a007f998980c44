package com.sonyericsson.trackid.util;

import android.text.TextUtils;

import com.velnenor.trackidcommon.models.Track;

/**
 * Builds web search queries for tracks.
 */
public class SearchUtils {

    private SearchUtils() {
    }

    /**
     * @param track the track, may be null.
     * @return "artist title", only the title if there is no artist, or null without a title.
     */
    public static String getSearchString(Track track) {
        String query = null;
        if (track != null && !TextUtils.isEmpty(track.trackTitle)) {
            query = TextUtils.isEmpty(track.artist)
                    ? track.trackTitle : track.artist + " " + track.trackTitle;
        }
        return query;
    }
}
