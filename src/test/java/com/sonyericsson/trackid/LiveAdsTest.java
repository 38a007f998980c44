package com.sonyericsson.trackid;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.server.StandInServer;

/**
 * The Live tab's ads when the country's features switch them on.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAdsTest {

    @Test
    public void anAdLoadedWhileATrackExpandsGoesInAboveItBehindAPadding() throws Exception {
        JsonObject data = StandInServer.data();
        data.getAsJsonObject("countries").getAsJsonObject("SE").getAsJsonObject("enablers")
                .getAsJsonObject("features").addProperty("ads", true);
        StandInServer server = StandInServer.start(data);
        // The live view animates without end; unpaused, the host runs each frame at once and moves
        // its clock on by a frame, so an idle of the main looper never returns.
        ShadowChoreographer.setPaused(true);
        try {
            StandIn.pointAppAt(server.url());
            Activity main = StandIn.startAndAccept();
            // The Live list reads the ads feature when it is made: the tab is opened once the
            // country's details are in.
            StandIn.waitFor("the country's details", () -> CountryFeatureManager.getInstance().isLoaded());
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
            ViewGroup list = main.findViewById(R.id.live_list_view);
            StandIn.waitFor("ad, padding, track", () -> {
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < list.getChildCount(); i++) {
                    rows.append(list.getChildAt(i).getClass().getSimpleName()).append(' ');
                }
                return rows.toString().startsWith("AdView TransparentView TrackItemView")
                        && StandIn.texts(list).contains("Placeholder ad");
            });
        } finally {
            server.stop();
        }
    }
}
