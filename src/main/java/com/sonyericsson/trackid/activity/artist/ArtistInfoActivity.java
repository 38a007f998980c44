/*
 * Hosts an ArtistInfoFragment in the content frame. The launching intent's extras become the
 * fragment's arguments, so the fragment receives the keys that ArtistInfoArgs builds.
 */
package com.sonyericsson.trackid.activity.artist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;

/**
 * Activity showing an {@link ArtistInfoFragment}.
 */
public class ArtistInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setGoogleAnalyticsScreenName("ArtistDetails");

        setTitle("");

        if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            loadArtistInfoFragment();
        }
    }

    private void loadArtistInfoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment is added only when the frame is empty. A fragment restored by the support
        // fragment manager after recreation is kept rather than replaced by a second copy.
        if (fm.findFragmentById(R.id.content_frame) == null) {
            ArtistInfoFragment fragment = new ArtistInfoFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}
