/*
 * Persists the Spotify access token in app settings and keeps the last token in a static cache.
 * writeToken updates both, and readToken builds a token from settings only when the cache is
 * empty. removeToken clears both, so the next read reloads from settings.
 */
package com.sonyericsson.trackid.musicprovider.spotify.api;

import com.velnenor.trackidcommon.util.Settings;

public class SpotifyTokenSharedPreferenceUtils {

    private static SpotifyToken sSpotifyToken;

    public static final String SPOTIFY_TOKEN = "SPOTIFY_TOKEN";
    public static final String SPOTIFY_TOKEN_EXPIRES = "SPOTIFY_TOKEN_EXPIRES";
    public static final String SPOTIFY_TOKEN_CREATED = "SPOTIFY_TOKEN_CREATED";
    public static final String SPOTIFY_REFRESH_TOKEN = "SPOTIFY_REFRESH_TOKEN";

    private SpotifyTokenSharedPreferenceUtils() {
        // Constructor hidden
    }

    public static void writeToken(SpotifyToken token) {
        Settings.setString(SPOTIFY_TOKEN, token.getAccessToken());
        Settings.setLong(SPOTIFY_TOKEN_EXPIRES, token.getExpiresIn());
        Settings.setLong(SPOTIFY_TOKEN_CREATED, token.getCreated());

        sSpotifyToken = token;
    }

    public static SpotifyToken readToken() {
        // readToken does not return null: with nothing cached it builds a new token from whatever
        // the settings hold.
        if (sSpotifyToken == null) {
            String spotifyTokenString = Settings.getString(SPOTIFY_TOKEN);
            Long expiresIn = Settings.getLong(SPOTIFY_TOKEN_EXPIRES);
            Long created = Settings.getLong(SPOTIFY_TOKEN_CREATED);

            sSpotifyToken = new SpotifyToken(spotifyTokenString, expiresIn, created);
        }

        return sSpotifyToken;
    }

    public static void removeToken() {
        Settings.removePreference(SPOTIFY_TOKEN);
        Settings.removePreference(SPOTIFY_TOKEN_EXPIRES);
        Settings.removePreference(SPOTIFY_TOKEN_CREATED);
        // The refresh-token key is cleared here, though this class never writes it.
        Settings.removePreference(SPOTIFY_REFRESH_TOKEN);

        sSpotifyToken = null;
    }
}
