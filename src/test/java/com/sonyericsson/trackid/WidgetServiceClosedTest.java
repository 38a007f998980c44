/*
 * Edits the server data so that audio search is off in SE's feature enablers, then starts a
 * StandInServer on that data for this test alone and stops it in a finally block. With the app
 * pointed at that server, both widgets are created and consent is stored. The test then polls
 * until the large widget's texts include the closed message and checks the circular button's
 * content description. Last, it taps the circular button through WidgetTest.tap and expects an
 * ACTION_WIDGET start that leads to MainActivity.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.appstart.AppStartStrategies;
import com.sonyericsson.trackid.widget.TrackIdCircularWidgetProvider;
import com.sonyericsson.trackid.widget.TrackIdLargeWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.server.StandInServer;

/**
 * The server closes music recognition in the user's country: both widgets turn to their closed
 * views, and a tap opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetServiceClosedTest {

    @Test
    public void widgetsShowTheServiceClosedAndOpenHome() throws Exception {
        JsonObject data = StandInServer.data();
        // Only SE's enablers change and every other country keeps audio search, so the closed
        // views are expected only when the app's country comes out as SE.
        data.getAsJsonObject("countries").getAsJsonObject("SE").getAsJsonObject("enablers")
                .getAsJsonObject("features").addProperty("musicAudioSearch", false);
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
            int circular = widgets.createWidget(TrackIdCircularWidgetProvider.class, R.layout.widget_circular_layout);
            int large = widgets.createWidget(TrackIdLargeWidgetProvider.class, R.layout.widget_large_layout);
            ApplicationInitializer.getInstance().storeDisclaimerAccepted();
            String closed = RuntimeEnvironment.getApplication().getString(R.string.widget_service_is_closed);
            StandIn.waitFor("the closed widgets", () -> StandIn.texts(widgets.getViewFor(large)).contains(closed));
            View button = widgets.getViewFor(circular).findViewById(R.id.circular_widget_button);
            assertEquals(closed, button.getContentDescription());
            // A closed widget's tap carries ACTION_WIDGET rather than the tracker action an open
            // circular widget sends, and it still ends on home.
            Intent home = WidgetTest.tap(button, AppStartStrategies.ACTION_WIDGET);
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
