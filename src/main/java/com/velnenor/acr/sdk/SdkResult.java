/*
 * A mutable, serializable holder for one recognition result plus its timing stamps. It can be
 * built from a bare type, copied from another IAcrResult, read from the SDK's GnResult, or built
 * by fromTrackingResult from the service's TrackingResult. Match state comes only from the match
 * count: isMatch means at least one match and isMultiMatch means more than one. The receive time
 * starts as the construction time and setReceived can replace it. The three timing setters store
 * stamps, and the duration getters subtract them.
 */
package com.velnenor.acr.sdk;

import android.support.annotation.NonNull;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Metadata.GnResult;
import com.ixdavan.gnsdk.MetadataACR.GnAcrMatch;
import com.ixdavan.gnsdk.MetadataVideo.GnVideoTitle;

import com.velnenor.acr.sdk.api.IAcrResult;
import com.velnenor.acr.sdk.api.TrackingResult;

import java.io.Serializable;

/**
 * Defines an ACR result.
 */
public class SdkResult implements IInternalResult, Serializable {

    private long mConnectingTime;
    private boolean mNetworkError;
    private boolean mThreadPoolFullError;
    private String mSpotifyId;
    private long mFingerprintStarted;
    private long mFingerprintGenerated;
    private byte[] mFingerprint;
    private String mId;
    private Type mType;
    /**
     * Milliseconds from System.currentTimeMillis at construction, unless setReceived replaces it;
     * it is the end point for getTotalTime.
     */
    private long mRecieved;
    /**
     * The number of matches; 0 means no match and 2 or more means a multi-match.
     */
    private int mCount;
    private String mTitle;
    private String mArtist;
    private String mSubTitle;
    private long mDuration;
    private String mSourceName;
    private String mAlbumArtist;
    private String mAlbumId;
    private String mAlbumYear;
    private String mSourceId;
    private String mAiringInfo;
    /**
     * For GnResult input this is the parsed adjusted position of the first match; otherwise only
     * setRecognitionOffset sets it.
     */
    private long mRecognitionOffset;

    /**
     * The count starts at 0, so the result is not a match until setCount raises it.
     */
    public SdkResult(Type type) {
        this.mType = type;
        this.mRecieved = System.currentTimeMillis();
    }

    /**
     * The receive time is the moment of copying, not the source's time. A matching source is
     * stored with count 1 even if it was a multi-match, and its recognition offset is not copied.
     * A non-matching source leaves the type, the texts and the count unset, and only its
     * fingerprint, if any, is kept.
     */
    public SdkResult(@NonNull IAcrResult acrResult) {
        mRecieved = System.currentTimeMillis();
        if (acrResult.isMatch()) {
            mCount = 1;
            mAlbumArtist = acrResult.getAlbumArtist();
            mArtist = acrResult.getArtist();
            mId = acrResult.getId();
            mType = acrResult.getType();
            mTitle = acrResult.getTitle();
            mAlbumId = acrResult.getAlbumId();
            mSubTitle = acrResult.getSubTitle();
            mDuration = acrResult.getDuration();
            mSourceId = acrResult.getSourceId();
            mAlbumYear = acrResult.getAlbumYear();
            mSourceName = acrResult.getSourceName();
            mAiringInfo = acrResult.getAiringInfo();
        } else if (acrResult.getFingerprint() != null) {
            mFingerprint = acrResult.getFingerprint();
        }
    }

    /**
     * A result of the SDK's ACR lookup: the number of its matches and, from the first match, the
     * title, subtitle and the position in the programme (the recognition offset); a TV result when
     * the match names its airing, else a video result. A result whose metadata cannot be read
     * counts as no match.
     */
    public SdkResult(@NonNull GnResult gnResult) {
        // Sets the receive time and VIDEO as the default type before parsing; a TV airing in the
        // match can later switch the type to TV.
        this(Type.VIDEO);
        try {
            int count = gnResult.getAcrMatchCount();
            // Only a positive count leads to reading a match, and the match read is the one at
            // index 1.
            GnAcrMatch match = count > 0 ? gnResult.getAcrMatch(1) : null;
            if (match != null) {
                if (match.getTvAiring() != null) {
                    mType = Type.TV;
                }
                GnVideoTitle title = match.getTitle();
                mTitle = title != null ? title.getDisplay() : null;
                GnVideoTitle subTitle = match.getSubTitle();
                mSubTitle = subTitle != null ? subTitle.getDisplay() : null;
                String position = match.getAdjustedPosition();
                if (position != null) {
                    // Surrounding whitespace is trimmed before parsing, e.g. " 1520 " gives 1520.
                    // Text that is not a number throws, and the catch below sets the count to 0,
                    // but the type and titles already set stay in place.
                    mRecognitionOffset = Long.parseLong(position.trim());
                }
            }
            // The count is stored only after every read has succeeded, so a failure at any earlier
            // step leaves the result unmatched.
            mCount = count;
        } catch (GnException | NumberFormatException e) {
            mCount = 0;
        }
    }

