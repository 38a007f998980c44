/*
 * Builds and sends the JSON body for posting one activity. newInstance turns a UserActivityData
 * into a single music event, converting its millisecond fields to seconds and its timestamp to RFC
 * 822 text. post then sends this object to the given URI and blocks until an EmptyResult comes
 * back, passing the type string to the downloader along with the body.
 */
package com.velnenor.trackidcommon.models.useractivity;

import android.net.Uri;

import com.velnenor.trackidcommon.models.EmptyResult;
import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostActivities extends JsonEntity {

    public String type = "com.sony.acr.activity-v1";
    public List<PostActivityEvent> events = new ArrayList<>();

    public EmptyResult post(Uri uri) {
        return VolleyDownloader.postObjectAndBlock(uri.toString(), this, EmptyResult.class, type);
    }

    public static PostActivities newInstance(UserActivityData activityData) {
        // Object and source are dereferenced below without further checks, so both are required
        // here.
        if (activityData == null || activityData.object == null || activityData.source == null) {
            throw new IllegalArgumentException("activityData cannot be null.");
        }

        // objectType must match a known short type such as "track"; the lookup returns null for
        // any other value, including null.
        UserActivityData.ObjectType objectType = UserActivityData.ObjectType.fromString(activityData.objectType);
        if (objectType == null) {
            throw new IllegalArgumentException("Invalid objectType in activityData.");
        }

        // Every event is tagged as a music event, whatever its object type.
        PostActivityEvent event = PostActivityEvent.newMusicActivityEvent();
        // A positive accuracy marks a usable fix; zero or a negative value leaves the location
        // null.
        if (activityData.locationAccuracy > 0.0F) {
            event.location = new PostActivityEvent.Location(activityData.latitude, activityData.longitude, activityData.locationAccuracy);
        }
        // published is unboxed here, so a null value throws NullPointerException.
        Date published = new Date(activityData.published);
        event.timestamp = Util.formatDateTimeRfc822(published);
        event.data = new PostActivityData();
        event.data.action = objectType.getAction();
        event.data.objectType = objectType.getType();
        event.data.object = new PostTrackedObject();
        event.data.object.trackId = activityData.object.trackId;
        event.data.object.track = activityData.object.track;
        event.data.object.artist = activityData.object.artist;

        // albumId is sent empty when it equals trackId
        if (activityData.object.trackId.equals(activityData.object.albumId)) {
            event.data.object.albumId = "";
        } else {
            event.data.object.albumId = activityData.object.albumId;
        }

        event.data.object.album = activityData.object.album;
        event.data.object.albumArtist = activityData.object.albumArtist;

        // duration and recognition offset is Seconds.
        Number duration = activityData.object.duration;
        event.data.object.duration = null;
        if (duration != null) {
            // Converts milliseconds to whole seconds, rounding half up: 1499 ms gives 1999 / 1000
            // = 1, and 1500 ms gives 2000 / 1000 = 2.
            event.data.object.duration = (duration.longValue() + 500) / 1000; // +500 to make sure round works as expected.
        }
        Number recognitionOffset = activityData.object.recognitionOffset;
        event.data.object.recognitionOffset = null;
        if (recognitionOffset != null) {
            // Uses the same rounding, so a 12500 ms offset becomes 13 seconds.
            event.data.object.recognitionOffset = (recognitionOffset.longValue() + 500) / 1000; // +500 to make sure round works as expected.
        }

        event.data.sourceType = activityData.sourceType;
        event.data.source = new PostSource();
        event.data.source.id = activityData.source.id;
        event.data.source.airingTime = activityData.source.airingTime;
        // The source href stays null when the source has no full link.
        if (activityData.source.fullLink != null) {
            event.data.source.href = activityData.source.fullLink.href;
        }

        // The wrapper holds exactly one event.
        PostActivities activity = new PostActivities();
        activity.events.add(event);
        return activity;
    }
}
