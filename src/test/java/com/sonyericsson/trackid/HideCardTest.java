/*
 * Seeds a stored hidden-card map with an entry whose time has passed, then drives the Discover
 * tab. First it hides a card and checks that the card stays hidden in a new home. Then it uses the
 * Live view action, which switches tabs, and opens a flux page whose close action finishes it. The
 * discover helper selects tab index 1 and returns the same activity, so calls can chain.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.flux.ui.FluxActivity;
import com.sonyericsson.trackid.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import standin.server.StandInServer;

/**
 * The Discover page's own actions: hiding cards, the Live tab and a flux page with its close action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class HideCardTest {

    @Test
    public void hiddenCardsStayHiddenUntilTheyExpireAndViewActionsOpenLiveAndPages() throws Exception {
        // Hidden in an earlier run until a second ago.
        HashMap<String, Long> hidden = new HashMap<>();
        // The time is one second before now, so this card's hiding has run out and the card is
        // expected on screen again.
        hidden.put("tip-live", System.currentTimeMillis() - 1000);
        // Stored before the server and the app start, so the stored map is already there when the
        // app starts.
        Storage.putObject(hidden, "hidden-cards-ids");
        StandInServer server = StandInServer.start(StandInServer.data());
        try {
            StandIn.pointAppAt(server.url());
            Activity main = discover(StandIn.startAndAccept());
            Pages.waitText(main, "Tip: see what others track");
            // Clicking this tip card is expected to hide it, and the following wait checks that
            // its text leaves the view tree.
            Pages.click(main, "Tip: a track's page finds its lyrics");
            // A second variable is needed because main is reassigned below, and the lambda can
            // only capture an effectively final variable.
            Activity shown = main;
            StandIn.waitFor("the hidden card gone", () -> !StandIn.texts(shown.getWindow().getDecorView())
                    .contains("Tip: a track's page finds its lyrics"));
            // A fresh MainActivity shows whether the hiding outlived the activity that did it.
            main = discover(StandIn.launch(new Intent(main, MainActivity.class)));
            Pages.waitText(main, "About");
            assertFalse(StandIn.texts(main.getWindow().getDecorView()).contains("Tip: a track's page finds its lyrics"));

            Pages.click(main, "Live now");
            // Index 2 is the Live tab, so the card's action switched tabs rather than starting a
            // screen.
            assertEquals(2, ((TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition());
            // Goes back to Discover, because the previous click left the Live tab selected.
            discover(main);
            Pages.click(main, "About");
            Activity about = Pages.started(main);
            assertEquals(FluxActivity.class, about.getClass());
            Pages.click(about, "Close the app");
            // The close action finishes the flux activity itself.
            assertTrue(about.isFinishing());
        } finally {
            server.stop();
        }
    }

    private static Activity discover(Activity main) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        return main;
    }
}
