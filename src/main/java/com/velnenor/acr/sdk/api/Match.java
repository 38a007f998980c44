package com.velnenor.acr.sdk.api;

import com.velnenor.trackidcommon.util.Log;

/**
 * Class that holds the information when/if there was a match.
 */
public class Match {

    private static final String TAG = Match.class.getSimpleName();

    private long mTimestamp;
    private int mLastTry;
    private String mTrackGnid;
    private String mTrackName;
    private String mAlbumName;
    private String mArtistName;

    /**
     * Constructor a new match object.
     *
     * @param result
     *                    the tracking result received from recognition
     * @param trackingTimeStampMs
     *                    the timestamp associated with the tracking result.
     * @param lastTry
     *                    indicates if this identification was a result of a last resort
     *                    fingerprinting or not. Values should be ACR_RECOGNIZE_NORMAL or
     *                    ACR_RECOGNIZE_LAST_TRY.
     */
    public Match(TrackingResult result, long trackingTimeStampMs, int lastTry) {

        // With a null result, every field keeps its default (null or 0). If a getter throws, the
        // fields assigned before it stay set and the rest stay at their defaults.
        try {
            if (result != null) {
                mTrackGnid = result.getIxdavanId();
                mTrackName = result.getTitle();
                mAlbumName = result.getAlbumName();
                mArtistName = result.getArtist();
                // The timestamp comes from the parameter rather than from
                // result.getTrackingTimeStampMs().
                mTimestamp = trackingTimeStampMs;
                mLastTry = lastTry;
            }
        } catch (Exception e) {
            Log.w(TAG, "Initialization of Match object failed", e);
        }
    }

    /**
     * This returns 0 if the match was built from a null result or if initialization failed before
     * this field was set.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * getLastTry
     *
     * @return
     *         if this match originated from a last try fingerprinting
     *         ACR_RECOGNIZE_LAST_TRY is returned. If not ACR_RECOGNIZE_NORMAL
     *         is returned.
     */
    public int getLastTry() {
        return mLastTry;
    }

    /**
     * getTrackGnid
     *
     * @return Ixdavan ID of the matching track.
     */
    public String getTrackGnid() {
        return mTrackGnid;
    }

    /**
     * getTrackName
     *
     * @return Track name of the matching track.
     */
    public String getTrackName() {
        return mTrackName;
    }

    /**
     * getAlbumName
     *
     * @return Album name of the matching track.
     */
    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * getArtistName
     *
     * @return Artist name of the matching track.
     */
    public String getArtistName() {
        return mArtistName;
    }
}
