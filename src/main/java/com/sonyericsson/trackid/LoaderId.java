/*
 * Identifies loaders by kind, with ID_UNKNOWN as the first constant.
 */
package com.sonyericsson.trackid;

public enum LoaderId {
    ID_UNKNOWN,
    CHART,
    COUNTRY,
    TRACK_DETAILS,
    ARTIST_INFO,
    ALBUM,
    LIVE,
    PLAYLIST,
}
