/*
 * Shows a bar that slides into view while the music stream player is playing this view's preview,
 * and slides away otherwise, with a button that opens the current track in Spotify. The
 * constructor inflates the layout into the view and wires the button. activate() then supplies the
 * preview href and Spotify id that the button and the playback check read. While the view is
 * attached to a window it listens on the shared MusicStreamPlayer instance, and every status
 * change or error re-runs the visibility check.
 */
package com.sonyericsson.trackid.musicstream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.spotify.PlayInSpotify;
import com.sonyericsson.trackid.spotify.SpotifyUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.Log;

public class MusicProviderView extends LinearLayout {

    public static final String TAG = MusicProviderView.class.getSimpleName();
    /**
     * The listener registered with the player while the view is attached. It is null when
     * detached, which also marks that no registration is active.
     */
    private MusicStreamPlayer.Listener mListener;
    private String mMusicPreviewHref;
    private String mSpotifyId;

    public MusicProviderView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Activates the view. It needs to be activated for actions to work. All
     * links are supposed to be supplied in this method.
     *
     * @param previewHref Uri for the music stream.
     * @param spotifyId Spotify id of the track.
     */
    public void activate(String previewHref, String spotifyId) {
        // Until this is called both values are null, so a button click falls back to the not-found
        // toast.
        mMusicPreviewHref = previewHref;
        mSpotifyId = spotifyId;
    }

    /**
     * Slides up the view with animation while setting visibility.
     */
    public void slideUp() {
        // Only a GONE view is shown and animated. An INVISIBLE or already VISIBLE view is left as
        // it is, so repeated status changes do not restart the animation.
        if (getVisibility() == View.GONE) {
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            setVisibility(View.VISIBLE);
            startAnimation(slideUp);
        }
    }

    /**
     * Slides down the view with animation while setting visibility.
     */
    public void slideDown() {
        if (getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            startAnimation(slideDown);
            // Visibility becomes GONE right after the slide-down animation is started, not when it
            // ends.
            setVisibility(View.GONE);
        }
    }

    protected void trackMusicProviderLinkPressed(String providerName) {
        //General Google Analytics
        GoogleAnalyticsTracker.getInstance().trackEvent(
                "CLICK THROUGH", providerName, null);

        // Reports both a click-through event and a screen view named after the provider, e.g.
        // "SPOTIFY".
        GoogleAnalyticsTracker.getInstance().trackScreenView(providerName);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated with this view as parent and attached to it, so the button below
        // is a child of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.music_provider_view, this);
        setupOpenInButton(context);
    }

    private void setupOpenInButton(final Context context) {
        // No parent exists yet during construction, so getRootView() returns this view and the
        // lookup runs over the layout just inflated.
        Button openInProviderButton = (Button) Find.view(getRootView(), R.id.music_provider_open_button);

        // hide the button if Spotify isn't available
        if (!CountryFeatureManager.getInstance().isSpotifyAvailable()) {
            openInProviderButton.setVisibility(View.GONE);
        } else {
            openInProviderButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "Open connect to provider activity");
                            // The id is read at click time, so a later activate() call takes
                            // effect without re-wiring the button.
                            if (mSpotifyId != null) {
                                trackMusicProviderLinkPressed("SPOTIFY");
                                // The launch uses the application context. PlayInSpotify adds
                                // FLAG_ACTIVITY_NEW_TASK, which that context needs, and opens
                                // Google Play when no activity handles the Spotify intent.
                                PlayInSpotify.launch(
                                        TrackIdApplication.getAppContext(),
                                        mSpotifyId);
                            } else {
                                String errorMessage = context.getResources().getString(
                                        R.string.can_not_find_song_in_music_app,
                                        SpotifyUtils.SPOTIFY_BRAND_NAME);
                                ViewUtils.showShortToast(context, errorMessage);
                            }
                        }
                    });
        }
    }

    private void setMusicStreamPlayerListener() {
        // The null check stops a second registration if the view is attached again before being
        // detached.
        if (mListener == null) {
            MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
            mListener = new MusicStreamPlayer.Listener() {
                @Override
                public void onStatusChanged(String previewHref) {
                    // Both events re-check the play state rather than using the href they carry.
                    MusicProviderView.this.onStatusChanged();
                }

                @Override
                public void onError(String previewHref) {
                    MusicProviderView.this.onStatusChanged();
                }
            };
            musicStreamPlayer.addListener(mListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setMusicStreamPlayerListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        // Removing and clearing the listener lets the next attach register a fresh one and stops
        // the player from calling back into a detached view.
        musicStreamPlayer.removeListener(mListener);
        mListener = null;
        super.onDetachedFromWindow();
    }

    private void onStatusChanged() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        // The check compares against the href given to activate(). The bar is shown while that
        // preview plays and hidden for any other stream, for a pause or for an error.
        if (musicStreamPlayer.isPlaying(mMusicPreviewHref)) {
            slideUp();
        } else {
            slideDown();
        }
        invalidate();
    }

}
