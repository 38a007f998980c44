package com.sonyericsson.trackid.pendingsearch;

import java.nio.charset.Charset;

/**
 * Represents a pending item in TrackID.
 */
public class PendingItem {

    private String mItemId;
    private String mFingerprint;
    private long mTimeStamp;

    /**
     * Create a new PendingItem.
     * 
     * @param itemId An id for the item.
     * @param fingerprint The fingerprint used for online identification.
     * @param timeStamp The time stamp of the item.
     */
    public PendingItem(String itemId, byte[] fingerprint, long timeStamp) {
        mItemId = itemId;
        // The fingerprint is kept as a UTF-8 string and encoded back on each getFingerprint call,
        // which returns a new array every time. A null fingerprint throws NullPointerException
        // here.
        mFingerprint = new String(fingerprint, Charset.forName("UTF-8"));
        mTimeStamp = timeStamp;
    }

    /**
     * @return The item id of this pending item.
     */
    public String getItemId() {
        return mItemId;
    }

    /**
     * @return The fingerprint of this pending item.
     */
    public byte[] getFingerprint() {
        return mFingerprint.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * @return The time stamp of this pending item.
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }
}
