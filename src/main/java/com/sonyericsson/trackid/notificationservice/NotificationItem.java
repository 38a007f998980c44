package com.sonyericsson.trackid.notificationservice;

import android.app.NotificationManager;
import android.content.Context;

import com.velnenor.trackidcommon.util.AppContext;

/**
 * Class used to cancel a notification.
 */
public class NotificationItem {

    private static final int NOTIFICATION_ID = 0;

    /**
     * Cancels the notification with {@link #NOTIFICATION_ID}.
     */
    public static void remove() {
        Object notificationService = AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The instanceof check also skips the cancel when the service lookup returns null, so a
        // missing notification service is silently ignored.
        if (notificationService instanceof NotificationManager) {
            ((NotificationManager)notificationService).cancel(NOTIFICATION_ID);
        }
    }
}
