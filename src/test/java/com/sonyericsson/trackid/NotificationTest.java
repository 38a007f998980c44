package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.activity.settings.SettingsActivity;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.notificationservice.NotificationService;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.Settings.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The notifications from the app's start: the settings switch, the schedule the service sets
 * through the wake-up alarm, the nudge, flashback and update notifications in turn, their taps.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Runs the notification service with the intent and waits for the alarm it sets. */
    private ShadowAlarmManager.ScheduledAlarm runServiceUntilAlarm(Intent intent) {
        // peekNextScheduledAlarm waits without taking the alarm; getNextScheduledAlarm then takes
        // it, so a later call waits for a new one.
        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        runService(intent);
        StandIn.waitFor("the alarm", () -> alarms.peekNextScheduledAlarm() != null);
        return alarms.getNextScheduledAlarm();
    }

    private void runService(Intent intent) {
        // Checks the intent targets NotificationService before the service is created and handed
        // it with flags 0 and start id 1.
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    /** Lets 15 days pass without a visit, fires the alarm and waits for the notification. */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // 15 days is past the 14 days after a visit at which the service schedules its alarm.
        long past = System.currentTimeMillis() - 15 * DAY;
        Settings.setLong(Feature.USER_ENTER_APP_TIMESTAMP_MS, past);
        Settings.setLong(Feature.NOTIFICATIONS_LAST_NOTIFICATION_INTERACTION, past);
        // Sending the alarm only records a service start; that intent is taken and run here, and
        // the wait then expects exactly one notification.
        alarm.operation.send();
        StandIn.waitFor("the service start", () -> shadowOf(mApp).peekNextStartedService() != null);
        runService(shadowOf(mApp).getNextStartedService());
        NotificationManager manager = mApp.getSystemService(NotificationManager.class);
        StandIn.waitFor("the notification", () -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static String text(Notification notification) {
        // The notification's body text.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void switchScheduleNudgeFlashbackAndUpdate() throws Exception {
        JsonObject data = StandInServer.data();
        // The flag is set in the data before the server starts with it.
        data.getAsJsonObject("countries").getAsJsonObject("SE")
                .getAsJsonObject("notificationProperties").addProperty("notifyInactiveEnabled", true);
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            StandIn.startAndAccept();
            StandIn.waitFor("the app's start", ApplicationInitializer::isAppInitiated);
            // A history entry 21 days old, which the flashback text reports as 3 weeks ago.
            HistoryHolder.getHistory().add(new HistoryItem(System.currentTimeMillis() - 21 * DAY,
                    "gn1001", "Paper Lanterns", "Mira Sol", "Quiet Harbour"));

            ListView list = Robolectric.buildActivity(SettingsActivity.class).setup().get()
                    .findViewById(R.id.settings_list);
            // The notifications switch sits in the first row of the settings list.
            Switch notifications = list.getAdapter().getView(0, null, list).findViewById(R.id.settings_switch);
            // The first click turns notifications off; started services are cleared so the service
            // read after the second click is the one it starts.
            notifications.performClick();
            assertFalse(NotificationService.isNotificationsEnabled());
            shadowOf(mApp).clearStartedServices();
            notifications.performClick();
            // The visit time is read after the switch is back on; the alarm must fall exactly 14
            // days later.
            long visit = Settings.getLong(Feature.USER_ENTER_APP_TIMESTAMP_MS);
            ShadowAlarmManager.ScheduledAlarm alarm =
                    runServiceUntilAlarm(shadowOf(mApp).getNextStartedService());
            assertEquals(visit + 14 * DAY, alarm.triggerAtTime);

            Notification nudge = fire(alarm);
            assertEquals("Paper Lanterns by Mira Sol is popular right now", text(nudge));
            // Tapping the nudge resolves to WidgetHandlerActivity; started services are cleared
            // first so that reschedule is the service start that activity makes.
            Intent open = shadowOf(nudge.contentIntent).getSavedIntent();
            assertEquals(WidgetHandlerActivity.class.getName(),
                    mApp.getPackageManager().resolveActivity(open, 0).activityInfo.name);
            shadowOf(mApp).clearStartedServices();
            Robolectric.buildActivity(WidgetHandlerActivity.class, open).setup();
            Intent reschedule = shadowOf(mApp).getNextStartedService();
            final View page = StandIn.launch(StandIn.nextStarted()).getWindow().getDecorView();
            StandIn.waitFor("the track page", () -> StandIn.texts(page).contains("From Quiet Harbour"));

            // The flashback alarm is fired only once the history entry carries an image link.
            StandIn.waitFor("the image", () -> HistoryHolder.getHistory().get(0).getImageLink() != null);
            Notification flashback = fire(runServiceUntilAlarm(reschedule));
            assertEquals("3 weeks ago you found Paper Lanterns by Mira Sol. Listen again?", text(flashback));
            // The latest version is raised in the data the server was started with, before the
            // update alarm is set.
            data.getAsJsonObject("versions").addProperty("latest", "2.0");
            Notification update =
                    fire(runServiceUntilAlarm(shadowOf(flashback.deleteIntent).getSavedIntent()));
            assertEquals(mApp.getString(R.string.notification_update_available_text), text(update));
            // Tapping the update runs the service, which opens the app's store page.
            runService(shadowOf(update.contentIntent).getSavedIntent());
            StandIn.waitFor("the store", () -> shadowOf(mApp).peekNextStartedActivity() != null);
            assertEquals("market://details?id=com.sonyericsson.trackid",
                    shadowOf(mApp).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }
}
