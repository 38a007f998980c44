package com.sonyericsson.trackid.activity.artist;

/**
 * Listener for when the ArtistImageView has changed size.
 */
public interface ArtistImageViewListener {

    /**
     * Called when the image size has changed.
     *
     * @param oldWidth the old width
     * @param oldHeight the old height
     * @param newWidth the new width
     * @param newHeight the new height
     */
    void onImageSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight);
}
