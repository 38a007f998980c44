/*
 * Screen that AddToSpotifyPlaylist opens when the user isn't connected to Spotify; it answers
 * through the activity result. onCreate inflates the layout first and then styles and wires the
 * views inside it, so the helper calls must stay after setContentView. The Spotify button either
 * finishes with CONNECT_SPOTIFY_BUTTON_CLICKED when Spotify is installed or opens its Google Play
 * listing. The more-providers control reveals a Deezer button where CountryFeatureManager allows
 * it. Screen views and back-press cancels are sent to Google Analytics.
 */
package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.activity.history.HistoryActivity;
import com.sonyericsson.trackid.activity.utils.ActivityUtils;
import com.sonyericsson.trackid.components.RoundedButton;
import com.sonyericsson.trackid.google.GooglePlay;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.FontUtils;
import com.velnenor.trackidcommon.util.InstalledMusicProviders;

/**
 * Activity shown to the user if he hit add to Spotify playlist without being
 * connected to Spotify.
 */
public class ConnectToMusicProviderActivity extends Activity {
    //Result code for ActivityForResult when the spotify connect button is clicked
    public static final int CONNECT_SPOTIFY_BUTTON_CLICKED = 624;

    /**
     * Screen names for Google Analytics: the first is sent on every onStart, the second when back
     * is pressed.
     */
    private static String GOOGLE_ANALYTICS_SCREEN_NAME = "Connect to music provider";
    private static String GOOGLE_ANALYTICS_SCREEN_NAME_CANCEL = "Cancel connect to music provider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_music_provider);
        setTitle("");
        setBackgroundImage();
        ActivityUtils.setupActionBarLinkToHome(this);
        addStatusBarPaddingToTopView();
        setFontToRobotoLight();
        setupSpotifyConnectButton();
        setupMoreProvidersButton();
    }

    private void setFontToRobotoLight() {
        TextView titleTextView = (TextView) Find.view(this, R.id.connect_music_provider_title_view);
        FontUtils.setRobotoLight(this, titleTextView);
        TextView subTextView = (TextView) Find.view(this, R.id.connect_music_provider_subtext_view);
        FontUtils.setRobotoLight(this, subTextView);
    }

    private void setBackgroundImage() {
        // Decoding the background drawable can run out of memory; the OutOfMemoryError is caught
        // and a plain black background is used, so the screen still opens.
        View mainLayout = findViewById(R.id.playlist_created_root_view);
        try {
            mainLayout.setBackgroundResource(R.drawable.bg_connect_stream_provider);
        } catch (OutOfMemoryError e) {
            mainLayout.setBackgroundColor(Color.BLACK);
        }
    }

    private void addStatusBarPaddingToTopView() {
        View topView = (View) Find.view(this, R.id.playlist_created_root_view);
        SystemBarsUtil.addViewTopPadding(topView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsTracker.getInstance().trackScreenView(GOOGLE_ANALYTICS_SCREEN_NAME);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes without setting CONNECT_SPOTIFY_BUTTON_CLICKED, so the
        // caller sees a cancel; the cancel screen name is tracked after that.
        super.onBackPressed();
        GoogleAnalyticsTracker.getInstance().trackScreenView(GOOGLE_ANALYTICS_SCREEN_NAME_CANCEL);
    }

    private void setupSpotifyConnectButton() {
        RoundedButton connectToSpotifyButton =
                (RoundedButton) Find.view(this, R.id.connect_to_spotify_button);
        // A layout without the Spotify button gets no listener instead of failing.
        if (connectToSpotifyButton != null) {
            connectToSpotifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context appContext = TrackIdApplication.getAppContext();
                    // Only with Spotify installed does the screen close with the connect code,
                    // which makes the caller add the track; otherwise the user is sent to the Play
                    // listing for the Spotify package and this screen stays open.
                    if (InstalledMusicProviders.isSpotifyInstalled(appContext)) {
                        setResult(CONNECT_SPOTIFY_BUTTON_CLICKED);
                        finish();
                    } else {
                        GooglePlay.launch(appContext, "com.spotify.music");
                    }
                }
            });
        }
    }

    private void setupMoreProvidersButton() {
        final View moreProvidersButton = (View) Find.view(this, R.id.connect_more_providers_layout);
        CountryFeatureManager manager = CountryFeatureManager.getInstance();
        if (manager.isDeezerAvailable()) {
            final View deezerButton = findViewById(R.id.connect_to_deezer_button);
            // One-shot reveal: the first tap shows the Deezer button, hides the label by making
            // its text transparent and the icon by swapping in a transparent pixel, then removes
            // its own listener so later taps do nothing.
            moreProvidersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deezerButton.setVisibility(View.VISIBLE);
                    TextView text = (TextView) Find.view(v, R.id.connect_more_providers_text);
                    text.setTextColor(Color.TRANSPARENT);
                    ImageView moreProvidersImage =
                            (ImageView) Find.view(v, R.id.connect_more_providers_image);
                    moreProvidersImage.setImageResource(R.drawable.transparent_pixel);
                    v.setOnClickListener(null);
                }
            });
        } else {
            // INVISIBLE rather than GONE hides the control where Deezer isn't offered but keeps
            // its space in the layout.
            moreProvidersButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            final int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                HistoryActivity.onGoToHomeActivitySelected(this);
            }
        }
        // Every menu item is reported as handled, including items other than home.
        return true;
    }
}
