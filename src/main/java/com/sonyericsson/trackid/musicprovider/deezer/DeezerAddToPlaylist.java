package com.sonyericsson.trackid.musicprovider.deezer;

import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.JsonRequestListener;
import com.deezer.sdk.network.request.event.RequestListener;
import com.google.gson.Gson;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to add a track id to an existing Deezer playlist or creating
 * a new one if it doesn't exist.
 */
public class DeezerAddToPlaylist {

    /**
     * The existing playlist is found by comparing trimmed titles exactly with this name, so
     * changing it means older playlists are no longer matched and a new one is created.
     */
    private static final String PLAYLIST_NAME = "TrackID™";

    private static final String DEEZER_DATA_EXCEPTION_ERROR = "DataException";

    /**
     * These are compared with DeezerError.getErrorType() to choose the error code passed to the
     * listener.
     */
    private static final String DEEZER_PARAMETER_EXCEPTION_ERROR = "ParameterException";

    public static final int DEEZER_UNKNOWN_ERROR = 1;

    public static final int DEEZER_TRACK_ALREADY_ADDED = 2;

    /**
     * These fields hold the state of a single run and are overwritten by each public call. Use one
     * instance for one request at a time.
     */
    private DeezerConnect mDeezerConnect;

    private String mDeezerTrackId;

    private Listener mListener;

    /**
     * Starts the mechanism to add a Track to a playlist.
     *
     * @param deezerConnect A DeezerConnect with a valid authorized session.
     * @param deezerTrackId The Deezer id of the track to add.
     * @param listener The {@link Listener} that will callback the result of the process.
     */
    public void addTrackToPlaylist(
            DeezerConnect deezerConnect, String deezerTrackId, Listener listener) {
        // Each step runs asynchronously and its callback starts the next one: fetch the user's
        // playlists, then either add the track to the match or create the playlist and add it
        // there.
        Log.d("addTrackToPlaylist song id: " + deezerTrackId);
        mListener = listener;
        mDeezerTrackId = deezerTrackId;
        mDeezerConnect = deezerConnect;
        getAllPlaylists();
    }

    /**
     * The track id must be a decimal number that fits in a long. Otherwise parseLong throws
     * NumberFormatException before any request is sent.
     */
    private void addTrackToPlaylist(long playlistId) {
        Log.d("addTrackToPlaylist playlistID: " + playlistId);
        List<Long> tracks = new ArrayList<Long>();
        tracks.add(Long.parseLong(mDeezerTrackId));

        DeezerRequest addToPlaylistRequest = DeezerRequestFactory.requestPlaylistAddTracks(
                playlistId,
                tracks);
        mDeezerConnect.requestAsync(addToPlaylistRequest, new AddToPlaylistResponseListener());
    }

    private void getAllPlaylists() {
        Log.d("getAllPlaylists ");
        DeezerRequest checkForPlaylistRequest = DeezerRequestFactory.requestCurrentUserPlaylists();
        mDeezerConnect.requestAsync(checkForPlaylistRequest, new PlaylistResponseListener());
    }

    /**
     * Creates the playlist, stores its id and then adds the pending track to it.
     */
    private void createTrackIdPlaylist() {
        DeezerRequest playlistCreateRequest = DeezerRequestFactory
                .requestCurrentUserCreatePlaylist(PLAYLIST_NAME);

        RequestListener createRequestListener = new RequestListener() {

            @Override
            public void onComplete(String s, Object o) {
                Log.d("createTrackIdPlaylist onComplete " + s);
                Gson gson = new Gson();
                DeezerPlaylistResponse response =
                        gson.fromJson(s, DeezerPlaylistResponse.class);
                // Gson fills the id from the "id" field of the response JSON. The field stays 0 if
                // the field is absent.
                long playlistId = response.id;
                //write playlist shared id
                DeezerSharedPreferences.writePlaylistId(playlistId);

                addTrackToPlaylist(playlistId);
            }

            @Override
            public void onException(Exception e, Object o) {
                Log.d("createTrackIdPlaylist onException " + e);
                notifyError(DEEZER_UNKNOWN_ERROR);
            }
        };

        mDeezerConnect.requestAsync(playlistCreateRequest, createRequestListener);
    }

