/*
 * Plays and toggles audio previews from flux card actions through the shared MusicStreamPlayer
 * singleton. On execute, run compares the player's current id with the action's playlist id joined
 * to its preview id: if they match, playback is paused or resumed; otherwise a FluxPlaylist is
 * built from the view's FluxConfig preview playlists and handed to the player. FluxPlaylist tracks
 * one current Args entry, and every getter and navigation step reads that entry. notifyState turns
 * the player's state for a given id into 1 (buffering), 2 (playing) or 0 (anything else) for
 * ActionsObserver.
 */
package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.flux.json.FluxConfig;
import com.sonyericsson.trackid.flux.json.PreviewPlaylist;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.velnenor.trackidcommon.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action implementation that queues and plays a preview.
 */
class Preview implements NativeActions.NativeAction {

    /**
     * Analytics playlist name, used when the flux config is missing or has no ga.screen.name.
     */
    private static final String FALLBACK_PLAYLIST_NAME = "FluxPlaylist";

    @Override
    public void execute(Context context, View root, JSONObject card, JSONObject action) {
        // With no root view there is no FluxConfig to look the playlist up in, so the action is
        // silently ignored.
        if (root != null) {
            run(root, action);
        }
    }

    @Override
    public void notifyState(String wantedId, JSONObject action) {
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();

        String currentId = player.getCurrentId();
        // wantedId has to be in the concatenated form the player reports (playlist id followed by
        // preview id). Any other id, including null while nothing is loaded, is reported as
        // stopped.
        if (TextUtils.equals(wantedId, currentId)) {
            // 1 = buffering, 2 = playing, 0 = stopped
            if (player.isBuffering()) {
                ActionsObserver.notifyState(1, wantedId);
            } else if (player.isPlaying()) {
                ActionsObserver.notifyState(2, wantedId);
            } else {
                ActionsObserver.notifyState(0, wantedId);
            }
        } else {
            ActionsObserver.notifyState(0, wantedId);
        }
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    private static void run(View view, JSONObject action) {
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();

        JSONObject parameters;
        String playlistId;
        String previewId;
        try {
            parameters = action.getJSONObject("parameters");
            playlistId = parameters.getString("previewPlaylistId");
            previewId = parameters.getString("previewId");

            // Tapping the preview that is already loaded toggles it instead of restarting it from
            // the beginning.
            if (isCurrentPreviewInPlayer(playlistId, previewId)) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            } else {
                // A new playlist replaces whatever the player had queued, starting at the tapped
                // preview.
                StreamingPlayList playlist = new FluxPlaylist(view, parameters);
                player.play(playlist);
            }
        } catch (JSONException e) {
            // Both ids are required. If either is absent, nothing is played and the player is left
            // as it was.
            Log.d("Missing preview parameters", e);
        }
    }

    private static PreviewPlaylist getPreviewPlaylist(View view, String wantedPlaylistId) {
        PreviewPlaylist result = null;
        FluxConfig config = CardBinder.getFluxConfig(view);
        if (config != null && config.previewPlaylists != null) {
            for (PreviewPlaylist playlist : config.previewPlaylists) {
                // The first playlist with a matching id wins, so later duplicates are never used.
                if (TextUtils.equals(playlist.previewPlaylistId, wantedPlaylistId)) {
                    result = playlist;
                    break;
                }
            }
        }
        return result;
    }

    private static boolean isCurrentPreviewInPlayer(String playlistId, String previewId) {
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();
        // Uses the same concatenation as FluxPlaylist.getCurrentId. For example, playlist "p1" and
        // preview "7" give "p17".
        String id = playlistId + previewId;
        return TextUtils.equals(player.getCurrentId(), id);
    }

    private static class FluxPlaylist extends StreamingPlayList {

        private Args mCurrentArgs;
        private List<Args> mPlaylist;
        private String mPlaylistId;
        private String mPlaylistName;

