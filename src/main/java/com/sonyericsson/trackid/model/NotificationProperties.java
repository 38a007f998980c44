package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * Server settings; fields not sent stay false and 0, so notifyInactiveEnabled is false unless set.
 */
public class NotificationProperties extends JsonEntity {

    /**
     * Enable follow up notifications.
     */
    public boolean notifyInactiveEnabled;

    /**
     * The max allowed dismissed notification before app disables the follow up
     * notifications.
     */
    public int notifyInactiveMaxDismissedBeforeDisable;

    /**
     * The number of time intervals(days) since last activity before follow up
     * notifications are sent.
     */
    public int notifyInactiveTimeIntervalDays;
}
