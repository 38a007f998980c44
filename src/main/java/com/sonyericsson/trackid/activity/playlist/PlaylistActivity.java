/*
 * Hosts a single PlaylistFragment in the content frame and builds the argument bundle that callers
 * use to start it. The activity's intent extras are passed to the fragment unchanged. The keys
 * written by makeArgs are therefore the ones the fragment and its loader read; the loader fetches
 * the playlist from "URL_KEY".
 */
package com.sonyericsson.trackid.activity.playlist;

import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.utils.Argument;
import com.sonyericsson.trackid.model.PlaylistHead;
import com.sonyericsson.trackid.playlist.PlaylistUtils;

/**
 * Shows a playlist.
 */
public class PlaylistActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGoogleAnalyticsScreenName("Playlist");
        setContentView(R.layout.content_frame);
        loadFragment();
    }

    private void loadFragment() {
        PlaylistFragment playlistFragment = new PlaylistFragment();
        // The fragment reads these extras as its arguments. Without them the loader has no URL and
        // delivers null.
        playlistFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, playlistFragment).commit();
    }

    /**
     * Create the enter activity arguments for the activity.
     * @param playlistHead The playlist head information.
     * @param dominantColor Dominant color of the playlist.
     * @return The bundle with the activity parameters, or null if the playlist has no url.
     */
    public static Bundle makeArgs(PlaylistHead playlistHead, int dominantColor) {
        // Stays null when no playlist URL can be derived, so callers must check for null before
        // starting the activity.
        Bundle args = null;
        String url = PlaylistUtils.getPlaylistUrl(playlistHead);
        if (!TextUtils.isEmpty(url)) {
            args = new Bundle();
            Argument.addIfNotNull(args, "URL_KEY", url);
            Argument.addIfNotNull(args, "key_title",
                    playlistHead.name);
            // The image link may be absent, so its href is read only when the link exists.
            if (playlistHead.getImageLink() != null) {
                Argument.addIfNotNull(args, "url-album-art-key",
                        playlistHead.getImageLink().href);
            }
            Argument.addIfNotNull(args, "key_dominant_color",
                    dominantColor);
            Argument.addIfNotNull(args, "followers",
                    playlistHead.followers);
            Argument.addIfNotNull(args, "last_updated",
                    playlistHead.lastUpdated);
        }
        return args;
    }
}
