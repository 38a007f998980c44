/*
 * Hosts a PlaylistsFragment in the content frame without arguments. The fragment reads the
 * "provider" extra directly from this activity's intent.
 */
package com.sonyericsson.trackid.activity.playlist;

import android.os.Bundle;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;

/**
 * Shows a list of playlists.
 */
public class PlaylistsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGoogleAnalyticsScreenName("Playlists");
        setContentView(R.layout.content_frame);
        loadFragment();
    }

    private void loadFragment() {
        PlaylistsFragment playlistsFragment = new PlaylistsFragment();
        // Runs on every onCreate, so a recreated activity swaps in a new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, playlistsFragment).commit();
    }
}
