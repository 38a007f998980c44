/*
 * Adds a Spotify track, named by the action's parameters.uri, to a playlist, and is offered only
 * when Spotify is installed. execute reports state 1, then on a worker thread reads the URI into a
 * field. If the user is connected the track is added right away; if not, the connect activity runs
 * first and the track is added only after it succeeds. The add's onFinish callback, a JSON error
 * and a connect result other than the connected code all report state 0 for the same identifier.
 */
package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.musicprovider.ConnectToMusicProviderActivity;
import com.sonyericsson.trackid.musicprovider.spotify.SpotifyUtils;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.InstalledMusicProviders;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class AddToSpotifyPlaylist implements NativeActions.NativeAction {

    /**
     * Written on the worker thread in execute and read later by addTrackToSpotifyPlaylist,
     * possibly from the connect-activity callback; an instance keeps only the most recent URI.
     */
    private String mSpotifyTrackIdentifier;

    @Override
    public boolean canExecute() {
        return InstalledMusicProviders.isSpotifyInstalled();
    }

    @Override
    public void notifyState(String identifier, JSONObject action) {
        // No per-track state is tracked here, so state 0 is reported whatever the action is.
        ActionsObserver.notifyState(0, identifier);
    }

    @Override
    public void execute(final Context context, View view, JSONObject root, final JSONObject action) {
        // A null root skips everything, so not even state 1 is reported.
        if (root != null) {
            final String identifier = ActionsIdentifier.get(root, action);
            ActionsObserver.notifyState(1, identifier);

            // The identifier is computed first so state 1 is reported synchronously; the JSON read
            // and the connection check then run off the calling thread.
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
                        Log.d("Failed to add to playlist", e);
                        ActionsObserver.notifyState(0, identifier);
                    }
                }
            }).start();
        }
    }

    private void launchConnectActivity(final String identifier) {
        Log.d("launchConnectActivity");

        // The application context is used, so no activity reference is needed on this thread.
        Intent intent = new Intent(TrackIdApplication.getAppContext(), ConnectToMusicProviderActivity.class);
        ActivityForResultProxy.startActivityForResult(intent, new ActivityForResultProxy.Listener() {
            @Override
            public void onResult(int resultCode, Intent intent) {
                // 624 is returned when the user connected to Spotify
                if (resultCode == 624) {
                    addTrackToSpotifyPlaylist(identifier);
                } else {
                    ActionsObserver.notifyState(0, identifier);
                }
            }
        });
    }

    private void addTrackToSpotifyPlaylist(final String identifier) {
        // Relies on mSpotifyTrackIdentifier having been set by execute; the listener's onFinish
        // ends the action by reporting state 0.
        new SpotifyUtils().addToPlaylist(mSpotifyTrackIdentifier, new SpotifyUtils.Listener() {

            @Override
            public void onFinish() {
                ActionsObserver.notifyState(0, identifier);
            }
        });
    }
}
