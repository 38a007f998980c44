package com.sonyericsson.trackid.permissions;

import android.Manifest;

/**
 * Enumeration for all permissions
 */
public enum Permission {

    /**
     * The ordinal of each constant is the request code and the listener key, and PermissionsState
     * maps codes back through values(), so reordering or inserting constants changes those codes.
     */
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, "RECORD_AUDIO"),

    /* Not an Android platform permission */
    SONY_BROADCAST_BADGE("com.sonyericsson.home.permission.BROADCAST_BADGE"),

    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "LOCATION"),

    /* Not an Android platform permission */
    SONY_INSERT_BADGE("com.velnenor.home.permission.PROVIDER_INSERT_BADGE");

    /**
     * The android permission this Permission maps
     */
    private String mValue;

    /**
     * The action name used for analytics
     */
    private String mAnalyticsAction;

    /**
     * New runtime permission
     *
     * @param value The android permission
     */
    Permission(String value) {
        // Leaves the analytics action null, so PermissionAnalytics skips this permission.
        mValue = value;
    }

    /**
     * New runtime permission
     *
     * @param value           The android permission
     * @param analyticsAction The string to use in analytics
     */
    Permission(String value, String analyticsAction) {
        this(value);
        mAnalyticsAction = analyticsAction;
    }

    /**
     * @return Android permission
     */
    public String getValue() {
        return mValue;
    }

    /**
     * @return Analytics action
     */
    public String getAnalyticsAction() {
        return mAnalyticsAction;
    }
}
