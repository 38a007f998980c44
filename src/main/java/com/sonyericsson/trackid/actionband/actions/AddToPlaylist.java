/*
 * Adds the track to a playlist in whichever music provider the user is connected to, and opens the
 * connect screen first when neither is. Spotify is checked before Deezer in isEnabled,
 * getDisabledToastMessage and executeImpl alike, so the three agree on which provider is meant.
 * executeImpl swaps the button icon for a progress bar, and the provider or connect-screen
 * callbacks swap it back through hideProgressBar. Both methods work on the view that GridAdapter
 * stored in inflatedView.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.musicprovider.ConnectToMusicProviderActivity;
import com.sonyericsson.trackid.musicprovider.deezer.DeezerUtils;
import com.sonyericsson.trackid.musicprovider.spotify.SpotifyUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Action controller for AddToPlaylist operation, when executed this Action adds the track to a playlist
 * in the connected music provider, or lets the user connect to one first.
 */

public class AddToPlaylist extends IconActionBase {

    public AddToPlaylist(Context context, Track track) {
        super(context, track);
    }

    @Override
    public boolean isEnabled() {
        // Only the connected provider's id counts; with no provider connected, either id is
        // enough. Example: Spotify is connected and the track has only a Deezer id, so the result
        // is false.
        String spotifyTrackId = null;
        String deezerTrackId = null;
        boolean isSpotifyConnected = SpotifyUtils.isUserConnected();
        boolean isDeezerConnected = DeezerUtils.getInstance().isUserConnected();

        if (isSpotifyConnected) {
            spotifyTrackId = track.getSpotifyId();
        } else if (isDeezerConnected) {
            deezerTrackId = track.getDeezerId();
        } else {
            spotifyTrackId = track.getSpotifyId();
            deezerTrackId = track.getDeezerId();
        }

        return !TextUtils.isEmpty(spotifyTrackId) || !TextUtils.isEmpty(deezerTrackId);
    }

    @Override
    public String getDisabledToastMessage() {
        // Picks the provider in the same order as isEnabled; with none connected the message names
        // Spotify.
        String providerName;
        boolean isSpotifyConnected = SpotifyUtils.isUserConnected();
        boolean isDeezerConnected = DeezerUtils.getInstance().isUserConnected();

        if (isSpotifyConnected) {
            providerName = "Spotify";
        } else if (isDeezerConnected) {
            providerName = "Deezer";
        } else {
            providerName = "Spotify";
        }
        // The provider name fills the placeholder in the string resource.
        return context.getResources().getString(R.string.can_not_find_song_in_music_app, providerName);
    }

    @Override
    public void executeImpl() {
        // When offline, nothing is started and only a no-network toast is shown, so the icon is
        // never swapped for the progress bar.
        if (isOnline()) {
            // Shown before choosing a provider; the listeners passed below hide it again when the
            // provider or the connect screen reports back.
            showProgressBar();

            boolean isSpotifyConnected = SpotifyUtils.isUserConnected();
            boolean isDeezerConnected = DeezerUtils.getInstance().isUserConnected();

            // Here Spotify takes precedence when both providers are connected, as isEnabled
            // checks Spotify first.
            if (!isSpotifyConnected && !isDeezerConnected) {
                launchConnectActivity();
            } else if (isSpotifyConnected) {
                addTrackToSpotifyPlaylist();
            } else {
                addTrackToDeezerPlaylist();
            }
        } else {
            // The toast uses the application context rather than the action's context.
            Context appContext = AppContext.get();
            Toast.makeText(appContext, appContext.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void trackAnalytics() {
        GoogleAnalyticsTracker.getInstance().trackEvent(
                "TRACK ACTIONS",
                "ADD TO PLAYLIST",
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    private void addTrackToSpotifyPlaylist() {
        // The Spotify id is read from the track here, the same id isEnabled checks when Spotify is
        // connected.
        SpotifyUtils spotifyUtils = new SpotifyUtils();
        SpotifyUtils.Listener listener = new SpotifyUtils.Listener() {
            @Override
            public void onFinish() {
                hideProgressBar();
            }
        };
        spotifyUtils.addToPlaylist(track.getSpotifyId(), listener);
    }

    private void addTrackToDeezerPlaylist() {
        // Deezer's addToPlaylist takes an Activity, so the call is made only when the context is
        // one.
        if (context instanceof Activity) {
            DeezerUtils.Listener listener = new DeezerUtils.Listener() {
                @Override
                public void onFinish(DeezerUtils.Listener.State state) {
                    hideProgressBar();
                }
            };
            DeezerUtils.getInstance().addToPlaylist(track.getDeezerId(), (Activity)context, listener);
        }
    }

    private void launchConnectActivity() {
        Log.d("launchConnectActivity");
        Intent intent = new Intent(TrackIdApplication.getAppContext(), ConnectToMusicProviderActivity.class);

        // The connect screen's result decides what happens next: the matching provider's add runs
        // once the user picks one, and any other result only restores the icon.
        ActivityForResultProxy.startActivityForResult(intent, new ActivityForResultProxy.Listener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // 624: connected to Spotify, 625: connected to Deezer
                if (resultCode == ConnectToMusicProviderActivity.CONNECT_SPOTIFY_BUTTON_CLICKED) {
                    addTrackToSpotifyPlaylist();
                } else if (resultCode == ConnectToMusicProviderActivity.CONNECT_DEEZER_BUTTON_CLICKED) {
                    addTrackToDeezerPlaylist();
                } else {
                    // If user pressed back, or some unexpected error occured on the
                    // connect activity. Just hide the progress bar.
                    hideProgressBar();
                }
            }
        });
    }

    @Override
    public Drawable icon(boolean isOverflow) {
        // With isOverflow true the dark icon is returned; GridAdapter asks for the band's icon
        // with false and gets the white one.
        return isOverflow ? ContextCompat.getDrawable(context, R.drawable.ic_add_dark_30dp)
                : ContextCompat.getDrawable(context, R.drawable.ic_add_white_30dp);
    }

    @Override
    protected void executeLongClickImpl() {
        // A long click only shows the action's title as a short toast, the same string label()
        // returns.
        ViewUtils.showShortToast(context, R.string.actionband_option_title_add_playlist);
    }

    @Override
    public String label() {
        return context.getResources().getString(R.string.actionband_option_title_add_playlist);
    }

    protected void hideProgressBar() {
        // Reverses showProgressBar; both look the views up inside inflatedView, so they act on the
        // cell GridAdapter built for this action.
        ProgressBar progress = (ProgressBar)Find.view(inflatedView, R.id.action_progress_bar);
        ImageView image = (ImageView)Find.view(inflatedView, R.id.action_button_icon);
        ViewUtils.setGone(progress);
        ViewUtils.setVisible(image);
    }

    protected void showProgressBar() {
        ImageView image = (ImageView)Find.view(inflatedView, R.id.action_button_icon);
        ProgressBar progress = (ProgressBar)Find.view(inflatedView, R.id.action_progress_bar);
        ViewUtils.setGone(image);
        ViewUtils.setVisible(progress);
    }

    /**
     * Return true if we are online, otherwise false
     *
     * @return true if online, otherwise false
     */
    protected boolean isOnline() {
        return NetworkMonitor.getInstance().isOnline();
    }
}
