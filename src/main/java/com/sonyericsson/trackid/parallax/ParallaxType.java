package com.sonyericsson.trackid.parallax;

/**
 * ParallaxType.
 *
 */
public enum ParallaxType {

    /**
     * Default parallax type, just a continuously scrolled ParallaxScrollView.
     */
    DEFAULT,

    /**
     * Parallax type that inserts a view at the top of the ParallaxScrollView that
     * you can have a background on.
     */
    INSERT_TOP_VIEW,

    /**
     * Parallax type when you want the ParallaxScrollView to open in a scrolled position
     * and scroll up to reach the top.
     * The scrolled position is given by getStartPosition() in ParallaxViewInformation.
     */
    START_IN_SCROLLED_POSITION,

    /**
     * Parallax type when you want the ParallaxScrollView to open in a scrolled position
     * and scroll up to reach the top, with the album art zoomed in the start position.
     * The scrolled position is given by getStartPosition() in ParallaxViewInformation.
     */
    START_IN_SCROLLED_AND_ZOOMED_POSITION
}
