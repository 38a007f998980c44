package com.sonyericsson.trackid.activity.artist;

import android.os.Bundle;

import com.sonyericsson.trackid.activity.utils.Argument;

/**
 * Static class holding methods for generating a Bundle to pass for showing an ArtistInfoFragment.
 * @see com.sonyericsson.trackid.activity.artist.ArtistInfoFragment
 */
public class ArtistInfoArgs {

    /**
     * Generates a Bundle for passing arguments to an ArtistInfoFragment.
     * @param url Url to request artist information from
     * @param artist Name of artist
     * @param dominantColor Color to apply to the artist view
     * @return Bundle with values to set in arguments in the fragment
     */
    public static Bundle make(String url, String artist, Integer dominantColor) {
        // Null values are left out, so readers see a missing key rather than a null entry. These
        // key strings must match the readers, for example "URL_KEY" in ArtistInfoLoader.
        Bundle args = new Bundle();
        Argument.addIfNotNull(args, "URL_KEY", url);
        Argument.addIfNotNull(args, "key_artist", artist);
        Argument.addIfNotNull(args, "key_dominant_color", dominantColor);
        return args;
    }

    /**
     * Generates a Bundle for passing arguments to an ArtistInfoFragment.
     * @param url Url to request artist information from
     * @param artist Name of artist
     * @return Bundle with values to set in arguments in the fragment
     */
    public static Bundle make(String url, String artist) {
        // No dominant color is stored by this overload.
        return make(url, artist, null);
    }
}
