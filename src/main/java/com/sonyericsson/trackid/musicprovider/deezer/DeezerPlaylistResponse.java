package com.sonyericsson.trackid.musicprovider.deezer;

/**
 * Simple bean class to parse the id response of the deezer create playlist request
 */
public class DeezerPlaylistResponse {

    /**
     * Set by Gson from the "id" field of the create-playlist response.
     */
    public long id;

}
