package com.velnenor.acr.sdk.api;

import java.io.Serializable;

/**
 * Wrap all music identification results into one class.
 */
public class TrackingResult implements Serializable {
    /**
     * No serialVersionUID is declared, so adding, removing or changing fields changes the computed
     * default, and older serialized instances will no longer deserialize.
     */
    private String mIxdavanId;

    private long mTrackingTimestampMs;
    private byte[] mFingerprint;
    private String mTitle;
    private String mArtist;
    private String mAlbumArtist;
    private String mAlbumName;

    /**
     * Both flags default to false until a setter runs. A network error and a match are set
     * independently of each other.
     */
    private boolean mIsMatch;

    private boolean mNetworkError;

    /**
     * Constructor
     */
    public TrackingResult() {
        // Only this constructor stamps the current time.
        mTrackingTimestampMs = System.currentTimeMillis();
    }

    /**
     * Constructor
     *
     * @param fingerprint
     *            Fingerprint associated with the audio track. The fingerprint
     *            can be extracted form the {@code TrackingResult} object.
     */
    public TrackingResult(byte[] fingerprint) {
        // The timestamp stays 0 here unless setTrackingTimeStampMs is called. The array is stored
        // without copying, so later changes by the caller show through.
        mFingerprint = fingerprint;
    }

    /**
     * Creates a TrackingResult from an ACR result: its id, title, artist, album artist, source
     * (the album of a music result), match and network error flags, fingerprint and received time.
     *
     * @param acrResult input
     * @return the TrackingResult
     */
    public static TrackingResult fromAcrResult(IAcrResult acrResult) {
        TrackingResult trackingResult = new TrackingResult(acrResult.getFingerprint());
        trackingResult.setTrackingTimeStampMs(acrResult.received());
        trackingResult.setIxdavanId(acrResult.getId());
        trackingResult.setTitle(acrResult.getTitle());
        trackingResult.setArtist(acrResult.getArtist());
        trackingResult.setAlbumArtist(acrResult.getAlbumArtist());
        trackingResult.setAlbumName(acrResult.getSourceName());
        trackingResult.setIsMatch(acrResult.isMatch());
        trackingResult.setIsNetworkError(acrResult.isNetworkError());
        return trackingResult;
    }

    /**
     * Get the Ixdavan ID associated with this result.
     *
     * @return This result's Ixdavan Id (GNID)
     */
    public String getIxdavanId() {
        return mIxdavanId;
    }

    /**
     * Set the Ixdavan ID associated with this result.
     *
     * @param ixdavanId
     *            This result's Ixdavan Id (GNID)
     */
    public void setIxdavanId(String ixdavanId) {
        mIxdavanId = ixdavanId;
    }

    /**
     * Get the tracking result timestamp.
     *
     * @return Tracking result creation time in milliseconds
     */
    public long getTrackingTimeStampMs() {
        return mTrackingTimestampMs;
    }

    /**
     * Set the tracking result timestamp.
     *
     * @param trackingTimeStampMs
     *            Tracking result creation time in milliseconds
     */
    public void setTrackingTimeStampMs(long trackingTimeStampMs) {
        mTrackingTimestampMs = trackingTimeStampMs;
    }

    /**
     * Set if this result is a match or not.
     *
     * @param match
     *            true if the result is a match. false otherwise.
     */
    public void setIsMatch(boolean match) {
        mIsMatch = match;
    }

    /**
     * Returns true if this result is a match.
     *
     * @return true if the result is a match. false if not.
     */
    public boolean isMatch() {
        return mIsMatch;
    }

    /**
     * Set the track title
     *
     * @param title
     *            A string containing the title of the song
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Get the track title string
     *
     * @return the song title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Set the artist name
     *
     * @param artist
     *            A string containing the artist name
     */
    public void setArtist(String artist) {
        this.mArtist = artist;
    }

    /**
     * Get the artist name
     *
     * @return A string containing the artist name
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * Set the album artist name
     *
     * @param albumArtist
     *            A string containing the album artist name
     */
    public void setAlbumArtist(String albumArtist) {
        this.mAlbumArtist = albumArtist;
    }

    /**
     * Get the album artist name
     *
     * @return A string containing the album artist name
     */
    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    /**
     * Set the album name
     *
     * @param albumName
     *            A string containing the album name
     */
    public void setAlbumName(String albumName) {
        this.mAlbumName = albumName;
    }

    /**
     * Get the album name
     *
     * @return A string containing the album name
     */
    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * Set the fingerprint
     *
     * @param fingerprint
     *            the fingerprint of an audio track
     */
    public void setFingerprint(byte[] fingerprint) {
        // The array is stored as given, not copied.
        this.mFingerprint = fingerprint;
    }

    /**
     * Get the fingerprint
     *
     * @return The fingerprint for the audio sample
     */
    public byte[] getFingerprint() {
        // This returns the stored array itself, so a caller that modifies it also modifies this
        // result.
        return mFingerprint;
    }

    /**
     * Check if this result was caused by a network error.
     * @return true if a network error has occured. False otherwise.
     */
    public boolean isNetworkError() {
        return mNetworkError;
    }

    public void setIsNetworkError(boolean networkError) {
        mNetworkError = networkError;
    }

}
