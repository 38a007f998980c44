package com.sonyericsson.trackid.spotify.api;

import android.content.Context;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.Settings;

/**
 * Utility class for saving Spotify token to the shared preferences.
 */
public class SpotifyTokenSharedPreferenceUtils {
    public static final String SPOTIFY_TOKEN = "SPOTIFY_TOKEN";
    public static final String SPOTIFY_TOKEN_EXPIRES = "SPOTIFY_TOKEN_EXPIRES";
    public static final String SPOTIFY_TOKEN_CREATED = "SPOTIFY_TOKEN_CREATED";
    public static final String SPOTIFY_REFRESH_TOKEN = "SPOTIFY_REFRESH_TOKEN";
    /**
     * In-memory copy; once it is set, readToken returns it without touching shared preferences.
     */
    private static SpotifyToken sSpotifyToken;

    private SpotifyTokenSharedPreferenceUtils() {
        // Hide the default constructor since this is a utility class.
    }

    /**
     * Writes a Spotify token to shared preferences. Existing Spotify tokens will be overwritten.
     * @param token the token to save for later use.
     */
    public static void writeToken(SpotifyToken token) {
        Context trackIdApplication = TrackIdApplication.getAppContext();
        Settings.setSharedPrefsString(trackIdApplication, SPOTIFY_TOKEN, token.getAccessToken());
        Settings.setSharedPrefsLong(trackIdApplication, SPOTIFY_TOKEN_EXPIRES,
                token.getExpiresIn());
        Settings.setSharedPrefsLong(trackIdApplication, SPOTIFY_TOKEN_CREATED,
                token.getCreated());
        // The cache takes the same object, so the next readToken returns it directly.
        sSpotifyToken = token;
    }

    /**
     * Get read the Spotify token in saved shared preferences.
     * @return the previously read token, or an empty one, but never null.
     */
    public static SpotifyToken readToken() {
        // Preferences are read only while the cache is empty, so changes made to these keys
        // outside this class are not picked up.
        if (sSpotifyToken == null) {
            Context trackIdApplication = TrackIdApplication.getAppContext();
            final String spotifyTokenString
                    = Settings.getSharedPrefsString(trackIdApplication, SPOTIFY_TOKEN);
            final Long expires
                    = Settings.getSharedPrefsLong(trackIdApplication, SPOTIFY_TOKEN_EXPIRES);
            final Long created
                    = Settings.getSharedPrefsLong(trackIdApplication, SPOTIFY_TOKEN_CREATED);
            // The result is cached even when nothing was stored, so repeated calls return the same
            // object.
            sSpotifyToken = new SpotifyToken(spotifyTokenString, expires, created);
        }
        return sSpotifyToken;
    }

    /**
     * Clears the saved Spotify token from shared preferences.
     */
    public static void removeToken() {
        Context trackIdApplication = TrackIdApplication.getAppContext();
        Settings.removePreference(trackIdApplication, SPOTIFY_TOKEN);
        Settings.removePreference(trackIdApplication, SPOTIFY_TOKEN_EXPIRES);
        Settings.removePreference(trackIdApplication, SPOTIFY_TOKEN_CREATED);
        // The refresh token key is only cleared here; writeToken never sets it.
        Settings.removePreference(trackIdApplication, SPOTIFY_REFRESH_TOKEN);
        // Clearing the cache makes the next readToken reload from the now-empty preferences.
        sSpotifyToken = null;
    }
}
