/*
 * Runs the add-to-Spotify native action, which canExecute allows only while Spotify is installed.
 * execute marks the action's identifier as loading, then on a new thread reads the track uri from
 * the action's parameters. If the user is already connected to Spotify the track is added at once.
 * Otherwise a connect activity is started through a result proxy, and the track is added only if
 * that activity reports the connect button was clicked. The identifier returns to idle when the
 * add finishes, the connect is declined or the parameters cannot be read.
 */
package com.sonyericsson.trackid.fluximpl.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.flux.actions.AbstractNativeAction;
import com.sonyericsson.trackid.flux.actions.ActionsIdentifier;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.musicprovider.ConnectToMusicProviderActivity;
import com.sonyericsson.trackid.musicprovider.spotify.SpotifyUtils;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.InstalledMusicProviders;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add to spotify playlist Flux native action.
 */
public class AddToSpotifyPlaylist extends AbstractNativeAction {
    /**
     * Action name for registration/subscription.
     */
    public static final String NAME = "add-to-spotify";
    /**
     * Instance state written on the background thread and read later by addTrackToSpotifyPlaylist,
     * possibly from the connect activity's result callback, so a second execute on the same
     * instance replaces it.
     */
    private String mSpotifyTrackIdentifier;

    @Override
    public boolean canExecute() {
        return InstalledMusicProviders.isSpotifyInstalled();
    }

    @Override
    public void execute(Context context, View view, JSONObject jsonObject, final JSONObject action) {
        // Returns before the loading notification, so a null payload leaves the action's state
        // untouched.
        if (jsonObject == null) {
            return;
        }
        final String identifier = ActionsIdentifier.get(jsonObject, action);
        ActionsObserver.notifyState(ActionsObserver.STATE_LOADING, identifier);

        // Parsing and the connection check run off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject parameters = action.getJSONObject("parameters");
                    mSpotifyTrackIdentifier = parameters.getString("uri");
                    if (SpotifyUtils.isUserConnected()) {
                        addTrackToSpotifyPlaylist(identifier);
                    } else {
                        launchConnectActivity(identifier);
                    }

                } catch (JSONException e) {
                    // Reached when "parameters" or its "uri" is missing, and resets the action to
                    // idle so it does not stay loading.
                    Log.d("Failed to add to playlist", e);
                    ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
                }
            }
        }).start();
    }

    private void launchConnectActivity(final String identifier) {
        Log.d("launchConnectActivity");
        Intent intent = new Intent(TrackIdApplication.getAppContext(),
                ConnectToMusicProviderActivity.class);
        ActivityForResultProxy.startActivityForResult(intent, new ActivityForResultProxy.Listener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // Any other result code, including a cancelled activity, just resets the action to
                // idle.
                if (resultCode == ConnectToMusicProviderActivity.CONNECT_SPOTIFY_BUTTON_CLICKED) {
                    addTrackToSpotifyPlaylist(identifier);
                } else {
                    ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
                }
            }
        });
    }

    private void addTrackToSpotifyPlaylist(final String identifier) {
        // The idle notification waits for the add to finish, so the action shows loading for its
        // whole duration.
        new SpotifyUtils().addToPlaylist(mSpotifyTrackIdentifier, new SpotifyUtils.Listener() {
            @Override
            public void onFinish() {
                ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
            }
        });
    }
}
