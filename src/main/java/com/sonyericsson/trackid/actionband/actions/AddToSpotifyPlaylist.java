/*
 * Adds the track to a Spotify playlist. executeImpl checks that the track has a Spotify id and
 * that the device is online, then swaps the button's icon for a progress bar. A user who is
 * already connected goes straight to SpotifyUtils.addToPlaylist. Otherwise
 * ConnectToMusicProviderActivity is launched through ActivityForResultProxy, and the add runs only
 * if that activity returns CONNECT_SPOTIFY_BUTTON_CLICKED. The progress bar is hidden again from
 * the add's onFinish callback, or when the activity returns any other result.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.activity.ConnectToMusicProviderActivity;
import com.sonyericsson.trackid.spotify.ActivityForResultProxy;
import com.sonyericsson.trackid.spotify.SpotifyUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Adds a specific track to a specific Spotify playlist.
 */
public class AddToSpotifyPlaylist extends AddToPlaylistBase {

    private static final String TAG = AddToSpotifyPlaylist.class.getSimpleName();

    /**
     * Creates the AddToSpotify action.
     *
     * @param ctx The app context.
     * @param track The track to manipulate.
     */
    public AddToSpotifyPlaylist(Context ctx, Track track) {
        super(ctx, track);
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the track carries a Spotify id, so the id that executeImpl passes on
        // is non-null.
        return mTrack.getSpotifyId() != null;
    }

    @Override
    public String getDisabledToastMessage() {
        return mContext.getResources().getString(
                R.string.can_not_find_song_in_music_app, SpotifyUtils.SPOTIFY_BRAND_NAME);
    }

    @Override
    public void executeImpl() {
        if (isEnabled()) {
            if (isOnline()) {
                // Shown before branching, so both the direct add and the connect flow show
                // progress; each branch later hides it again.
                showProgressBar();
                if (!SpotifyUtils.isUserConnectedToSpotify()) {
                    launchConnectActivity(mTrack.getSpotifyId());
                } else {
                    addTrackToSpotifyPlaylist(mTrack.getSpotifyId());
                }
            } else {
                Context ctx = TrackIdApplication.getAppContext();
                Toast.makeText(ctx, ctx.getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Context ctx = TrackIdApplication.getAppContext();
            Toast.makeText(ctx, ctx.getResources().getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void executeLongClickImpl() {
        // A long press only shows the action's title as a short toast and never adds the track.
        ViewUtils.showShortToast(mContext, R.string.actionband_option_title_add_playlist);
    }

    @Override
    public void trackAnalytics() {
        GoogleAnalyticsTracker.getInstance()
                .trackEvent("TRACK ACTIONS",
                        "ADD TO PLAYLIST",
                        "SPOTIFY",
                        SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    private void addTrackToSpotifyPlaylist(String trackId) {
        SpotifyUtils spotifyUtils = new SpotifyUtils();
        spotifyUtils.addToPlaylist(trackId, new SpotifyUtils.Listener() {
            @Override
            public void onFinish() {
                hideProgressBar();
            }
        });
    }

    private void showProgressBar() {
        // Both views are found inside mInflatedView; the icon is hidden and the progress bar takes
        // its place, and hideProgressBar reverses exactly these two changes.
        ImageView icon = (ImageView) Find.view(mInflatedView, R.id.action_button_icon);
        ProgressBar progressBar = (ProgressBar) Find.view(mInflatedView, R.id.action_progress_bar);
        ViewUtils.setGone(icon);
        ViewUtils.setVisible(progressBar);
    }

    private void hideProgressBar() {
        ProgressBar progressBar = (ProgressBar) Find.view(mInflatedView, R.id.action_progress_bar);
        ImageView icon = (ImageView) Find.view(mInflatedView, R.id.action_button_icon);
        ViewUtils.setGone(progressBar);
        ViewUtils.setVisible(icon);
    }

    private void launchConnectActivity(final String spotifyTrackId) {
        Log.d(TAG, "launchConnectActivity");
        Intent intent = new Intent(TrackIdApplication.getAppContext(),
                ConnectToMusicProviderActivity.class);
        // Any result other than CONNECT_SPOTIFY_BUTTON_CLICKED, such as leaving with back, only
        // restores the icon and adds nothing.
        ActivityForResultProxy.startActivityForResult(intent, new ActivityForResultProxy.Listener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == ConnectToMusicProviderActivity.CONNECT_SPOTIFY_BUTTON_CLICKED) {
                    addTrackToSpotifyPlaylist(spotifyTrackId);
                } else {
                    hideProgressBar();
                }
            }
        });
    }

    /**
     * Asks the shared NetworkMonitor for the connectivity state on each call rather than caching
     * it.
     */
    private boolean isOnline() {
        return NetworkMonitor.getInstance(mContext).isOnline();
    }
}
