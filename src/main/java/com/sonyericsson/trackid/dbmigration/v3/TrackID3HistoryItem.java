/*
 * Holds one pending TrackID3 match and converts its stored date text to epoch milliseconds when it
 * is constructed, so callers get a numeric timestamp.
 */
package com.sonyericsson.trackid.dbmigration.v3;

import com.velnenor.trackidcommon.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TrackID3HistoryItem {

    /**
     * The quoted 'T' and 'Z' are literals, so the text is read in the formatter's default time
     * zone, not as UTC.
     */
    private static final String DATE_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private final String matchId;
    private String publicId;
    private String track;
    private String artist;
    private long trackingTimestampMs;

    TrackID3HistoryItem(String matchId,
            String publicId,
            String track,
            String artist,
            String date) {

        this.matchId = matchId;
        this.publicId = publicId;
        this.track = track;
        this.artist = artist;
        try {
            DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.US);
            // An unparsable date logs a warning and falls back to the current time, so the item
            // still gets a timestamp and can be migrated.
            trackingTimestampMs = dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            Log.w("Could not parse the date of the migrated item. Will use current time instead.");
            trackingTimestampMs = System.currentTimeMillis();
        }
    }

    public String getMatchId() {
        return matchId;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getTrack() {
        return track;
    }

    public String getArtist() {
        return artist;
    }

    public long getTrackingTimestampMs() {
        return trackingTimestampMs;
    }
}
