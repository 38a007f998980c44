package com.sonyericsson.trackid.musicprovider.deezer;

import com.velnenor.trackidcommon.util.Settings;

/**
 * Class for handling the read and write of Deezer preferences.
 */
public class DeezerSharedPreferences {

    private static final String DEEZER_LOGGED = "DEEZER_LOGGED";

    private static final String DEEZER_PLAYLIST = "DEEZER_PLAYLIST_ID";

    /**
     * In-memory cache of the stored id. 0 means "not loaded", so a stored value of 0 is read from
     * Settings again on every call.
     */
    private static long sTrackIdPlaylistId = 0;

    /**
     * Writes the user state to be logged in.
     */
    public static void writeUserLogged() {
        Settings.setBool(DEEZER_LOGGED, true);
    }

    /**
     * Returns <code>true</code> if the user is logged in.
     *
     * @return <code>true</code> if the user is logged in.
     */
    public static boolean readUserLogged() {
        return Settings.getBool(DEEZER_LOGGED);
    }

    /**
     * Write the playlist ID in the SharedPreferences file. This is used
     * to check if the user has a "TrackID™" playlist already added to it's
     * Deezer account.
     *
     * @param playlistId TrackIdPlaylist identifier
     */
    public static void writePlaylistId(long playlistId) {
        // Written to Settings and to the cache together, so readPlaylistId returns the new value
        // without reading Settings again.
        Settings.setLong(DEEZER_PLAYLIST, playlistId);
        sTrackIdPlaylistId = playlistId;
    }

    /**
     * Reads the playlist ID from disk. This is used to check if the user have a
     * "TrackID™" playlist already added to it's Deezer account.
     *
     * @return TrackIdPlaylist identifier
     */
    public static long readPlaylistId() {
        // Settings are read only while the cache still holds 0.
        if (sTrackIdPlaylistId == 0) {
            sTrackIdPlaylistId = Settings.getLong(DEEZER_PLAYLIST);
        }
        return sTrackIdPlaylistId;
    }

}
