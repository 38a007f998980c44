/*
 * Wraps a posted event: a type string, a formatted timestamp, an optional location and the
 * activity payload. The two factory methods differ only in the type constant they set, music or
 * TV. Location groups latitude, longitude and accuracy into one nested object, which stays null
 * when there is no usable fix.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;

public class PostActivityEvent extends JsonEntity {

    public static final String EVENT_TYPE_MUSIC = "com.sony.acr.event.trackmusic-v1";
    public static final String EVENT_TYPE_TV = "com.sony.acr.event.tracktv-v1";

    public String type;
    public String timestamp;
    public Location location;
    public PostActivityData data;

    public static PostActivityEvent newMusicActivityEvent() {
        PostActivityEvent event = new PostActivityEvent();
        event.type = EVENT_TYPE_MUSIC;
        return event;
    }

    public static PostActivityEvent newTvActivityEvent() {
        PostActivityEvent event = new PostActivityEvent();
        event.type = EVENT_TYPE_TV;
        return event;
    }

    public static class Location {

        public double latitude;
        public double longitude;
        public float accuracy;

        public Location(double latitude, double longitude, float accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }
    }
}
