/*
 * Starts the app against a StandInServer whose data names the country US, and checks that it lands
 * on MainActivity. It then selects the tab at index 1 and waits for the discover cards, including
 * the one titled for US. Finally it checks CountryFeatureManager's gates for that country.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.gson.JsonObject;
import com.sonyericsson.trackid.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.server.StandInServer;

/**
 * The start-up bootstrap through the app's network layer against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    @Test
    public void discoverAndHistoryShowTheServersPagesForTheCountryItNames() throws Exception {
        JsonObject data = StandInServer.data();
        // This one property drives both the "Picks for US" card title and the feature gates
        // checked below.
        data.addProperty("country", "US");
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            Activity main = StandIn.startAndAccept();
            assertEquals(MainActivity.class, main.getClass());
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
            final View screen = main.getWindow().getDecorView();
            // containsAll lets the screen hold other texts too; the wait ends only once all four
            // are shown.
            StandIn.waitFor("discover cards", () -> StandIn.texts(screen).containsAll(
                    Arrays.asList("Picks for US", "Paper Lanterns", "Glass Garden", "Your music")));
            // The country's gates follow the server's data for US.
            assertFalse(CountryFeatureManager.getInstance().isTextSearchAvailable());
            assertTrue(CountryFeatureManager.getInstance().isMusicAudioSearchAvailable());
        } finally {
            server.stop();
        }
    }
}
