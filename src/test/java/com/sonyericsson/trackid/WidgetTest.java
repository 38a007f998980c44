/*
 * Exercises the two home-screen widget providers through Robolectric's ShadowAppWidgetManager,
 * against one StandInServer shared by the tests of the class. Before each test the app is pointed
 * at that server and consent is stored, then the test waits for the app to finish starting and
 * grants the microphone permission. Each test creates a widget, makes it show content, and taps
 * one of its views with tap. The test then follows the resulting start to the tracking screen or
 * to a track's details page.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.activity.tracking.TrackingActivity;
import com.sonyericsson.trackid.appstart.AppStartStrategies;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.widget.TrackIdCircularWidgetProvider;
import com.sonyericsson.trackid.widget.TrackIdLargeWidgetProvider;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.server.StandInServer;

/**
 * The home-screen widgets: their update and what a tap starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Static so that the server outlives a single test: JUnit makes a new instance for each test,
     * and the null check starts the server only when no earlier test has.
     */
    private static StandInServer sServer;
    private Application mApp;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void consented() throws Exception {
        if (sServer == null) {
            sServer = StandInServer.start(StandInServer.data());
        }
        StandIn.pointAppAt(sServer.url());
        mApp = RuntimeEnvironment.getApplication();
        ApplicationInitializer.getInstance().storeDisclaimerAccepted();
        // Polls until ApplicationInitializer reports the app initiated, so that widget updates and
        // taps meet a started app.
        StandIn.waitFor("the app's start", ApplicationInitializer::isAppInitiated);
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
    }

    /** Taps the view and follows the start it makes to the next screen's intent. */
    static Intent tap(View view, String action) {
        view.performClick();
        // The start is read from the application's shadow because widget views belong to no
        // activity, and its action must match the one the caller expects.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, start.getAction());
        // WidgetHandlerActivity is run with that intent so it can pass the start on, and the
        // intent returned is whatever StandIn.nextStarted reports next.
        Robolectric.buildActivity(WidgetHandlerActivity.class, start).setup();
        return StandIn.nextStarted();
    }

    @Test
    public void circularWidgetTapStartsRecognition() {
        int id = mWidgets.createWidget(TrackIdCircularWidgetProvider.class, R.layout.widget_large_layout);
        // notifyUpdate makes the provider fill the widget's views, including the click intent on
        // circular_widget_button, before that button is tapped.
        TrackIdCircularWidgetProvider.notifyUpdate();
        Intent home = tap(mWidgets.getViewFor(id).findViewById(R.id.circular_widget_button),
                AppStartStrategies.ACTION_WIDGET_TRACKER);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // MainActivity run with the widget's home intent moves on to recognition, so its next
        // start must be TrackingActivity.
        Robolectric.buildActivity(MainActivity.class, home).setup();
        Intent tracking = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
    }

    @Test
    public void largeWidgetShowsLatestHistoryAndOpensAnItem() {
        int id = mWidgets.createWidget(TrackIdLargeWidgetProvider.class, R.layout.widget_circular_layout);
        History history = HistoryHolder.getHistory();
        StandIn.waitFor("history", history::isHistoryLoaded);
        history.add(new HistoryItem(System.currentTimeMillis(), "gn1002", "Northbound", "The Lowfields", ""));
        // This item is one millisecond later than the first, so it is the newest, and the rows are
        // expected newest first, each written as title, a dash, then artist.
        history.add(new HistoryItem(System.currentTimeMillis() + 1, "gn1001", "Paper Lanterns", "Mira Sol", ""));
        StandIn.waitFor("the latest two", () -> StandIn.texts(mWidgets.getViewFor(id)).equals(
                Arrays.asList("Paper Lanterns - Mira Sol", "Northbound - The Lowfields")));
        Intent details = tap(mWidgets.getViewFor(id).findViewById(R.id.large_widget_item_2), AppStartStrategies.ACTION_WIDGET_TRACK_DETAILS);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent is launched as an activity, and its whole window is polled until the
        // track page's text has loaded.
        final View page = StandIn.launch(details).getWindow().getDecorView();
        StandIn.waitFor("the track page", () -> StandIn.texts(page).contains("From Open Roads"));
    }
}
