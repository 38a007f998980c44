package com.velnenor.acr.sdk.api;

/**
 * An interface for recognition results.
 */
public interface IAcrResult {
    /**
     * Type of media.
     */
    public enum Type {
        /**
         * Declaration order is part of the contract, because fromInteger maps an integer to the
         * constant at that ordinal. Reordering or inserting constants changes what existing
         * integer codes decode to. TV and VIDEO share the content and verb strings and differ only
         * in object type.
         */
        UNKNOWN("unknown", "unknown", "unknown"), MUSIC("listen", "track", "listened"), TV(
                "watch",
                "tvprogram", "watched"), VIDEO("watch", "work", "watched");
        /**
         * Cached once because values() returns a new array copy on every call.
         */
        private final static Type[] sTypes = values();

        private final String mContentType;

        private final String mObjectType;

        private final String mVerbType;

        private Type(String contentType, String objectType, String verbType) {
            mContentType = contentType;
            mObjectType = objectType;
            mVerbType = verbType;
        }

        public String getContentType() {
            return mContentType;
        }

        public String getObjectType() {
            return mObjectType;
        }

        public String getVerbType() {
            return mVerbType;
        }

        /**
         * Decodes an ordinal, for example 1 to MUSIC and 3 to VIDEO. This never throws and never
         * returns null.
         */
        public static Type fromInteger(int i) {
            // Negative or too-large values, such as -1 or 4, fall back to UNKNOWN instead of
            // raising an index error.
            if (i >= sTypes.length || i < 0) {
                return UNKNOWN;
            }
            return sTypes[i];
        }
    }

    /**
     * Returns true if media was found in database.
     *
     * @return true for a match.
     */
    boolean isMatch();

    /**
     * Return true if multiple media was found in database.
     *
     * @return True if multiple matches.
     */
    boolean isMultiMatch();

    /**
     * Return true if an error has occurred with network during recognition.
     *
     * @return True if error.
     */
    boolean isNetworkError();

    /**
     * Returns true if there is no free threads in recognition thread pool.
     *
     * @return True if there are no free threads.
     */
    boolean isThreadPoolFullError();

    /**
     * Return the fingerprint.
     *
     * @return The fingerprint.
     */
    byte[] getFingerprint();

    /**
     * Return the subtitle.
     *
     * @return The subtitle.
     */
    String getSubTitle();

    /**
     * Returns the album year.
     *
     * @return The album year.
     */
    String getAlbumYear();

    /**
     * Return the title of the media.
     *
     * @return The title.
     */
    String getTitle();

    /**
     * Return the recognition offset.
     *
     * @return The offset.
     */
    long getRecognitionOffset();

    /**
     * Return the media duration.
     *
     * @return The duration.
     */
    long getDuration();

    /**
     * Return the artist name.
     *
     * @return The artist.
     */
    String getArtist();

    /**
     * Return the ACR ID.
     *
     * @return The ACR id.
     */
    String getId();

    /**
     * Returns the source ID.
     *
     * @return The source id.
     */
    String getSourceId();

    /**
     * Return the source name.
     *
     * @return The source name.
     */
    String getSourceName();

    /**
     * Return the type of media.
     *
     * @return The type.
     */
    Type getType();

    /**
     * Return airing info.
     *
     * @return The airing info.
     */
    String getAiringInfo();

    /**
     * Return the album artist.
     *
     * @return The album artist.
     */
    String getAlbumArtist();

    /**
     * Return the album ID.
     *
     * @return The album id.
     */
    String getAlbumId();

    /**
     * Return the time this result was received.
     *
     * @return The timestamp.
     */
    long received();
}
