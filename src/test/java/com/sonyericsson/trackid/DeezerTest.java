/*
 * Connects Deezer through the drawer and then adds a track to the app's playlist. The test waits
 * on the latest toast text as the sign that each step finished, and checks the drawer item's text
 * between the two steps.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sonyericsson.trackid.musicprovider.deezer.DeezerUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Deezer from the drawer: connect and add a track to the app's playlist.
 */
public class DeezerTest extends MusicProviders {

    @Test
    public void connectAndAddTrack() {
        Activity connect = drawerConnect();
        connect.findViewById(R.id.connect_more_providers_layout).performClick();
        connect.findViewById(R.id.connect_to_deezer_button).performClick();
        answer(connect);
        // The connect result shows up only as a toast, so the test polls the latest toast's text
        // rather than any view.
        StandIn.waitFor("connected", () -> "Connected to Deezer".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Disconnect Deezer", drawerItem());
        // The add is called directly on the shared DeezerUtils instance, with the home activity
        // and a null third argument, and the playlist toast is its only observable result.
        DeezerUtils.getInstance().addToPlaylist("3135556", mMain, null);
        StandIn.waitFor("added", () -> "Added to playlist".equals(ShadowToast.getTextOfLatestToast()));
    }
}
