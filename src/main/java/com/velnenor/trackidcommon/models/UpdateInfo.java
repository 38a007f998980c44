/*
 * Gson model of update information, read by field name since no field has SerializedName; the
 * three constants name values for action, and beta stays false when the key is missing.
 */
package com.velnenor.trackidcommon.models;

public class UpdateInfo extends JsonEntityWithLinks {
    public boolean beta=false;
    public String betaMessage;
    public String action;
    public String usage;

    public static final String ACTION_UPDATE_PROMOTE="promoteUpdate";
    public static final String ACTION_UPDATE_FORCE="forceUpdate";
    public static final String ACTION_SERVICE_IS_CLOSED="displayClosed";
}
