package com.sonyericsson.trackid.activity.album;

import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;

/**
 * An activity that shows details of an album.
 */
public class AlbumActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setGoogleAnalyticsScreenName("AlbumDetails");
        setTitle("");

        // A fragment is loaded here only when content_frame holds none in the support manager,
        // which is the one loadAlbumFragment adds it to (so a restored fragment is kept).
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            loadAlbumFragment();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run first: loadAlbumFragment reads its arguments from getIntent(), so
        // without it the new fragment would get the previous extras.
        setIntent(intent);
        loadAlbumFragment();
    }

    private void loadAlbumFragment() {
        AlbumFragment albumFragment = new AlbumFragment();
        albumFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, albumFragment).commit();
    }

}
