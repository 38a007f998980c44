package com.sonyericsson.trackid.history.provider;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Constants defining the content provider's path, authority and columns.
 */
public class HistoryConstants {

    /** Constants cannot be externally instantiated. */
    private HistoryConstants() {
    }

    /** The permission needed to access content in the content provider. */
    public static final String TRACKID_PROVIDER_PERMISSION =
            "com.sonyericsson.permission.trackid3.HISTORY";

    /** The authority of this content provider. */
    public static final String AUTHORITY = "com.sonyericsson.trackid.history";

    /**
     * Constants for the history list.
     */
    public static final class History {

        /** The path of the history list where tracks can be retrieved. */
        public static final String PATH = "history";

        /** Constants cannot be externally instantiated. */
        private History() {
        }

        /**
         * @return The uri to use in order to get all the history items.
         */
        public static final Uri getUri() {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(AUTHORITY);
            // appendEncodedPath adds the path without escaping, so PATH must already be a valid,
            // encoded segment.
            builder.appendEncodedPath(PATH);
            Uri uri = builder.build();
            return uri;
        }

        /**
         * Returns the uri to a specific row (a track in the history).
         *
         * @param id The ID of a track in the history.
         *
         * @return The uri to a specific row (a track in the history).
         */
        public static final Uri getUriWithId(int id) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(AUTHORITY);
            // Id 7 gives .../history/7, which the provider's "history/#" rule matches and query
            // turns into a single-row cursor.
            builder.appendEncodedPath(PATH + "/" + id);
            Uri uri = builder.build();
            return uri;
        }

        /** Constants for the columns in the history list. */
        public static final class Columns {

            /**
             * _ID is a basic row id and will return the row index in an
             * unfiltered cursor only.
             */
            public static final String _ID = "_id";

            /**
             * TRACK_TITLE is the track's title.
             */
            public static final String TRACK_TITLE = "track_title";

            /**
            * ARTIST_TITLE is the title of the track's artist.
            */
            public static final String ARTIST_TITLE = "artist_title";

            /**
            * ALBUM_TITLE is the title of the track's album name.
            */
            public static final String ALBUM_TITLE = "album_title";

            /**
            * TRACK_DURATION is the duration of the track.
            */
            public static final String TRACK_DURATION = "track_duration";

            /**
            * MATCH_DATE is the date that a track was identified.
            */
            public static final String MATCH_DATE = "match_date";

            /**
            * ARTWORK_ID is the id of an artwork connected to a track.
            */
            public static final String ARTWORK_ID = "artwork_id";
        }
    }

    /**
     * Constants for the artworks.
     */
    public static class Artworks {

        /** The path of the artwork. */
        public static final String PATH = "coverart";

        /** Constants cannot be externally instantiated. */
        private Artworks() {
        }

        /**
         * Returns the uri to a specific artwork.
         *
         * @param id The ID of an artwork.
         *
         * @return The uri to a specific artwork.
         */
        public static final Uri getUriWithId(String id) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(AUTHORITY);
            // The id is appended unescaped. An id containing "/" adds extra segments and then
            // matches neither cover-art rule.
            builder.appendEncodedPath(PATH + "/" + id);
            Uri uri = builder.build();
            return uri;
        }
    }
}
