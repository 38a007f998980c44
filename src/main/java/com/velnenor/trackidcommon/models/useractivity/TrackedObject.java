/*
 * Holds the tracked object used by local, migrated and server-loaded activities alike. duration
 * and recognitionOffset are in milliseconds, since PostActivities divides them by 1000 before
 * sending.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.Link;

public class TrackedObject {

    public String id;
    public String href;
    public String trackId;
    public String title;
    public String album;
    public String albumId;
    public String subtitle;
    public Number duration;
    public Number recognitionOffset;
    public String artist;
    public String track;
    public String albumArtist;
    public Link imageLink;
    public Link fullLink;
    public String teleportId;
}
