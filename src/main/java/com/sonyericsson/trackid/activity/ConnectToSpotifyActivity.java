/*
 * Shows a screen inviting the user to connect to Spotify and reports the choice back through the
 * activity result. onCreate inflates the layout, then sets the background, pads the root view
 * below the status bar, applies a light font to the header and subtitle, and wires the connect
 * button. Pressing that button sets the result code CONNECT_BUTTON_CLICKED and finishes. Leaving
 * with back keeps the default RESULT_CANCELED result and records a separate cancel screen view.
 */
package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.utils.ActivityUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.components.RoundedButton;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.FontUtils;

/**
 * Activity asking the user to connect to Spotify.
 */
public class ConnectToSpotifyActivity extends Activity {

    private static String GOOGLE_ANALYTICS_SCREEN_NAME = "Connect to Spotify";
    private static String GOOGLE_ANALYTICS_SCREEN_NAME_CANCEL = "Cancel connect to Spotify";

    /**
     * Request code a caller can pass when starting this activity for a result; nothing in this
     * class reads it.
     */
    public static final int CONNECT_REQUEST_CODE = 623;

    /**
     * Return this as result code if user have pressed connect button.
     */
    public static final int CONNECT_BUTTON_CLICKED = 624;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the helper calls below, since each one looks up views in this layout
        // and would get null without it.
        setContentView(R.layout.activity_connect_to_spotify);
        // An empty title leaves the action bar without text over the background image.
        setTitle("");
        setBackgroundImage();
        ActivityUtils.setupActionBarLinkToHome(this);
        addStatusBarPaddingToTopView();
        setFontToRobotoLight();
        setupConnectButton();
    }

    private void setFontToRobotoLight() {
        TextView header = (TextView)Find.view(this, R.id.spotify_playlist_created_title_view);
        FontUtils.setRobotoLight(this, header);

        TextView subtitle = (TextView)Find.view(this, R.id.spotify_playlist_created_song_text_view);
        FontUtils.setRobotoLight(this, subtitle);
    }

    private void setBackgroundImage() {
        View rootView = findViewById(R.id.playlist_created_root_view);
        // Decoding the large drawable can exhaust memory; catching the error keeps the screen
        // usable with a plain black background instead of crashing.
        try {
            rootView.setBackgroundResource(R.drawable.background_spotify);
        } catch (OutOfMemoryError e) {
            rootView.setBackgroundColor(Color.BLACK);
        }
    }

    private void addStatusBarPaddingToTopView() {
        View rootView = Find.view(this, R.id.playlist_created_root_view);
        SystemBarsUtil.addViewTopPadding(rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsTracker.getInstance().trackScreenView(GOOGLE_ANALYTICS_SCREEN_NAME);
    }

    @Override
    public void onBackPressed() {
        // setResult is never called on this path, so the caller receives the default
        // RESULT_CANCELED.
        super.onBackPressed();
        GoogleAnalyticsTracker.getInstance().trackScreenView(GOOGLE_ANALYTICS_SCREEN_NAME_CANCEL);
    }

    private void setupConnectButton() {
        RoundedButton okButton = Find.view(this, R.id.connect_to_spotify_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 624 cannot be mistaken for RESULT_OK (-1) or RESULT_CANCELED (0).
                setResult(CONNECT_BUTTON_CLICKED);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    MainActivity.onGoToHomeActivitySelected(this);
                    break;
                }
            }
        }
        // Returns true for every item, including null and non-home items, so the selection is
        // always reported as handled.
        return true;
    }
}
