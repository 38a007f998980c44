/*
 * Streams track previews as a play/pause toggle on a Flux page. The parameters name a preview
 * playlist and a preview in it. Joined together, they form the id that is compared with the shared
 * MusicStreamPlayer's current id. That comparison drives both the reported loading/active/idle
 * state and whether execute toggles the current stream or starts a new one. A new stream gets a
 * FluxPlaylist, built from the page config reached through the clicked view, which moves a
 * current-item pointer through that list for the player.
 */
package com.sonyericsson.trackid.fluximpl.actions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.flux.actions.AbstractNativeAction;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.flux.json.PreviewPlaylist;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.velnenor.trackidcommon.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Music preview streaming.
 */
public class Preview extends AbstractNativeAction {

    public static final String NAME = "preview";

    /**
     * Analytics playlist name used when the view has no page config or the config gives no screen
     * name.
     */
    private static final String FALLBACK_PLAYLIST_NAME = "FluxPlaylist";

    @Override
    public String getIdentifier(JSONObject action) {
        String identifier = null;
        try {
            JSONObject params = action.getJSONObject("parameters");
            identifier = params.getString("previewPlaylistId") + params.getString("previewId");
        } catch (JSONException e) {
            Log.d("Failed to get preview identifying string ", e);
        }
        return identifier;
    }

