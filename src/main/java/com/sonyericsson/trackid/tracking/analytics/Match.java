package com.sonyericsson.trackid.tracking.analytics;

import com.sonyericsson.trackid.tracking.TrackingResult;
import com.velnenor.trackidcommon.util.Log;

/**
 * This struct stores data regarding a TrackingResult.
 * It is used by {@link TrackingAnalytics} to keep the previous match, so that a new
 * identification shortly after a match can be tracked as a retry of that match.
 */
public class Match {
    /** The time in milliseconds when the Match was created. */
    private long mTimestamp;

    /** The Ixdavan ID of the match. */
    private String mTrackGnid;

    /** The track name of the match. */
    private String mTrackName;

    /** The album name of the match. */
    private String mAlbumName;

    /** The artist name of the match. */
    private String mArtistName;

    /**
     * Tells what "try" this was, ie. 1,2,3,4...
     */
    private int mLastTry;

    /**
     * Creates a match based on a TrackingResult.
     * Null values and exceptions are handled gracefully.
     * When an exception occurs, the fields not yet assigned keep their default values.
     * @param trackingResult The TrackingResult to store.
     * @param timestamp The time in milliseconds.
     * @param lastTry Which "try" this was, ie. 1,2,3,4...
     */
    public Match(TrackingResult trackingResult, long timestamp, int lastTry) {
        try {
            if (trackingResult != null) {
                this.mTrackGnid = trackingResult.getIxdavanId();
                this.mTrackName = trackingResult.getTitle();
                this.mAlbumName = trackingResult.getAlbumName();
                this.mArtistName = trackingResult.getArtist();
                this.mTimestamp = timestamp;
                this.mLastTry = lastTry;
            }
        } catch (Exception e) {
            Log.w("Initialization of Match object failed", e);
            // Default values will remain at the fields not yet assigned.
        }
    }

    /**
     * @return the timestamp in milliseconds
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * @return string representation of the Ixdavan ID.
     */
    public String getTrackGnid() {
        return mTrackGnid;
    }

    /**
     * @return string representation of the TrackName.
     */
    public String getTrackName() {
        return mTrackName;
    }

    /**
     * @return string representation of the AlbumName.
     */
    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * @return string representation of the ArtistName.
     */
    public String getArtistName() {
        return mArtistName;
    }

    /**
     * @return An int with information on which "try" this was, ie. 1,2,3,4...
     */
    public int getLastTry() {
        return mLastTry;
    }
}
