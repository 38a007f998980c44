package com.sonyericsson.trackid.ads;

/**
 * Facebook placement ids as they are shown in logs.
 */
public class FanAdId {

    /**
     * Returns a log-friendly text naming the placement id; null gives "placement: null".
     */
    public static String getPlacementIdString(String placementId) {
        return "placement: " + placementId;
    }
}
