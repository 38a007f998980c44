/*
 * Runs one search session against a StandInServer on a 3000dp-tall screen with native graphics. A
 * nonsense query must show the no-results view, and the query "e" must list tracks. Tapping an
 * album opens DetailsActivity, and the tracks' "see all" button opens SearchMoreActivity. After
 * that the search screen is recreated and must show its blurred background again.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.activity.search.SearchActivity;
import com.sonyericsson.trackid.activity.search.SearchMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * Text search from the home screen's search bar against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void typingSearchesTapsOpenDetailsAndMoreAndNoMatchSaysSo() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.data());
        try {
            StandIn.pointAppAt(server.url());
            Activity main = StandIn.startAndAccept();
            // The search bar only gets its click listener once home is set up, so a tap before
            // that would start nothing.
            StandIn.waitFor("search bar", () -> main.findViewById(R.id.search_view).hasOnClickListeners());
            main.findViewById(R.id.search_view).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
            // Built through a controller so the same search screen can be recreated later.
            ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, next).setup();
            Activity search = controller.get();
            SearchView bar = search.findViewById(R.id.actionbar_search_view);

            // Passing false updates the query without submitting it, so the results come from
            // typing.
            bar.setQuery("xyzzy", false);
            StandIn.waitFor("no results", () -> search.findViewById(R.id.no_search_results).getVisibility() == View.VISIBLE);

            // Every track matches "e"; three show, the rest behind the tracks' "more" link.
            bar.setQuery("e", false);
            Pages.waitText(search, "Northbound");
            Pages.click(search, "Open Roads");
            // The album's screen is taken from what the search screen started, then launched.
            Activity album = Pages.started(search);
            assertEquals(DetailsActivity.class, album.getClass());
            Pages.waitText(album, "Northbound");
            search.findViewById(R.id.see_all_button).performClick();
            // The "more" list opens as another screen started by the search screen.
            Activity more = Pages.started(search);
            assertEquals(SearchMoreActivity.class, more.getClass());
            Pages.waitText(more, "Glass Garden");

            // A rotation recreates the search screen over the same blurred picture.
            StandIn.waitFor("the blurred background", () -> hasBlur(search));
            controller.recreate();
            // controller.get() returns the new instance after recreate, so the blur is checked on
            // the rebuilt screen.
            StandIn.waitFor("the blurred background after a rotation", () -> hasBlur(controller.get()));
        } finally {
            server.stop();
        }
    }

    private static boolean hasBlur(Activity search) {
        return ((ImageView) search.findViewById(R.id.blurred_background)).getDrawable() != null;
    }
}
