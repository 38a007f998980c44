/*
 * Holds the tracked object of a server activity, with duration as an untyped Number.
 * GetActivityData copies most of its fields, but not identifiers.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.Identifiers;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

public class GetTrackedObject extends JsonEntityWithLinks {

    public String id;
    public String title;
    public String subtitle;
    public Number duration;
    public String artist;
    public String track;
    public String album;
    public List<Identifiers> identifiers;
    public String teleportId;
}
