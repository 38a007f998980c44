package com.sonyericsson.trackid;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * A flux page whose wrapping grid does not fill its last row: the page is split into one card a
 * row, and the last row keeps its entries. A class of its own, as the app's state is kept per
 * process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class WrappingGridTest {

    @Test
    public void aGridOfSevenEntriesInThreeColumnsShowsAllSeven() throws Exception {
        JsonObject data = StandInServer.data();
        JsonArray entries = new JsonArray();
        for (int i = 1; i <= 7; i++) {
            entries.add(JsonParser.parseString("{type: 1007, description: {text: 'Entry " + i + "'}}"));
        }
        JsonObject grid = JsonParser.parseString("{type: 1014, columnCount: 3}").getAsJsonObject();
        grid.add("items", entries);
        JsonObject card = JsonParser.parseString("{type: 101, items: []}").getAsJsonObject();
        card.getAsJsonArray("items").add(grid);
        data.getAsJsonObject("flux").getAsJsonObject("pages").getAsJsonObject("about").getAsJsonArray("cards").add(card);
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            Activity main = StandIn.startAndAccept();
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
            Pages.click(main, "About");
            Activity about = Pages.started(main);
            Pages.waitText(about, "Entry 1");
            Pages.waitText(about, "Entry 7");
        } finally {
            server.stop();
        }
    }
}
