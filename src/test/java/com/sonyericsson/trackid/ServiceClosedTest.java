/*
 * Checks that when the server's version data lists "1.0" under closed, the app's start ends on
 * ServiceIsClosedActivity and the local history is emptied. The test seeds one history item,
 * starts the app with consent accepted and waits for the main screen to finish. It then launches
 * the intent that the application started and waits for the closed page's text before checking the
 * history.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sonyericsson.trackid.activity.ServiceIsClosedActivity;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The server's update check says the service is closed for the app's version.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceClosedTest {

    @Test
    public void closedServiceShowsTheClosedPageAndWipesLocalHistory() throws Exception {
        // The versions object is edited before the server is started with this data.
        JsonObject data = StandInServer.data();
        data.getAsJsonObject("versions").addProperty("closed", "1.0");
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            HistoryHolder.getHistory().add(new HistoryItem(1L, "gn1001", "Paper Lanterns", "Mira Sol", "Quiet Harbour"));
            // Without a non-empty history here, the zero size checked at the end would prove
            // nothing.
            assertEquals(1, HistoryHolder.getHistory().size());
            final Activity main = StandIn.startAndAccept();
            // The main screen finishing marks that the version check has answered. The next screen
            // is then read from the application's shadow, not the activity's.
            StandIn.waitFor("the version check", main::isFinishing);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ServiceIsClosedActivity.class.getName(), next.getComponent().getClassName());
            final View closed = StandIn.launch(next).getWindow().getDecorView();
            // waitFor keeps idling the main looper, so the page's text views fill in as the
            // delivered answers are applied.
            StandIn.waitFor("the closed page", () -> StandIn.texts(closed).contains("The service has closed"));
            assertEquals(0, HistoryHolder.getHistory().size());
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running
            // for later tests.
            server.stop();
        }
    }
}
