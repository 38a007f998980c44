/*
 * Wraps a list of migration events under a fixed activity type string.
 */
package com.velnenor.trackidcommon.models;

import java.util.List;

public class MigrationData extends JsonEntity {

    public final String type = "com.sony.acr.activity-v1";
    public List<MigrationItem> events;
}