    private void notifySuccess() {
        if (mListener != null) {
            mListener.onSuccess();
        }
    }

    private void notifyError(int error) {
        if (mListener != null) {
            mListener.onError(error);
        }
    }

    /**
     * Listening class to the add tracks to playlist request of DeezerConnect.
     * If the "AddToPlaylist" action finishes with no error, the listener is notified of success.
     * Otherwise, check if the error is a DeezerError.
     * If true, the type of error decides the error code reported to the listener.
     */
    class AddToPlaylistResponseListener implements RequestListener {

        @Override
        public void onComplete(String s, Object o) {
            Log.d("AddToPlaylistResponseListener  onComplete");
            notifySuccess();
        }

        @Override
        public void onException(Exception exception, Object o) {
            Log.d("AddToPlaylistResponseListener onException " + exception + " " + o);
            // 0 means "not mapped yet". A non-DeezerError exception or an unrecognised error type
            // ends up as DEEZER_UNKNOWN_ERROR.
            int errorValue = 0;
            if (exception instanceof DeezerError) {
                DeezerError error = (DeezerError)exception;
                String errorType = error.getErrorType();
                // A ParameterException from Deezer is reported to the listener as the track
                // already being in the playlist.
                if (errorType.equals(DEEZER_PARAMETER_EXCEPTION_ERROR)) {
                    errorValue = DEEZER_TRACK_ALREADY_ADDED;
                } else if (errorType.equals(DEEZER_DATA_EXCEPTION_ERROR)) {
                    errorValue = DEEZER_UNKNOWN_ERROR;
                }
            }

            if (errorValue == 0) {
                errorValue = DEEZER_UNKNOWN_ERROR;
            }
            notifyError(errorValue);
        }
    }

    /**
     * Simple implementation of JsonRequestListener to check if a given playlist name match to
     * our Playlist name. If the TrackID playlist is created then it adds the song.
     * Otherwise, it requests to create a new one.
     */
    class PlaylistResponseListener extends JsonRequestListener {

        @SuppressWarnings("rawtypes")
        @Override
        public void onResult(Object result, Object requestId) {
            Log.d("onResult ");
            // 0 means no match. Only a positive id counts as an existing playlist.
            long playlistId = 0L;

            if (result instanceof List) {
                @SuppressWarnings("unchecked")
                List<Playlist> playlists = (List<Playlist>)result;

                // The first playlist with a matching title wins, and any later duplicates are
                // ignored.
                for (Playlist playlist : playlists) {
                    // Titles are trimmed first, so " TrackID™ " still matches PLAYLIST_NAME.
                    String playlistName = playlist.getTitle().trim();
                    Log.d("playlistName: " + playlistName);
                    if (playlistName.equals(PLAYLIST_NAME)) {
                        playlistId = playlist.getId();
                        break;
                    }
                }
                Log.d("playlistId: " + playlistId);
                if (playlistId > 0){
                    addTrackToPlaylist(playlistId);
                } else {
                    createTrackIdPlaylist();
                }
            }
        }

        @Override
        public void onUnparsedResult(String requestResponse, Object requestId) {
            Log.d("onUnparsedResult " + requestResponse);
            notifyError(DEEZER_UNKNOWN_ERROR);
        }

        @Override
        public void onException(Exception exception, Object requestId) {
            Log.d("PlaylistResponseListener  onException");
            notifyError(DEEZER_UNKNOWN_ERROR);
        }
    }

    /**
     * Callback interface to notify the process result.
     */
    public interface Listener {

        /**
         * Callback method called when the song is successfully added to a playlist.
         */
        void onSuccess();

        /**
         * Callback method called when the song is not added to a playlist.
         * @param errorCode If the song is already added to the playlist [DEEZER_TRACK_ALREADY_ADDED]
         * If something unknown happens [DEEZER_UNKNOWN_ERROR]
         */
        void onError(int errorCode);
    }
}
