/*
 * Holds the shared bundle keys for TrackDetailsActivity; the launcher writes its id, title,
 * artist, album, timestamp and dominant-colour entries under these names.
 */
package com.sonyericsson.trackid.activity.trackdetails;

public class TrackDetailsConstants {

    // the extra keys used as keys for the Intent
   public static final String KEY_IXDAVAN_ID = "key_ixdavan_id";
   public static final String KEY_TITLE = "key_title";
   public static final String KEY_ARTIST = "key_artist";
   public static final String KEY_ALBUM = "key_album";
   public static final String KEY_GENRE = "key_genre";
   public static final String KEY_ALBUM_YEAR = "key_album_year";
   /**
    * The stored string is "key_published", so readers must use this constant, not its name.
    */
   public static final String KEY_TIMESTAMP = "key_published";
   public static final String KEY_SHAPE = "shape_key";
   public static final String KEY_DOMINANT_COLOR = "key_dominant_color";

}
