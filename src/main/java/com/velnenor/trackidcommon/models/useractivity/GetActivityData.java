/*
 * Represents an activity read from the server and maps it onto the app's UserActivityData. It
 * copies the tracked object and the source along with their full and image links. Records built
 * this way are flagged as remote and already submitted (submitted = 1), whereas migrated items
 * start at 0.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

public class GetActivityData extends JsonEntityWithLinks {

    public String id;
    public String verb;
    public Long published;
    public GetTrackedObject object;
    public String objectType;
    public GetSource source;

    public UserActivityData toUserActivityData() {
        UserActivityData data = new UserActivityData();
        data.id = id;
        data.published = published;
        data.objectType = objectType;
        data.isLocal = false;
        data.submitted = 1;
        data.fullLink = this.getFullLink();
        data.mImageLink = this.getImageLink();

        // Object and source are allocated even when the response lacks them, because
        // UserActivityData.getImageLink reads object.imageLink without a null check. In that case
        // their fields simply stay null.
        data.object = new TrackedObject();
        if (object != null) {
            data.object.id = object.id;
            data.object.title = object.title;
            data.object.album = object.album;
            data.object.subtitle = object.subtitle;
            data.object.duration = object.duration;
            data.object.artist = object.artist;
            data.object.track = object.track;
            data.object.fullLink = object.getFullLink();
            data.object.imageLink = object.getImageLink();
            data.object.teleportId = object.teleportId;
        }
        data.source = new Source();
        if (source != null) {
            data.source.id = source.id;
            data.source.name = source.name;
            data.source.fullLink = source.getFullLink();
            data.source.imageLink = source.getImageLink();
        }
        return data;
    }
}