        FluxPlaylist(View view, JSONObject parameters) {
            try {
                mPlaylistId = parameters.getString("previewPlaylistId");

                PreviewPlaylist fluxPlayList = getPreviewPlaylist(view, mPlaylistId);
                if (fluxPlayList != null) {
                    // If the playlist is not found, mPlaylist stays null. size() then returns 0,
                    // and every getter returns null because mCurrentArgs is never set.
                    mPlaylist = fluxPlayList.previewItems;
                    setCurrent(parameters.optString("previewId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FluxConfig config = CardBinder.getFluxConfig(view);
            mPlaylistName = config != null ? config.getScreenName() : null;
            if (mPlaylistName == null) {
                mPlaylistName = Preview.FALLBACK_PLAYLIST_NAME;
            }
        }

        private void setCurrent(String previewId) {
            if (mPlaylist == null) {
                return;
            }
            for (Args args : mPlaylist) {
                // Leaves mCurrentArgs null when no item has the requested previewId.
                if (TextUtils.equals(args.get("previewId"), previewId)) {
                    mCurrentArgs = args;
                    break;
                }
            }
        }

        @Override
        public String getCurrentSongHref() {
            return get("previewUrl");
        }

        @Override
        public Object getCurrentSongObject() {
            return mCurrentArgs;
        }

        @Override
        public String getCurrentImageUrl() {
            return get("imageUrl");
        }

        @Override
        public String getCurrentSongTitle() {
            return get("track");
        }

        @Override
        public String getCurrentSongArtist() {
            return get("artist");
        }

        @Override
        public String getCurrentId() {
            return mPlaylistId + get("previewId");
        }

        @Override
        public boolean goToPrevSong() {
            // Finds the current item's index by previewId. When mCurrentArgs is null, no item
            // matches and the method returns false.
            for (int i = 0; i < size(); i++) {
                String currentId = get("previewId");
                String playListId = mPlaylist.get(i).get("previewId");
                if (TextUtils.equals(currentId, playListId)) {
                    // The first item always wraps to the last. With 3 items, index 0 moves to
                    // index 2.
                    if (i == 0) {
                        mCurrentArgs = mPlaylist.get(mPlaylist.size() - 1);
                        return true;
                    } else if (i > 0) {
                        mCurrentArgs = mPlaylist.get(i - 1);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean goToNextSong(boolean wrapAround) {
            for (int i = 0; i < size(); i++) {
                String currentId = get("previewId");
                String playListId = mPlaylist.get(i).get("previewId");
                if (TextUtils.equals(currentId, playListId)) {
                    // With 3 items, index 2 moves to index 0 only when wrapAround is true;
                    // otherwise the method returns false.
                    if (i + 1 < mPlaylist.size()) {
                        mCurrentArgs = mPlaylist.get(i + 1);
                        return true;
                    } else if (wrapAround) {
                        mCurrentArgs = mPlaylist.get(0);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Args getDetailsArgs() {
            if (mCurrentArgs == null) {
                return null;
            }
            // Changes the current Args in place: trackUrl becomes "uri" and a flux track mimeType
            // is filled in when none is present. That is the shape DetailsActivity.start(Context,
            // Args) reads to open details directly or resolve a flux URI first.
            String trackUrl = get("trackUrl");
            if (!TextUtils.isEmpty(trackUrl)) {
                mCurrentArgs.put("uri", trackUrl);
            }
            String mimeType = get("mimeType");
            if (TextUtils.isEmpty(mimeType)) {
                mCurrentArgs.put("mimeType", "application/flux/com.velnenor.flux.track+json");
            }
            return mCurrentArgs;
        }

        @Override
        public int size() {
            // A null list counts as empty, which keeps both navigation loops from touching
            // mPlaylist.
            return mPlaylist == null ? 0 : mPlaylist.size();
        }

        @Override
        public String analyticsPlaylistName() {
            return mPlaylistName;
        }

        private String get(String key) {
            // Every song field reads through this helper, so a missing current item gives null
            // rather than an exception.
            return mCurrentArgs == null ? null : mCurrentArgs.get(key);
        }
    }
}
