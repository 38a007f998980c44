/*
 * Holds one migrated record and converts it into a UserActivityData marked as migrated, local and
 * unsubmitted (submitted = 0), with the match key as its id.
 */
package com.velnenor.trackidcommon.models;

import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

public class MigrationItem extends JsonEntity {

    public final String type = "com.sony.acr.event.migrate.trackid3-v1";
    public String matchKey;
    public String timestamp;
    public Data data;

    public MigrationItem(String matchKey) {
        this.matchKey = matchKey;
    }

    public UserActivityData toUserActivityData() {
        UserActivityData activityData = new UserActivityData();

        activityData.id = matchKey;
        // timestamp must be decimal text in milliseconds. Long.valueOf throws
        // NumberFormatException on null or non-numeric text; "1500000000000" becomes that many
        // milliseconds.
        activityData.published = Long.valueOf(timestamp); //time stamp should be in milliseconds.
        activityData.objectType = UserActivityData.ObjectType.TRACK.getType();
        activityData.isMigrated = true;
        activityData.isLocal = true;
        activityData.submitted = 0;
        // The tracked object is always allocated, so later code can dereference it. When data is
        // present, duration and offset are set to zero and the album fields to empty strings
        // rather than null.
        activityData.object = new TrackedObject();
        if (data != null) {
            activityData.object.id = data.publicId;
            activityData.object.duration = 0;
            activityData.object.recognitionOffset = 0;
            activityData.object.artist = data.artist;
            activityData.object.track = data.title;
            activityData.object.album = "";
            activityData.object.albumArtist = "";
            activityData.object.albumId = "";
        }

        return activityData;
    }
}
