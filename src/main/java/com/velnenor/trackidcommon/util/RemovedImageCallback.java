package com.velnenor.trackidcommon.util;

/**
 * Interface used to get a callback when an image url is permanently removed.
 */
public interface RemovedImageCallback {

    /**
     * Called when the url has been reported as permanently removed.
     *
     * @param imageUrl The image URL that was permanently removed.
     */
    void imageUrlPermanentlyRemoved(String imageUrl);
}
