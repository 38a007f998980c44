package com.sonyericsson.trackid.notificationservice;

/**
 * Holds the log tag used by the notification service package.
 */
public class NotificationServiceLogTag {

    /**
     * The tag is taken from the class name, so renaming the class changes the log tag.
     */
    static final String TAG = NotificationServiceLogTag.class.getSimpleName();
}
