package com.sonyericsson.trackid.parallax;

import android.view.View;
import android.widget.ImageView;

/**
 * ParallaxViewInformation.
 *
 */
public interface ParallaxViewInformation {

    /**
     * @return the Type of parallax that we want.
     * @see ParallaxType
     */
    public ParallaxType getParallaxType();

    /**
     * @return the container View that keeps some album art on the screen during scrolling.
     */
    View getAlbumArtsContainerView();

    /**
     * @return the View that keeps the ixdavan logo on the screen during scrolling.
     */
    View getFooterView();

    /**
     * @return the View that contains the track id items and is translated in Y.
     */
    View getContentView();

    /**
     * @return an ImageView of the album art.
     */
    ImageView getAlbumArtView();

    /**
     * @return the height of the displayed track id result before the parallax occurs
     * the value decides where in the ParallaxScrollView the scroll view is started.
     */
    Integer getStartPosition();

    /**
     * @return a saved position for the ParallaxScrollView. This is used for when the parallax
     * is left in an unfinished state such as going between tabs.
     */
    Integer getSavedPosition();

    /**
     * Clears saved position.
     */
    void clearSavedPosition();

    /**
     * This is used for INSERT_TOP_VIEW, this is the color of the inserted top view.
     *
     * @return a dominant color to represent the album art or null.
     */
    Integer getDominantColor();
}
