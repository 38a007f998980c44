/*
 * Keeps a copy of one matched TrackingResult's id, title, album name and artist, together with the
 * time and try number it was recorded at, and returns them through plain getters.
 */
package com.velnenor.acr.sdk.analytics;

import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.util.Log;

/**
 * Represents the last recording result that was obtained.
 */
public class Match {

    private static final String TAG = Match.class.getSimpleName();

    private String mTrackGnid;
    private String mTrackName;
    private String mAlbumName;
    private String mArtistName;
    private long mTimestamp;
    private int mLastTry;

    /**
     * A null result leaves every field at its default (null strings, zero timestamp and try). If a
     * getter throws, the fields set before the throw keep their values, the rest stay default, and
     * the exception is only logged.
     */
    public Match(TrackingResult trackingResult, long timestamp, int lastTry) {
        if (trackingResult != null) {
            try {
                mTrackGnid = trackingResult.getIxdavanId();
                mTrackName = trackingResult.getTitle();
                mAlbumName = trackingResult.getAlbumName();
                mArtistName = trackingResult.getArtist();
                mTimestamp = timestamp;
                mLastTry = lastTry;
            } catch (Exception e) {
                Log.w(TAG, "Initialization of Match object failed", e);
            }
        }
    }

    public long getTimestamp() {
        return mTimestamp;
    }
    public String getTrackGnid() {
        return mTrackGnid;
    }
    public String getTrackName() {
        return mTrackName;
    }
    public String getAlbumName() {
        return mAlbumName;
    }
    public String getArtistName() {
        return mArtistName;
    }
    public int getLastTry() {
        return mLastTry;
    }
}
