package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.flux.FluxApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * Details pages (track, album, artist) opened from the app's entries, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class DetailsTest {

    private StandInServer mServer;
    private Activity mMain;

    @Before
    public void start() throws Exception {
        mServer = StandInServer.start(StandInServer.data());
        StandIn.pointAppAt(mServer.url());
        mMain = StandIn.startAndAccept();
    }

    @After
    public void stop() {
        mServer.stop();
    }

    @Test
    public void deepLinksAndViewActionsOpenTrackAlbumAndArtistPages() {
        String music = "application/com.velnenor.acr.music.";
        Activity track = Pages.viewLink(music + "track+json", "http://example.org/track/gn1001");
        assertEquals(DetailsActivity.class, track.getClass());
        Pages.waitText(track, "From Quiet Harbour");
        Pages.waitText(Pages.viewLink(music + "album+json", "http://example.org/album/al-open-roads"), "Northbound");
        Pages.waitText(Pages.viewLink(music + "artist+json", "http://example.org/artist/ar-nell-ode"), "Greenhouse");
        Pages.waitText(Pages.viewLink(null, "https://tracks.example/track/gn1003"), "From Copper Sky");

        // A card's view action: the server's template filled from the card, then the page.
        ((TabLayout) mMain.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Pages.click(mMain, "Paper Lanterns");
        Activity details = Pages.started(mMain);
        // The server's template filled from the card's data, before the page is fetched.
        assertTrue(details.getIntent().getStringExtra("predictedData").contains("\"Paper Lanterns\""));
        Pages.click(details, "Album: Quiet Harbour");
        Pages.waitText(details, "Quiet Harbour");

        // A type that the entry points lack resolves to no url, and the caller is told so.
        String[] resolved = {"none yet"};
        FluxApi.getFluxUri("application/flux/com.velnenor.flux.unknown+json", "gn1001", url -> resolved[0] = url);
        StandIn.waitFor("no url", () -> resolved[0] == null);
    }
}