    /**
     * A result of the service's music SDKs as an ACR result: a music match with its track fields
     * when it matched (the artist also as subtitle and the album as source, as music results
     * carry them), else only the network error flag; the fingerprint is kept either way.
     */
    public static SdkResult fromTrackingResult(@NonNull TrackingResult trackingResult) {
        // The type is MUSIC even when nothing matched; in that case the count stays 0, so isMatch
        // is still false.
        SdkResult result = new SdkResult(Type.MUSIC);
        if (trackingResult.isMatch()) {
            result.setCount(1);
            result.setId(trackingResult.getIxdavanId());
            result.setTitle(trackingResult.getTitle());
            result.setSubTitle(trackingResult.getArtist());
            result.setArtist(trackingResult.getArtist());
            result.setAlbumArtist(trackingResult.getAlbumArtist());
            result.setSourceName(trackingResult.getAlbumName());
        }
        // The network-error flag and the fingerprint are copied whether or not the track matched.
        result.setNetworkError(trackingResult.isNetworkError());
        result.setFingerprint(trackingResult.getFingerprint());
        // Results made from a fingerprint alone carry no time; they keep the construction time.
        if (trackingResult.getTrackingTimeStampMs() > 0) {
            result.setReceived(trackingResult.getTrackingTimeStampMs());
        }
        return result;
    }

    @Override
    public void setFingerprintStarted(long time) {
        mFingerprintStarted = time;
    }

    @Override
    public void setFingerprintGenerated(long time) {
        mFingerprintGenerated = time;
    }

    @Override
    public void setConnectingTime(long time) {
        mConnectingTime = time;
    }

    public void setReceived(long received) {
        mRecieved = received;
    }

    @Override
    public long getTotalTime() {
        // Received time minus start time, e.g. a start at 1000 and a receipt at 4500 give 3500. If
        // the start was never set it is 0, and the raw receive stamp is returned.
        return mRecieved - mFingerprintStarted;
    }

    @Override
    public long getFingerprintTime() {
        // Generated minus started, e.g. 1000 and 1800 give 800.
        return mFingerprintGenerated - mFingerprintStarted;
    }

    @Override
    public long getWaitTime() {
        // Connecting minus generated, e.g. 1800 and 2100 give 300.
        return mConnectingTime - mFingerprintGenerated;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public long received() {
        return mRecieved;
    }

    /**
     * The only way besides the constructors to set the match state; isMatch and isMultiMatch read
     * this value.
     */
    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public boolean isMatch() {
        return mCount > 0;
    }

    @Override
    public boolean isMultiMatch() {
        return mCount > 1;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    @Override
    public String getSubTitle() {
        return mSubTitle;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    @Override
    public String getArtist() {
        return mArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        mAlbumArtist = albumArtist;
    }

    @Override
    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    public void setAlbumId(String albumId) {
        mAlbumId = albumId;
    }

    @Override
    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumYear(String albumYear) {
        mAlbumYear = albumYear;
    }

    @Override
    public String getAlbumYear() {
        return mAlbumYear;
    }

    public void setSpotifyId(String spotifyId) {
        mSpotifyId = spotifyId;
    }

    public String getSpotifyId() {
        return mSpotifyId;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    public void setRecognitionOffset(long recognitionOffset) {
        mRecognitionOffset = recognitionOffset;
    }

    @Override
    public long getRecognitionOffset() {
        return mRecognitionOffset;
    }

    public void setSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    @Override
    public String getSourceName() {
        return mSourceName;
    }

    public void setSourceId(String sourceId) {
        mSourceId = sourceId;
    }

    @Override
    public String getSourceId() {
        return mSourceId;
    }

    public void setAiringInfo(String airingInfo) {
        mAiringInfo = airingInfo;
    }

    @Override
    public String getAiringInfo() {
        return mAiringInfo;
    }

    public void setNetworkError(boolean networkError) {
        this.mNetworkError = networkError;
    }

    @Override
    public boolean isNetworkError() {
        return mNetworkError;
    }

    public void setThreadPoolFullError(boolean threadPoolFullError) {
        mThreadPoolFullError = threadPoolFullError;
    }

    @Override
    public boolean isThreadPoolFullError() {
        return mThreadPoolFullError;
    }

    public void setFingerprint(byte[] fingerprint) {
        mFingerprint = fingerprint;
    }

    @Override
    public byte[] getFingerprint() {
        return mFingerprint;
    }

}
