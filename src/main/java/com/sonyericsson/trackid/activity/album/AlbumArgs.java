package com.sonyericsson.trackid.activity.album;

import android.os.Bundle;

import com.sonyericsson.trackid.activity.utils.Argument;
import com.velnenor.trackidcommon.models.Link;

/**
 * Factory methods for creating static arguments for AlbumActivity
 */
public class AlbumArgs {

    /**
     * Every method in the class has to go through this method to actually make the
     * bundle, this makes it convenient to have all the keys in one place.
     *
     * @param album         The album title.
     * @param artist        The artist.
     * @param albumHref     The URL the album is loaded from.
     * @param imageLink     The Link to the album art.
     * @param dominantColor The dominant color of the album art, may be null if not set.
     * @param artistName    The artist name, stored under the same key as the artist.
     * @param timestamp     The published timestamp.
     */
    private static Bundle make(final String album, final String artist, final String albumHref,
            final Link imageLink, final Integer dominantColor, final String artistName, final Long timestamp) {
        // Null values are skipped, so an absent key means "not given". AlbumFragment checks for
        // the dominant colour key with hasExtra and falls back when it is missing.
        Bundle bundle = new Bundle();
        Argument.addIfNotNull(bundle, "URL_KEY", albumHref);
        Argument.addIfNotNull(bundle, "url-album-art-key", imageLink);
        Argument.addIfNotNull(bundle, "key_album", album);
        Argument.addIfNotNull(bundle, "key_artist", artist);
        Argument.addIfNotNull(bundle, "key_dominant_color", dominantColor);
        // This is written after artist under the same key, so a non-null artistName replaces
        // artist. When artistName is null, artist stays.
        Argument.addIfNotNull(bundle, "key_artist", artistName);
        Argument.addIfNotNull(bundle, "key_published", timestamp);
        return bundle;
    }

    /**
     * Only to be used when there is no timestamp available
     */
    public static Bundle make(final String album, final String artist, final String albumHref,
            final Link imageLink, final Integer dominantColor) {
        // Passes null for artistName and timestamp, so neither is written and key_artist comes
        // only from artist.
        return make(album, artist, albumHref, imageLink, dominantColor, null, null);
    }

    /**
     * Make an album bundle without image link or dominant color
     * @param album  the album title
     * @param artist  the artist
     * @param albumHref  the URL the album is loaded from
     * @return  a Bundle object with the album details
     */
    public static Bundle make(final String album, final String artist, final String albumHref) {
        // Without an image link or colour, AlbumFragment falls back to the loaded album's image
        // and the default background colour.
        return make(album, artist, albumHref, null, null, null, null);
    }
}
