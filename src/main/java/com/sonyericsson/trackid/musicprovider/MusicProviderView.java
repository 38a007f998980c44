/*
 * Bottom bar that offers to open the current track in a music app. activate(track) stores the
 * track, picks the icon and sets up the "Open in" button from
 * MusicProvider.getPreviewProvider(track). slideUp and slideDown animate it between GONE and
 * VISIBLE. activate must run before the button is tapped, because the click handler reads the
 * stored track.
 */
package com.sonyericsson.trackid.musicprovider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicprovider.deezer.PlayInDeezer;
import com.sonyericsson.trackid.musicprovider.spotify.PlayInSpotify;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

public class MusicProviderView extends LinearLayout {

    public static final String TAG = MusicProviderView.class.getSimpleName();
    /**
     * Null until activate is called.
     */
    private Track mTrack;


    /**
     * Inflates its child layout immediately, so the children can be found before activate.
     */
    public MusicProviderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void activate(Track track) {
        mTrack = track;

        // Any provider other than "spotify", including null, counts as Deezer. For example, a
        // track with no preview hrefs and no connected provider gets the Deezer icon.
        if (providerIsDeezer()) {
            ImageView imageView = Find.view(this, R.id.music_provider_app_icon);
            imageView.setImageDrawable(Res.drawable(R.drawable.music_provider_deezer_icon));
        }

        setupOpenInButton();
    }

    /**
     * Runs only from GONE, not INVISIBLE. Visibility is set before the animation starts so the
     * view is drawn while it slides in.
     */
    public void slideUp() {
        if (getVisibility() == View.GONE) {
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            setVisibility(View.VISIBLE);
            startAnimation(slideUp);
        }
    }

    /**
     * Starts the animation before setting GONE, so the slide is shown before the view disappears.
     */
    public void slideDown() {
        if (getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            startAnimation(slideDown);
            setVisibility(View.GONE);
        }
    }

    /**
     * Sends an event and a screen view with the same destination name, sampled at 100 percent.
     * Only the Spotify branch calls it.
     */
    protected void trackMusicProviderLinkPressed(final String destination) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.trackEvent("TRACK ACTIONS", "OPEN IN MUSIC PROVIDER", destination,
                SamplingProbabilities.SAMPLE_100_PERCENT);
        tracker.trackScreenView(destination);
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.music_provider_view, this);
    }

    private void setupOpenInButton() {
        // Searches from the root view, so the button can sit anywhere in the window's hierarchy.
        Button openInProviderButton = Find.view(getRootView(), R.id.music_provider_open_button);
        CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
        // The button appears only when the resolved provider is also enabled in country features.
        if ((providerIsSpotify() && featureManager.isSpotifyAvailable())
                || (providerIsDeezer() && featureManager.isDeezerAvailable())) {
            openInProviderButton.setVisibility(View.VISIBLE);
            openInProviderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("'Open in' button clicked");
                    // The provider is resolved again at click time from the current connection
                    // state, so it can differ from the one chosen at setup.
                    if (providerIsSpotify()) {
                        trackMusicProviderLinkPressed("SPOTIFY");
                        String spotifyId = mTrack.getSpotifyId();
                        // Without a Spotify id, a toast names Spotify instead of launching the
                        // app.
                        if (spotifyId != null) {
                            PlayInSpotify.launch(spotifyId);
                        } else {
                            String errMsg = getResources().getString(
                                    R.string.can_not_find_song_in_music_app,
                                    "Spotify");
                            ViewUtils.showShortToast(getContext(), errMsg);
                        }
                    } else {
                        // The Deezer id is passed on without a null check or analytics event.
                        PlayInDeezer.launch(mTrack.getDeezerId());
                    }
                }
            });
        } else {
            openInProviderButton.setVisibility(View.GONE);
        }
    }

    private boolean providerIsSpotify() {
        String musicProvider = MusicProvider.getPreviewProvider(mTrack);
        return musicProvider != null && musicProvider.equals("spotify");
    }

    /**
     * Defined as the opposite of Spotify, so a null provider is treated as Deezer.
     */
    private boolean providerIsDeezer() {
        return !providerIsSpotify();
    }
}
