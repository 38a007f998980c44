/*
 * Drives one track page through its card actions against a StandInServer: preview playback, adding
 * to history, the store list, share, lyrics, and the mini player's way back to the page. The
 * static block installs a process-wide https handler that sends the web search host to the
 * server's /web path and fails every other https host. sWeb holds the server base that the handler
 * and the expected links need. Store and browser activities are registered in the package manager
 * so that the intents the page starts resolve to an app.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import standin.server.StandInServer;

/**
 * The actions of a track page's cards against the server stand-in, whose web search stands in
 * for the one the lyrics action asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ActionsTest {

    private static final String MUSIC_TRACK = "application/com.velnenor.acr.music.track+json";
    /**
     * Volatile because the stream handler reads it on whichever thread opens the connection, and
     * it is set before any request.
     */
    private static volatile String sWeb;

    static {
        // The web search host leads to the stand-in; no other https host is reached from tests.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().equals("www.google.com")) {
                    throw new IOException("no network in tests: " + url);
                }
                // getFile keeps the path and query, so /search?q=x becomes sWeb +
                // "/web/search?q=x".
                return new URL(sWeb + "/web" + url.getFile()).openConnection();
            }
        });
    }

    @Test
    public void trackPageActionsPlayBookmarkDownloadShareAndFindLyrics() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.data());
        try {
            // Dropping "/discovery" from the server url leaves its base, which the expected links
            // below are built on.
            sWeb = server.url().replace("/discovery", "");
            StandIn.pointAppAt(server.url());
            StandIn.startAndAccept();
            ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            ComponentName store = new ComponentName("com.example.store", "Buy");
            apps.addActivityIfNotPresent(store);
            apps.addIntentFilterForActivity(store, filter("com.example.store.BUY_TRACK", null));
            ComponentName browser = new ComponentName("com.example.browser", "Browse");
            apps.addActivityIfNotPresent(browser);
            apps.addIntentFilterForActivity(browser, filter(Intent.ACTION_VIEW, "http"));
            apps.addIntentFilterForActivity(browser, filter(Intent.ACTION_VIEW, "https"));
            // With checkActivities on, starting an intent no activity handles throws, so each
            // action below must resolve to the store or browser registered above.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

            Activity page = Pages.viewLink(MUSIC_TRACK, "http://example.org/track/gn1001");
            Pages.waitText(page, "From Quiet Harbour");
            assertFalse(StandIn.texts(page.getWindow().getDecorView()).contains("Old offer"));

            // Every media source reports a 30000 ms duration and no preparation delay, so Play
            // preview can start playing.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
            Pages.click(page, "Play preview");
            assertEquals("trackgn1001", MusicStreamPlayer.getInstance().getCurrentId());

            Pages.click(page, "Add to history");
            assertEquals("Paper Lanterns", HistoryHolder.getHistory().get("gn1001").getTrackName());

            // The store list: web and app stores (an app handles the intent), not streaming ones.
            Pages.click(page, "Download");
            StandIn.waitFor("stores", () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog stores = (AlertDialog) ShadowDialog.getLatestDialog();
            // Exactly two entries; entry 1 is the store app and entry 0 opens a web link, as the
            // second round below checks.
            assertEquals(2, stores.getListView().getAdapter().getCount());
            assertEquals("Store app", stores.getListView().getAdapter().getItem(1).toString());
            shadowOf(stores).clickOnItem(1);
            Intent buy = shadowOf(page).getNextStartedActivity();
            assertEquals("com.example.store.BUY_TRACK", buy.getAction());
            assertEquals("Paper Lanterns", buy.getStringExtra("track"));
            Pages.click(page, "Download");
            // Waits for a dialog other than the first, so the click lands on the newly shown list.
            StandIn.waitFor("stores again", () -> ShadowDialog.getLatestDialog() != stores);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            assertEquals(sWeb + "/api/track/gn1001", shadowOf(page).getNextStartedActivity().getDataString());

            // No app shares text, so the card's next intent opens the track's link.
            Pages.click(page, "Share");
            assertEquals(sWeb + "/api/flux/track/gn1001", Pages.startedByApp().getDataString());

            Pages.click(page, "Lyrics");
            // For gn1001 the page opens the search's first hit, served by the handler above from
            // the server's /web path.
            assertEquals("https://lyrics.example/mira-sol/paper-lanterns", Pages.startedByApp().getDataString());
            // A first hit on a black-listed site gives the search's result page instead.
            page = Pages.viewLink(MUSIC_TRACK, "http://example.org/track/gn1002");
            Pages.click(page, "Lyrics");
            assertEquals("https://www.google.com/search?q=The%20Lowfields%20Northbound%20%22lyrics%22",
                    Pages.startedByApp().getDataString());

            // The mini player leads back to the playing track's page.
            page.findViewById(R.id.mini_music_player).performClick();
            Pages.waitText(page, "From Quiet Harbour");
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    private static IntentFilter filter(String action, String scheme) {
        // The DEFAULT category is needed because implicit startActivity intents only match filters
        // that have it; a null scheme gives a filter with only an action.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }
}
