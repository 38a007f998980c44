package com.sonyericsson.trackid.flux.ads;

/**
 * Identifies an ad placement by its guid and placement id.
 */
class FluxAdPlacementId {
    String mPlacementId;
    String mGuid;

    FluxAdPlacementId(String guid, String placementId) {
        mPlacementId = placementId;
        mGuid = guid;
    }

    boolean equal(FluxAdPlacementId other) {
        // Null other yields false; null fields on other throw NullPointerException.
        return other != null && other.mGuid.equals(mGuid) && other.mPlacementId.equals(mPlacementId);
    }
}
