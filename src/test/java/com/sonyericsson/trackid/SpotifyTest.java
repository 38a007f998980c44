package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.musicprovider.MusicProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Spotify from the drawer and the flux actions: connect, add to playlist, follow, disconnect.
 */
public class SpotifyTest extends MusicProviders {

    @Test
    public void connectAddTwiceFollowUnfollowAndDisconnect() throws Exception {
        PackageInfo spotifyApp = new PackageInfo();
        spotifyApp.packageName = "com.spotify.music";
        shadowOf(mApp.getPackageManager()).installPackage(spotifyApp);
        Activity connect = drawerConnect();
        connect.findViewById(R.id.connect_to_spotify_button).performClick();
        answer(connect);
        // The host's part: the sign-in page redirects, the WebView hands the redirect to the client.
        Activity login = proxied();
        WebView web = login.findViewById(R.id.spotify_login_web_view);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        answer(login);
        assertEquals("Connected to Spotify", ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnect Spotify", drawerItem());

        JSONObject add = new JSONObject("{type:'add-to-spotify',parameters:{uri:'spotify:track:6rqhFgbbKwnb9MLmUQDhG6'}}");
        runAndWaitForToast(add, "Added to playlist");
        runAndWaitForToast(add, "Already in the playlist");

        JSONObject follow = new JSONObject("{type:'follow-playlist',parameters:{provider:'Spotify',"
                + "uri:'spotify:user:editors:playlist:freshfinds'}}");
        JsonArray followers = mSpotify.playlist("freshfinds").getAsJsonArray("followers");
        followers.add("listener");
        List<Integer> states = new ArrayList<>();
        ActionsObserver.addListener((state, id) -> states.add(state));
        ActionsObserver.checkState("item", follow);
        StandIn.waitFor("follow state", () -> states.contains(ActionsObserver.STATE_ACTIVE));
        runAndWaitForToast(follow, "You no longer follow this playlist");
        assertFalse(followers.contains(new JsonPrimitive("listener")));
        runAndWaitForToast(follow, "You now follow this playlist on Spotify");
        assertTrue(followers.contains(new JsonPrimitive("listener")));

        navigation().performIdentifierAction(R.id.nav_connect_music_service, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor("disconnected", () -> !MusicProvider.isUserConnectedToMusicService());
        assertEquals("Connect music service", drawerItem());
    }
}
