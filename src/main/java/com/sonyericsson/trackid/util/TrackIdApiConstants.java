package com.sonyericsson.trackid.util;

/**
 * TrackID API related constants.
 */
public final class TrackIdApiConstants {

    /**
     * REST API content type for album objects.
     */
    public static final String CONTENT_TYPE_ALBUM = "application/com.velnenor.acr.music.album"
            + "+json";

    /**
     * Unlike the content types in this class, this value has no "+json" suffix.
     */
    public static final String REL_TYPE_TRACK = "application/com.velnenor.acr.music.track";

    /**
     * REST API content type for artist objects.
     */
    public static final String CONTENT_TYPE_ARTIST =
            "application/com.velnenor.acr.music.artist+json";

    /**
     * REST API content type for tracks trending objects.
     */
    public static final String CONTENT_TYPE_TRACKS_TRENDING =
            "application/com.velnenor.acr.music.artist.tracks.trending+json";

    /**
     * REST API content type for albums trending objects.
     */
    public static final String CONTENT_TYPE_ALBUMS_TRENDING =
            "application/com.velnenor.acr.music.artist.albums.trending+json";

    /**
     * REST API relation type for albums trending objects.
     */
    public static final String REL_TYPE_ALBUMS_TRENDING = "albums.trending";

    /**
     * REST API relation type for track trending objects.
     */
    public static final String REL_TYPE_TRACKS_TRENDING = "tracks.trending";

    /**
     * The private constructor stops instantiation; the class only holds constants.
     */
    private TrackIdApiConstants() {
    }
}
