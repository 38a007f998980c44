/*
 * Represents one recognition activity in the app, whether created locally, migrated or loaded from
 * the server, and defines its identity, its order and its image. Equality and hashing go by the
 * tracked object's id. Ordering compares published times at whole-second precision, with newer
 * items first. hasExpired checks whether two activities' published times differ by more than a
 * window derived from track duration. The nested ObjectType maps the stored short type to the
 * action and full media type used when posting.
 */
package com.velnenor.trackidcommon.models.useractivity;

import android.text.TextUtils;

import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.models.Link;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserActivityData implements Comparable<UserActivityData> { // ordered newest first

    public String id;
    public String objectType;
    public Long published;
    public Source source;
    public TrackedObject object;
    public Integer submitted;
    public String sourceType;
    public Integer attempts;

    public double latitude;
    public double longitude;
    public float locationAccuracy;
    public Link fullLink;
    public Link mImageLink;

    public boolean isMigrated = false;
    public boolean isLocal;
    /**
     * Five minutes in milliseconds: 5 × 60000 = 300000.
     */
    private static final long DEFAULT_EXPIRATION_TIME = 5 * TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);


    @Override
    public boolean equals(Object obj) {
        boolean retval = false;
        if(obj instanceof UserActivityData) {
            UserActivityData otherActivity = (UserActivityData) obj;
            // Two activities without a non-empty object id are never equal, not even to
            // themselves, so lookups by equals cannot find such items.
            if (object != null && !TextUtils.isEmpty(object.id)
                    && otherActivity.object != null && !TextUtils.isEmpty(otherActivity.object.id)) {
                retval = object.id.equals(otherActivity.object.id);
            }
        }
        return retval;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when object or its id is null, so only activities that have
        // an object id can go into hash-based collections.
        return object.id.hashCode();
    }

    public boolean newerThan(UserActivityData activityData) {
        // Compares whole seconds, so 1000 ms and 1999 ms tie (both 1) while 2000 ms is newer.
        // published must be non-null on both sides.
        return activityData != null && (published / 1000) > (activityData.published / 1000);
    }

    public boolean olderThan(UserActivityData activityData) {
        return activityData != null && (published / 1000) < (activityData.published / 1000);
    }

    /**
     * Returns true if the object has expired. More than twice the duration or if no duration more than 5 minutes.
     * @param activityData the object to compare
     * @return true if expired, false otherwise
     */
    public boolean hasExpired(UserActivityData activityData) {
        boolean expired = false;
        if (activityData != null) {
            // Both published values must be non-null. The other activity's duration takes
            // precedence over this one's.
            long timeDiff = Math.abs(published - activityData.published);
            long duration = 0;
            if (activityData.object != null && activityData.object.duration != null) {
                duration = activityData.object.duration.longValue();
            } else if (object != null && object.duration != null) {
                duration = object.duration.longValue();
            }
            // Durations are taken as milliseconds: a 180000 ms track gives a 360000 ms window, so
            // a 400000 ms gap counts as expired. A zero, negative or missing duration falls back
            // to 300000 ms.
            duration = duration > 0 ? duration * 2 : DEFAULT_EXPIRATION_TIME;
            expired = timeDiff > duration;
        }
        return expired;
    }

    public Link getImageLink() {
        // object must be non-null here. If object.imageLink is non-null but has an empty href,
        // mImageLink is not consulted and generated art is used directly.
        Link ret = object.imageLink;
        if (null == ret) {
            ret = mImageLink;
        }
        if (ret == null || TextUtils.isEmpty(ret.href)) {
            ret = getFigurativeArtLink();
        }
        return ret;
    }

    public Link getFigurativeArtLink() {
        Link ret = new Link();
        // The seed is the album, else the artist, else the track. It is null when object is null
        // or all three are null, and that null is passed to the art creator.
        String seed = getFigurativeArtSeed();
        ret.href = FigurativeArtCreator.getAlbumArtUrl(seed);
        return ret;
    }

    private String getFigurativeArtSeed() {
        String albumText = null;
        if (object != null) {
            albumText = object.album;
            if (albumText == null) {
                albumText = object.artist;
                if (albumText == null) {
                    albumText = object.track;
                }
            }
        }
        return albumText;
    }

    @Override
    public int compareTo(UserActivityData another) {
        int retval = 0;
        if (newerThan(another)) {
            retval = -1;
        } else if (olderThan(another)) {
            retval = +1;
        }
        return retval;
    }

    public enum ObjectType {
        /**
         * Only one constant exists. type is the stored short form, action is the posted verb and
         * fullType is the media type that FullTrack uses for track URIs.
         */
        TRACK("track", "listen", "application/com.velnenor.acr.music.track+json");

        private final String type;
        private final String action;
        private final String fullType;

        ObjectType(String type, String action, String fullType) {
            this.type = type;
            this.action = action;
            this.fullType = fullType;
        }

        /**
         * Filled once by the static block from each constant's short type; fromString returns null
         * for an unknown or null key.
         */
        private static final Map<String, ObjectType> stringToEnum = new HashMap<>();

        static {
            for (ObjectType objectType : values()) {
                stringToEnum.put(objectType.type, objectType);
            }
        }

        public static ObjectType fromString(String objectType) {
            return stringToEnum.get(objectType);
        }

        public String getType() {
            return type;
        }

        public String getAction() {
            return action;
        }

        public String getFullType() {
            return fullType;
        }
    }
}
