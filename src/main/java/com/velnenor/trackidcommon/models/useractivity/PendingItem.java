/*
 * Holds a pending item, made of a fingerprint byte array and its save time, and formats that time
 * for display.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.util.Util;

import java.sql.Date;

public class PendingItem {

    public String id;
    public byte[] fingerprint;
    public String timestamp; // item save timestamp in milliseconds

    public PendingItem() {
    }

    public PendingItem(PendingItem src) {
        id = src.id;
        // The fingerprint array is shared with src, not copied, so a change made through either
        // instance shows in both.
        fingerprint = src.fingerprint;
        timestamp = src.timestamp;
    }

    public String getFormattedTimestamp() {

        // timestamp must parse as a long. Null or non-numeric text throws NumberFormatException
        // here, and that exception is outside the try block.
        long pendingItemTimestamp = Long.parseLong(timestamp);
        Date lastUpdated = new Date(pendingItemTimestamp);

        String timeStr;
        try {
            timeStr = Util.formatPendingTime(lastUpdated);
        } catch (IllegalArgumentException e) { // parse error
            timeStr = lastUpdated.toString();
        }
        return timeStr;
    }
}
