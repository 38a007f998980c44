/*
 * Offers the track's Spotify entry as an icon action. It is enabled only when the track has a
 * Spotify id, and a click passes that id to PlayInSpotify. The logo is dark inside the overflow
 * popup and white otherwise. Each use is recorded as a PLAY event labelled SPOTIFY and as a
 * SPOTIFY screen view.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicprovider.spotify.PlayInSpotify;
import com.sonyericsson.trackid.util.DoubleClickPreventer;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;

/**
 * Action for opening Spotify.
 */
public class OpenInSpotify extends IconActionBase {

    /**
     * @param context the context.
     * @param track   the track
     */
    public OpenInSpotify(Context context, Track track) {
        super(context, track);
    }

    @Override
    public boolean isEnabled() {
        // A null id is the only disabling case; an empty string would leave the action enabled.
        return track.getSpotifyId() != null;
    }

    @Override
    public Drawable icon(boolean overflow) {
        Drawable icon;
        // True comes from Overflow when it builds its popup menu items, which show the dark logo.
        if (overflow) {
            icon = ContextCompat.getDrawable(context, R.drawable.spotify_logo_dark_30dp);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.spotify_logo_white_30dp);
        }
        return icon;
    }

    @Override
    public String label() {
        return context.getResources().getString(R.string.actionband_option_title_spotify);
    }

    @Override
    public void executeImpl() {
        launchSpotify();
        // The double-click guard is set after PlayInSpotify.launch has been called, the same order
        // as the Deezer action.
        DoubleClickPreventer.preventActivitySwitchButtonsUntilResume();
    }

    @Override
    protected void executeLongClickImpl() {
        ViewUtils.showShortToast(context, R.string.actionband_option_title_spotify);
    }

    @Override
    public String getDisabledToastMessage() {
        // The same format string as the Deezer action, with "Spotify" filled in as the app name.
        return context.getResources().getString(R.string.can_not_find_song_in_music_app, "Spotify");
    }

    @Override
    protected void trackAnalytics() {
        GoogleAnalyticsTracker.getInstance().trackEvent("TRACK ACTIONS",
                "PLAY",
                "SPOTIFY",
                SamplingProbabilities.SAMPLE_100_PERCENT);

        GoogleAnalyticsTracker.getInstance().trackScreenView("SPOTIFY");
    }

    /**
     * Method for opening Spotify.
     */
    private void launchSpotify() {
        PlayInSpotify.launch(track.getSpotifyId());
    }
}
