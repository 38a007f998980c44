/*
 * Turns a recognition result into a user-activity record for the activity history. getUserActivity
 * is the entry point: for a typed, matching result it builds the activity header, then attaches
 * the tracked item and its source, then adds the device location from LocationMonitor. The three
 * private builders only read the result and share no state. Any result that is missing, of unknown
 * type or unmatched gives null.
 */
package com.sonyericsson.trackid.util;

import android.location.Location;

import com.sonyericsson.trackid.location.LocationMonitor;
import com.velnenor.acr.sdk.api.IAcrResult;
import com.velnenor.trackidcommon.models.useractivity.Source;
import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

/**
 * Helper class for transforming a {@link IAcrResult} to {@link TrackedObject} and {@link UserActivityData}.
 */
public class ResultHelper {

    /**
     * Returns null unless the result exists, has a type other than UNKNOWN and reports a match;
     * the ResultWrapper error results fail both checks, so they always give null.
     */
    public static UserActivityData getUserActivity(IAcrResult result) {
        UserActivityData userActivityData = null;
        if (result != null && !IAcrResult.Type.UNKNOWN.equals(result.getType()) && result.isMatch()) {
            userActivityData = buildUserActivity(result);
            userActivityData.object = buildTrackedObject(result);
            userActivityData.source = buildUserSource(result);
            LocationMonitor locationMonitor = LocationMonitor.getInstance();
            Location location = locationMonitor.getLocation();
            // Coordinates and accuracy are copied only when a location is known and the result
            // carries no fingerprint; otherwise the three location fields keep their defaults.
            if (location != null && result.getFingerprint() == null) {
                userActivityData.longitude = location.getLongitude();
                userActivityData.latitude = location.getLatitude();
                userActivityData.locationAccuracy = location.getAccuracy();
            }
        }
        return userActivityData;
    }

    private static TrackedObject buildTrackedObject(IAcrResult result) {
        TrackedObject object = new TrackedObject();
        object.id = result.getId();
        // id and trackId both take the result id.
        object.trackId = result.getId();
        // Music results fill track fields: the subtitle serves as both artist and album artist,
        // and the source name and id serve as album and album id. Any other type keeps only the
        // generic title and subtitle.
        if (IAcrResult.Type.MUSIC.equals(result.getType())) {
            object.track = result.getTitle();
            object.artist = result.getSubTitle();
            object.album = result.getSourceName();
            object.albumId = result.getSourceId();
            object.albumArtist = result.getSubTitle();
        } else {
            object.title = result.getTitle();
            object.subtitle = result.getSubTitle();
        }
        object.duration = result.getDuration();
        object.recognitionOffset = result.getRecognitionOffset();
        return object;
    }

    private static UserActivityData buildUserActivity(IAcrResult result) {
        UserActivityData userActivity = new UserActivityData();
        // The activity id is the receive time in milliseconds written as a decimal string, e.g.
        // 12345 becomes "12345". That same number also goes into published.
        userActivity.id = result.received() + "";
        userActivity.published = result.received();
        userActivity.objectType = result.getType().getObjectType();
        return userActivity;
    }

    private static Source buildUserSource(IAcrResult result) {
        Source source = new Source();
        source.id = result.getSourceId();
        source.name = result.getSourceName();
        source.airingTime = result.getAiringInfo();
        return source;
    }
}
