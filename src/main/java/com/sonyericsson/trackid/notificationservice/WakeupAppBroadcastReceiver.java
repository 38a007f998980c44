package com.sonyericsson.trackid.notificationservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

/**
 * Sets and cancels the alarm that wakes up the application, and receives it to run the
 * notification logic.
 */
public class WakeupAppBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_NOTIFICATION_ALARM_WAKE_UP_INTENT = "action_notification_alarm_wake_up";

    /**
     * Starts the notification service when the alarm goes off.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_NOTIFICATION_ALARM_WAKE_UP_INTENT.equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, NotificationService.class);
            serviceIntent.setAction("action_start_notification_service");
            try {
                context.startService(serviceIntent);
            } catch (IllegalStateException e) {
                // Newer platforms refuse to start services from the background; the next visit
                // to the app runs the logic instead.
                Log.w("Could not start the notification service " + e);
            }
        }
    }

    /**
     * Sets the alarm that wakes up the app, replacing an earlier one.
     *
     * @param timeMs the wall clock time of the alarm in milliseconds.
     */
    public static void setNotificationAlarm(long timeMs) {
        AlarmManager alarmManager = (AlarmManager)AppContext.get()
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMs, getWakeupIntent());
    }

    /**
     * Called when the user turns notifications on or off. Turning them off cancels the alarm;
     * turning them on sets it again through the notification service.
     *
     * @param enabled the new state.
     */
    public static void userToggleNotificationSetting(boolean enabled) {
        if (!enabled) {
            cancelAlarm();
        }
    }

    /**
     * Cancels the alarm to wake up the app.
     */
    public static void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager)AppContext.get()
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = getWakeupIntent();
        alarmManager.cancel(intent);
    }

    private static PendingIntent getWakeupIntent() {
        Context context = AppContext.get();
        // AlarmManager.cancel finds alarms by matching the intent, so the component and action
        // here must equal the ones used when the alarm was set.
        Intent i = new Intent(context, WakeupAppBroadcastReceiver.class);
        i.setAction(ACTION_NOTIFICATION_ALARM_WAKE_UP_INTENT);
        // Request code 0 is part of that match too and must stay the same as when scheduling.
        return PendingIntent
                .getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
