package com.sonyericsson.trackid.tracking;

import android.text.TextUtils;

import com.ixdavan.gnsdk.GnAlbum;
import com.ixdavan.gnsdk.GnAlbumIterable;
import com.ixdavan.gnsdk.GnAlbumIterator;
import com.ixdavan.gnsdk.GnArtist;
import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnTrack;

import java.io.Serializable;

/**
 * POJO to hold results of media tracking (sound input and recognition lookup).
 *
 */
public class TrackingResult implements Serializable {
    private long mTrackingTimestampMs;
    private boolean mIsMatch;
    private String mIxdavanId;
    private String mTitle;
    private String mArtist;
    private String mAlbumArtist;
    private String mAlbumName;

    /**
     * Constructor
     */
    public TrackingResult() {
        // The timestamp records object creation, not the time the audio was captured.
        mTrackingTimestampMs = System.currentTimeMillis();
    }

    /**
     * Creates a TrackingResult from a GnResponseAlbums.
     *
     * @param albums input
     * @return a TrackingResult, or null if input is empty or null.
     */
    public static TrackingResult fromGnResponseAlbums(GnResponseAlbums albums)
            throws GnException {
        TrackingResult trackingResult = null;
        // Null or zero albums returns null rather than a no-match result, so callers must handle
        // null.
        if (albums != null && albums.albums().count() > 0) {
            trackingResult = new TrackingResult();
            GnAlbumIterable iterable = albums.albums();
            GnAlbumIterator iterator = iterable.getIterator();
            // Only the first album is used; any further albums are ignored.
            GnAlbum album = iterator.next();
            GnTrack track = album.trackMatched();
            GnArtist artist = track.artist();
            trackingResult.setIxdavanId(track.gnId());
            trackingResult.setTitle(track.title().display());
            trackingResult.setAlbumName(album.title().display());
            String trackArtist = artist.name().display();
            String albumArtist = album.artist().name().display();
            // An empty track artist falls back to the album artist, which may itself be empty.
            if (TextUtils.isEmpty(trackArtist)) {
                trackArtist = albumArtist;
            }
            trackingResult.setAlbumArtist(albumArtist);
            trackingResult.setArtist(trackArtist);
            long numberOfAlbums = iterable.count();
            // A new result has mIsMatch false until this sets it from the album count.
            trackingResult.setIsMatch(numberOfAlbums > 0);
        }
        return trackingResult;
    }


    /**
     * Creates a TrackingResult from a result of the service-based recognition SDK.
     *
     * @param acrResult input
     * @return a TrackingResult with the input's match and track fields, or null if input is null.
     */
    public static TrackingResult fromAcrTrackingResult(com.velnenor.acr.sdk.api.TrackingResult acrResult) {
        TrackingResult trackingResult = null;
        if (acrResult != null) {
            trackingResult = new TrackingResult();
            trackingResult.setIxdavanId(acrResult.getIxdavanId());
            trackingResult.setTitle(acrResult.getTitle());
            trackingResult.setArtist(acrResult.getArtist());
            trackingResult.setAlbumArtist(acrResult.getAlbumArtist());
            trackingResult.setAlbumName(acrResult.getAlbumName());
            trackingResult.setIsMatch(acrResult.isMatch());
        }
        return trackingResult;
    }

    /**
     * @return the Ixdavan track ID.
     */
    public String getIxdavanId() {
        return mIxdavanId;
    }

    /**
     * Sets Ixdavan ID
     *
     * @param gnId
     */
    public void setIxdavanId(String gnId) {
        mIxdavanId = gnId;
    }

    /**
     * @return TrackingResult creation time stamp.
     */
    public long getTrackingTimeStampMs() {
        return mTrackingTimestampMs;
    }

    /**
     * True if TrackingResult is a positive or valid match.
     *
     * @param isMatch
     */
    public void setIsMatch(boolean isMatch) {
        mIsMatch = isMatch;
    }

    /**
     * @return true if this object represent a valid match.
     */
    public boolean isMatch() {
        return mIsMatch;
    }

    /**
     * Sets Title
     *
     * @param title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @return Title of matched media
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets Artist of  track
     *
     * @param artist
     */
    public void setArtist(String artist) {
        mArtist = artist;
    }

    /**
     * @return Artist of  track
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * Sets Artist of album
     *
     * @param albumArtist
     */
    public void setAlbumArtist(String albumArtist) {
        mAlbumArtist = albumArtist;
    }

    /**
     * @return Artist of album
     */
    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    /**
     * Sets Album of matched track
     *
     * @param albumName
     */
    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    /**
     * @return Album of matched track
     */
    public String getAlbumName() {
        return mAlbumName;
    }
}
