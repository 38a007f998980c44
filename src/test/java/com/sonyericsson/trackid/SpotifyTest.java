/*
 * Exercises the Spotify flows on the setup that MusicProviders shares: connecting through the
 * drawer, adding a track twice, renewing an expired token, following and unfollowing a playlist,
 * disconnecting, and adding while Deezer is also connected. Each step runs a flux action or a
 * screen action and waits for the toast or state it produces. Where an action changes the
 * playlist's followers, the test also checks the followers array that mSpotify holds for the
 * playlist.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.sonyericsson.trackid.actionband.actions.AddToPlaylist;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.musicprovider.MusicProvider;
import com.sonyericsson.trackid.musicprovider.deezer.DeezerUtils;
import com.sonyericsson.trackid.musicprovider.spotify.SpotifyUtils;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyToken;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyTokenSharedPreferenceUtils;
import com.velnenor.trackidcommon.models.Track;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Spotify from the drawer and the flux actions: connect, add to playlist, follow, disconnect.
 * The WebView does the host's part (HostWebView).
 */
@Config(shadows = HostWebView.class)
public class SpotifyTest extends MusicProviders {

    @Test
    public void connectAddTwiceFollowUnfollowAndDisconnect() throws Exception {
        // Later steps rely on the token and the drawer item that connecting leaves behind.
        connectSpotify();
        assertEquals("Connected to Spotify", ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnect Spotify", drawerItem());

        JSONObject add = new JSONObject("{type:'add-to-spotify',parameters:{uri:'spotify:track:6rqhFgbbKwnb9MLmUQDhG6'}}");
        runAndWaitForToast(add, "Added to playlist");
        // The same URI is added a second time, so the app must report it as already present.
        runAndWaitForToast(add, "Already in the playlist");
        // An expired token is renewed silently (the sign-in page redirects at once) before the add.
        SpotifyTokenSharedPreferenceUtils.writeToken(new SpotifyToken("expired", 3600, 0));
        runAndWaitForToast(new JSONObject("{type:'add-to-spotify',parameters:{uri:'spotify:track:3n3Ppam7vgaVa1iaRUc9Lp'}}"),
                "Added to playlist");
        assertFalse(SpotifyTokenSharedPreferenceUtils.readToken().isExpired());

        JSONObject follow = new JSONObject("{type:'follow-playlist',parameters:{provider:'Spotify',"
                + "uri:'spotify:user:editors:playlist:freshfinds'}}");
        JsonArray followers = mSpotify.playlist("freshfinds").getAsJsonArray("followers");
        // Adding the listener makes the playlist start out followed, so the first run of the
        // follow action unfollows it.
        followers.add("listener");
        List<Integer> states = new ArrayList<>();
        ActionsObserver.addListener((state, id) -> states.add(state));
        // checkState reports the follow state through the listener. Waiting for STATE_ACTIVE
        // ensures the app knows the playlist is followed before the action toggles it.
        ActionsObserver.checkState("item", follow);
        StandIn.waitFor("follow state", () -> states.contains(ActionsObserver.STATE_ACTIVE));
        runAndWaitForToast(follow, "You no longer follow this playlist");
        assertFalse(followers.contains(new JsonPrimitive("listener")));
        runAndWaitForToast(follow, "You now follow this playlist on Spotify");
        assertTrue(followers.contains(new JsonPrimitive("listener")));

        // While connected, the connect item opens a dialog whose positive button disconnects.
        navigation().performIdentifierAction(R.id.nav_connect_music_service, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor("disconnected", () -> !MusicProvider.isUserConnectedToMusicService());
        assertEquals("Connect music service", drawerItem());
    }

    @Test
    public void addToPlaylistWithDeezerAlsoConnectedAddsOnSpotify() throws Exception {
        connectSpotify();
        // The app caches the Spotify token in a static, so it is dropped even if the test fails.
        try {
            // Deezer is connected second, so both services are connected when the add runs. The
            // callback ignores the state it is given.
            DeezerUtils.getInstance().connectToDeezer(mMain, state -> { });
            StandIn.waitFor("Deezer", () -> "Connected to Deezer".equals(ShadowToast.getTextOfLatestToast()));

            // The track has a Spotify id only; Spotify takes precedence, as it does for enabling.
            Track track = new Gson().fromJson("{identifiers:[{provider:'spotify',id:'6rqhFgbbKwnb9MLmUQDhG6'}]}",
                    Track.class);
            // This add goes through AddToPlaylist with a Track instead of a flux action. The flux
            // add of the same URI that follows reports it already present, which shows the first
            // add reached Spotify.
            new AddToPlaylist(mMain, track).execute();
            StandIn.waitFor("added", () -> "Added to playlist".equals(ShadowToast.getTextOfLatestToast()));
            JSONObject add = new JSONObject("{type:'add-to-spotify',parameters:{uri:'spotify:track:6rqhFgbbKwnb9MLmUQDhG6'}}");
            runAndWaitForToast(add, "Already in the playlist");
        } finally {
            SpotifyUtils.disconnect();
        }
    }

    /**
     * Installing a package named com.spotify.music makes that app count as installed. The connect
     * screen and the login screen are each passed to answer, with a wait for the login screen to
     * finish between the two calls.
     */
    private void connectSpotify() throws Exception {
        PackageInfo spotifyApp = new PackageInfo();
        spotifyApp.packageName = "com.spotify.music";
        shadowOf(mApp.getPackageManager()).installPackage(spotifyApp);
        Activity connect = drawerConnect();
        connect.findViewById(R.id.connect_to_spotify_button).performClick();
        answer(connect);
        Activity login = proxied();
        StandIn.waitFor("signed in", login::isFinishing);
        answer(login);
    }
}