    @Override
    public void notifyState(String name, JSONObject action) {
        // The state is non-idle only when name equals the player's current id. Buffering is
        // checked before playing, so a loading stream reports STATE_LOADING rather than
        // STATE_ACTIVE.
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();
        if (TextUtils.equals(name, player.getCurrentId())) {
            if (player.isBuffering()) {
                // 1: buffering
                ActionsObserver.notifyState(ActionsObserver.STATE_LOADING, name);
            } else if (player.isPlaying()) {
                // 2: running
                ActionsObserver.notifyState(ActionsObserver.STATE_ACTIVE, name);
            } else {
                // 0: not running
                ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, name);
            }
        } else {
            ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, name);
        }
    }

    @Override
    public void execute(Context context, View view, JSONObject button, JSONObject action) {
        // Without a view there is no page config to build a playlist from, so nothing happens.
        if (view != null) {
            run(view, action);
        }
    }

    private static void run(View view, JSONObject action) {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        try {
            JSONObject parameters = action.getJSONObject("parameters");
            String previewPlaylistId = parameters.getString("previewPlaylistId");
            String previewId = parameters.getString("previewId");
            // The same preview is already loaded, so it is paused or resumed instead of being
            // restarted.
            if (isCurrentPreviewInPlayer(previewPlaylistId, previewId)) {
                if (musicStreamPlayer.isPlaying()) {
                    musicStreamPlayer.pause();
                } else {
                    musicStreamPlayer.play();
                }
            } else {
                // For a different preview, a fresh playlist positioned on this preview replaces
                // whatever the player held.
                StreamingPlayList fluxPlaylist = new FluxPlaylist(view, parameters);
                musicStreamPlayer.play(fluxPlaylist);
            }
        } catch (JSONException e) {
            // If a parameter key is missing, the error is logged and the player is not touched.
            Log.d("Missing preview parameters", e);
        }
    }

    private static PreviewPlaylist getPreviewPlaylist(View view, String previewPlaylistId) {
        // Returns the first playlist in the page config whose id equals previewPlaylistId. Returns
        // null if the view has no config, the config has no playlists, or nothing matches.
        PreviewPlaylist result = null;
        PageConfig pageConfig = CardBinder.getFluxConfig(view);
        if (pageConfig != null && pageConfig.previewPlaylists != null) {
            for (PreviewPlaylist playlist : pageConfig.previewPlaylists) {
                if (TextUtils.equals(playlist.previewPlaylistId, previewPlaylistId)) {
                    result = playlist;
                    break;
                }
            }
        }
        return result;
    }

    private static boolean isCurrentPreviewInPlayer(String playlistId, String previewId) {
        boolean isCurrentPreview = false;
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        // Built the same way as getIdentifier, so it equals the id a FluxPlaylist reports for this
        // preview.
        String currentId = playlistId + previewId;
        if (TextUtils.equals(musicStreamPlayer.getCurrentId(), currentId)) {
            isCurrentPreview = true;
        }
        return isCurrentPreview;
    }

    /**
     * Adapts one preview playlist from the page config to the player. mCurrentArgs is the cursor,
     * and every song getter reads it through get().
     */
    private static class FluxPlaylist extends StreamingPlayList {

        private String mPlaylistId;

        private String mPlaylistName;

        private Args mCurrentArgs;

        private List<Args> mPlaylist;

        FluxPlaylist(View view, JSONObject playlist) {
            // If previewPlaylistId is missing or no playlist matches, mPlaylist stays null, size()
            // returns 0 and the song getters return null.
            try {
                mPlaylistId = playlist.getString("previewPlaylistId");
                PreviewPlaylist previewPlaylist = getPreviewPlaylist(view, mPlaylistId);
                if (previewPlaylist != null) {
                    mPlaylist = previewPlaylist.previewItems;
                    String previewId = playlist.optString("previewId");
                    setCurrent(previewId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The name is resolved outside the try block, so the fallback name also applies when
            // parsing failed.
            PageConfig pageConfig = CardBinder.getFluxConfig(view);
            mPlaylistName = pageConfig != null ? pageConfig.getScreenName() : null;
            if (mPlaylistName == null) {
                mPlaylistName = FALLBACK_PLAYLIST_NAME;
            }
        }

        private void setCurrent(String previewId) {
            // The first item whose previewId matches becomes current. If none matches,
            // mCurrentArgs keeps its previous value, which is null during construction.
            if (mPlaylist != null) {
                for (Args item : mPlaylist) {
                    if (TextUtils.equals(item.get("previewId"), previewId)) {
                        mCurrentArgs = item;
                        break;
                    }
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
        public String getCurrentId() {
            return mPlaylistId + get("previewId");
        }

        @Override
        public boolean goToPrevSong() {
            // Finds the current item's index by previewId and steps back one, wrapping from the
            // first item to the last. With three items and index 0, index 2 becomes current.
            // Returns false when there is no current item or its id is not in the list.
            for (int i = 0; i < size(); i++) {
                if (TextUtils.equals(get("previewId"), mPlaylist.get(i).get("previewId"))) {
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
        public boolean goToNextSong(boolean go) {
            // Steps forward one item. At the last item it wraps to index 0 only when go is true;
            // otherwise it returns false and keeps the current item.
            for (int i = 0; i < size(); i++) {
                if (TextUtils.equals(get("previewId"), mPlaylist.get(i).get("previewId"))) {
                    if (i + 1 < mPlaylist.size()) {
                        mCurrentArgs = mPlaylist.get(i + 1);
                        return true;
                    } else if (go) {
                        mCurrentArgs = mPlaylist.get(0);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Args getDetailsArgs() {
            // Changes the current item in place: trackUrl is copied to "uri", and a default Flux
            // track mime type is added when none is set, before the item is returned as the
            // details arguments.
            String trackUrl = get("trackUrl");
            if (!TextUtils.isEmpty(trackUrl)) {
                mCurrentArgs.put("uri", trackUrl);
            }
            String mimeType = get("mimeType");
            if (TextUtils.isEmpty(mimeType) && mCurrentArgs != null) {
                mCurrentArgs.put("mimeType", "application/flux/com.velnenor.flux.track+json");
            }
            return mCurrentArgs;
        }

        @Override
        public int size() {
            return mPlaylist == null ? 0 : mPlaylist.size();
        }

        @Override
        public String analyticsPlaylistName() {
            return mPlaylistName;
        }

        @Override
        public String getCurrentSongArtist() {
            return get("artist");
        }

        private String get(String key) {
            // Every getter goes through this method, so a missing current item yields null rather
            // than an exception.
            return mCurrentArgs == null ? null : mCurrentArgs.get(key);
        }
    }
}
