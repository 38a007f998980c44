package com.sonyericsson.trackid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.activity.tracking.TrackingActivity;
import com.sonyericsson.trackid.appstart.AppStartStrategies;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home-screen widgets: their update and what a tap starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application mApp;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void consented() {
        mApp = RuntimeEnvironment.getApplication();
        ApplicationInitializer.getInstance().storeDisclaimerAccepted();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
        Settings.setBool(Settings.Feature.MUSIC_AUDIO_SEARCH_AVAILABLE, true);
    }

    /** Taps the view and follows the start it makes to the next screen's intent. */
    private Intent tap(View view, String action) {
        view.performClick();
        Intent start = shadowOf(mApp).getNextStartedActivity();
        assertEquals(action, start.getAction());
        Robolectric.buildActivity(WidgetHandlerActivity.class, start).setup();
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void circularWidgetTapStartsRecognition() {
        int id = mWidgets.createWidget(TrackIdCircularWidgetProvider.class, R.layout.widget_large_layout);
        TrackIdCircularWidgetProvider.notifyUpdate();
        Intent home = tap(mWidgets.getViewFor(id).findViewById(R.id.circular_widget_button),
                AppStartStrategies.ACTION_WIDGET_TRACKER);
        Robolectric.buildActivity(MainActivity.class, home).setup();
        Intent tracking = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
    }

    @Test
    public void circularWidgetWhileServiceIsClosedOpensHome() {
        Settings.setBool(Settings.Feature.MUSIC_AUDIO_SEARCH_AVAILABLE, false);
        int id = mWidgets.createWidget(TrackIdCircularWidgetProvider.class, R.layout.widget_large_layout);
        TrackIdCircularWidgetProvider.notifyUpdate();
        View button = mWidgets.getViewFor(id).findViewById(R.id.circular_widget_button);
        assertEquals(mApp.getString(R.string.widget_service_is_closed), button.getContentDescription());
        Intent home = tap(button, AppStartStrategies.ACTION_WIDGET);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void largeWidgetShowsLatestHistoryAndOpensAnItem() throws InterruptedException {
        int id = mWidgets.createWidget(TrackIdLargeWidgetProvider.class, R.layout.widget_circular_layout);
        History history = HistoryHolder.getHistory();
        for (int i = 0; i < 100 && !history.isHistoryLoaded(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        history.add(new HistoryItem(System.currentTimeMillis(), "trk-1", "First", "Band", "Album"));
        ShadowLooper.idleMainLooper();
        TextView first = mWidgets.getViewFor(id).findViewById(R.id.large_widget_item_1);
        assertEquals("First - Band", first.getText().toString());
        tap(first, AppStartStrategies.ACTION_WIDGET_TRACK_DETAILS);
    }
}
