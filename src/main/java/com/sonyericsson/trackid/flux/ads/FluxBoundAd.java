package com.sonyericsson.trackid.flux.ads;

/**
 * Combination of mFanAd and the mFluxAdPlacementId it is bound to.
 */
class FluxBoundAd {
    FanAd mFanAd;
    FluxAdPlacementId mFluxAdPlacementId;

    /**
     * Stores both references as given; neither is checked for null.
     */
    FluxBoundAd(FanAd fanAd, FluxAdPlacementId fluxAdPlacementId) {
        mFanAd = fanAd;
        mFluxAdPlacementId = fluxAdPlacementId;
    }
}
