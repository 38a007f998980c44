/*
 * A base result that gives every IInternalResult method a neutral answer: the timing setters do
 * nothing, strings and the fingerprint are null, numbers are 0, flags are false and the type is
 * UNKNOWN. A subclass overrides only what it reports, such as the network-error flag with its
 * fingerprint, or the thread-pool-full flag. Because the type stays UNKNOWN and isMatch stays
 * false, these results never become user activities.
 */
package com.velnenor.acr.sdk;

public abstract class ResultWrapper implements IInternalResult {

    /**
     * The timing stamps are discarded, so the total, fingerprint and wait times below stay 0.
     */
    @Override
    public void setFingerprintStarted(long time) {
    }

    @Override
    public void setFingerprintGenerated(long time) {
    }

    @Override
    public void setConnectingTime(long time) {
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public Type getType() {
        // UNKNOWN is the value that ResultHelper.getUserActivity rejects before it reads anything
        // else.
        return Type.UNKNOWN;
    }

    @Override
    public long received() {
        return 0;
    }

    @Override
    public boolean isMatch() {
        return false;
    }

    @Override
    public boolean isMultiMatch() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getArtist() {
        return null;
    }

    @Override
    public String getAlbumArtist() {
        return null;
    }

    @Override
    public String getAlbumId() {
        return null;
    }

    @Override
    public String getAlbumYear() {
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getRecognitionOffset() {
        return 0;
    }

    @Override
    public String getSourceName() {
        return null;
    }

    @Override
    public String getSourceId() {
        return null;
    }

    @Override
    public String getAiringInfo() {
        return null;
    }

    @Override
    public boolean isNetworkError() {
        return false;
    }

    @Override
    public boolean isThreadPoolFullError() {
        return false;
    }

    @Override
    public byte[] getFingerprint() {
        return null;
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public long getFingerprintTime() {
        return 0;
    }

    @Override
    public long getWaitTime() {
        return 0;
    }
}
