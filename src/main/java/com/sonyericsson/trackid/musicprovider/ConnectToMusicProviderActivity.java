/*
 * Shows a screen of "Connect to" buttons for Spotify and Deezer and returns the user's choice as
 * an activity result code, which MusicProvider.connectToMusicProvider reads to start the matching
 * login. onCreate inflates the layout, styles the header, shows the button for the country's
 * default provider, then attaches click handlers. The "..." control appears only when both
 * providers are available in country features, and it reveals both buttons. Choosing Spotify when
 * the app is missing opens its store listing and leaves this screen open instead of returning a
 * result.
 */
package com.sonyericsson.trackid.musicprovider;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.components.RoundedButton;
import com.sonyericsson.trackid.google.GooglePlay;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.InstalledMusicProviders;

/**
 * The Class ConnectToMusicProviderActivity, with a "Connect to" button for the default music
 * provider. If only one music provider is available in country features, this is the only music
 * provider option that will be shown to the user. Otherwise, the user can click on "..." down
 * below to show the buttons of all providers.<br>
 */
public class ConnectToMusicProviderActivity extends BaseActivity {

    /** Activity result code when connect Spotify button was clicked. */
    public static final int CONNECT_SPOTIFY_BUTTON_CLICKED = 624;
    /** Activity result code when connect Deezer button was clicked. */
    public static final int CONNECT_DEEZER_BUTTON_CLICKED = 625;
    /**
     * Screen name reported when the user leaves with Back without picking a provider.
     */
    private static final String GOOGLE_ANALYTICS_SCREEN_NAME_CANCEL =
            "Cancel connect to music provider";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect_to_music_provider);
        setGoogleAnalyticsScreenName("Connect to music provider");
        setConnectTitle("Spotify");
        setFontToRobotoLight();
        makeDefaultMusicProviderButtonVisible();
        setupSpotifyConnectButton();
        setupDeezerConnectButton();
        setupMoreProvidersButton();
    }

    /**
     * An empty default or "spotify" shows the Spotify button. "deezer" moves Spotify after Deezer
     * and shows Deezer. Any other value, including a different letter case, makes no button
     * visible here.
     */
    private void makeDefaultMusicProviderButtonVisible() {
        CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
        String defaultMusicProvider = featureManager.getDefaultMusicPreviewProvider();
        RoundedButton spotifyButton = Find.view(this, R.id.connect_to_spotify_button);
        if (TextUtils.isEmpty(defaultMusicProvider)) {
            spotifyButton.setVisibility(View.VISIBLE);
        } else if (defaultMusicProvider.equals("spotify")) {
            spotifyButton.setVisibility(View.VISIBLE);
        }
        else if (defaultMusicProvider.equals("deezer")) {
            RoundedButton deezerButton = Find.view(this, R.id.connect_to_deezer_button);
            swapDeezerAndSpotifyButtons(deezerButton, spotifyButton);
            deezerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts Spotify directly after Deezer. For children [spotify, deezer, more], removing Spotify
     * gives [deezer, more], Deezer's index is 0, and Spotify is inserted at 1, giving [deezer,
     * spotify, more]. The index must be read after the removal, because a removed child that came
     * before Deezer would shift it by one.
     */
    private void swapDeezerAndSpotifyButtons(RoundedButton deezerButton,
            RoundedButton spotifyButton) {
        ViewGroup rootView = Find.view(this, R.id.connect_to_music_provider_button_root_view);
        rootView.removeView(spotifyButton);
        int index = rootView.indexOfChild(deezerButton);
        rootView.addView(spotifyButton, index + 1);
    }

    private void setConnectTitle(String musicService) {
        TextView header = Find.view(this, R.id.connect_music_provider_title_view);
        // The name is passed as a format argument to the connect_title string resource.
        String connectTitle = Res.string(R.string.connect_title, musicService);
        header.setText(connectTitle);
    }

    private void setFontToRobotoLight() {
        TextView header = Find.view(this, R.id.connect_music_provider_title_view);
        Font.setRobotoLightOn(header);
        TextView subtitle = Find.view(this, R.id.connect_music_provider_subtext_view);
        Font.setRobotoLightOn(subtitle);
    }

    @Override
    public void onBackPressed() {
        // The cancel screen view is tracked after the default handling, which finishes the
        // activity.
        super.onBackPressed();

        GoogleAnalyticsTracker.getInstance().trackScreenView(
                GOOGLE_ANALYTICS_SCREEN_NAME_CANCEL);
    }

    /**
     * The null check lets a layout without this button skip the handler.
     */
    private void setupSpotifyConnectButton() {
        RoundedButton okButton = Find.view(this, R.id.connect_to_spotify_button);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing with code 624 only makes sense once the app is installed.
                    // Otherwise the user is sent to the store for "com.spotify.music" and can
                    // return and tap again.
                    if (InstalledMusicProviders.isSpotifyInstalled()) {
                        setResult(CONNECT_SPOTIFY_BUTTON_CLICKED);
                        finish();
                    } else {
                        GooglePlay.launch("com.spotify.music");
                    }
                }
            });
        }
    }

    private void setupDeezerConnectButton() {
        RoundedButton okButton = Find.view(this, R.id.connect_to_deezer_button);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike Spotify, no install check is made before returning 625.
                    setResult(CONNECT_DEEZER_BUTTON_CLICKED);
                    finish();
                }
            });
        }
    }

    /**
     * With both providers available, the first tap shows both buttons. It then hides the "..."
     * text and image by making them transparent, so the row keeps its space. Finally it clears its
     * own listener, so later taps do nothing. Otherwise the control is made INVISIBLE rather than
     * GONE, which also keeps its space.
     */
    private void setupMoreProvidersButton() {
        View moreProvidersButton = Find.view(this, R.id.connect_more_providers_layout);
        if (moreThanOneMusicStreamingServiceAvailable()) {
            moreProvidersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoundedButton deezerButton = (RoundedButton) findViewById(
                            R.id.connect_to_deezer_button);
                    deezerButton.setVisibility(View.VISIBLE);
                    RoundedButton spotifyButton = (RoundedButton) findViewById(
                            R.id.connect_to_spotify_button);
                    spotifyButton.setVisibility(View.VISIBLE);
                    TextView moreText = Find.view(v, R.id.connect_more_providers_text);
                    moreText.setTextColor(Color.TRANSPARENT);
                    ImageView moreImage = Find.view(v, R.id.connect_more_providers_image);
                    moreImage.setImageResource(R.drawable.transparent_pixel);
                    v.setOnClickListener(null);
                }
            });
        } else {
            moreProvidersButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With only two providers, "more than one" means both Deezer and Spotify are enabled for the
     * country.
     */
    private boolean moreThanOneMusicStreamingServiceAvailable() {
        CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
        return featureManager.isDeezerAvailable() && featureManager.isSpotifyAvailable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                MainActivity.onGoToHomeActivitySelected(this);
            }
        }
        // Every item, including a null item, is reported as handled, so no item reaches the
        // default menu handling.
        return true;
    }
}
