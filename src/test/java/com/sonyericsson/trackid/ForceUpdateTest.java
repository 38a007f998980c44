/*
 * Raises the server's minimum app version, starts the app against it, and checks that home
 * finishes and hands over to ForceUpdateActivity. The started intent is then launched and its
 * update button must be shown.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sonyericsson.trackid.activity.ForceUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The server's update check says the app's version is below its minimum.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {

    @Test
    public void tooOldVersionShowsOnlyTheForcedUpdateScreen() throws Exception {
        JsonObject data = StandInServer.data();
        // Only the data for this server changes, so the rest of the answers stay as
        // StandInServer.data() gives them.
        data.getAsJsonObject("versions").addProperty("minimum", "1.0.1");
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            final Activity main = StandIn.startAndAccept();
            // Home finishing is the sign that the version check came back; before that, no next
            // activity has been recorded.
            StandIn.waitFor("the version check", main::isFinishing);
            // The intent is read from the application's shadow rather than from home's shadow.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
            Activity update = StandIn.launch(next);
            assertTrue(update.findViewById(R.id.force_update_button).isShown());
        } finally {
            // The server is stopped in finally, so a failed assertion still releases it.
            server.stop();
        }
    }
}
