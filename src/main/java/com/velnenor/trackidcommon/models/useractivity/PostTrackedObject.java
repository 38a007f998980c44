/*
 * Holds the tracked object as sent to the server. Here duration and recognitionOffset are whole
 * seconds, while TrackedObject holds milliseconds that PostActivities converts.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;

public class PostTrackedObject extends JsonEntity {

    public String id;
    public String href;
    public String trackId;
    public String title;
    public String artist;
    public String track;
    public String album;
    public String albumArtist;
    public String albumId;
    public Number duration; // Seconds
    public Number recognitionOffset; // Seconds
    public String teleportId;

}
