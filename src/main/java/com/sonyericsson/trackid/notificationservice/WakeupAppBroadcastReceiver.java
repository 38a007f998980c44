package com.sonyericsson.trackid.notificationservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velnenor.trackidcommon.util.AppContext;

/**
 * Used to cancel the alarm that wakes up the application.
 */
public class WakeupAppBroadcastReceiver {

    private static final String ACTION_NOTIFICATION_ALARM_WAKE_UP_INTENT = "action_notification_alarm_wake_up";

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
                .getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
