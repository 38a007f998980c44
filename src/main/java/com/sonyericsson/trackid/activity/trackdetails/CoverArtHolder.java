/*
 * Keeps one cover art drawable in a static field that any caller can set and read.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.graphics.drawable.Drawable;

/**
 * Holds cover art
 */
public class CoverArtHolder {

    private static Drawable sCoverArt;

    public static Drawable getCoverArt() {
        return sCoverArt;
    }

    public static void setCoverArt(Drawable coverArt) {
        sCoverArt = coverArt;
    }

}
