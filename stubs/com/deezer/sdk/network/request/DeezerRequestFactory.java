// Stand-in for the Deezer SDK (not available here): builds the library requests DeezerConnect answers.
package com.deezer.sdk.network.request;

import java.util.List;

public class DeezerRequestFactory {
    public static DeezerRequest requestCurrentUserPlaylists() {
        return new DeezerRequest("playlists");
    }

    public static DeezerRequest requestCurrentUserCreatePlaylist(String title) {
        return new DeezerRequest("create", title);
    }

    public static DeezerRequest requestPlaylistAddTracks(long playlistId, List<Long> trackIds) {
        return new DeezerRequest("add", playlistId, trackIds);
    }
}
