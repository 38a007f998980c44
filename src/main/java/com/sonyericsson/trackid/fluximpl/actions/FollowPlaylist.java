/*
 * Follows or unfollows a music-provider playlist and keeps the action's displayed state in step. A
 * static map caches the last known follow state for each identifier, shared by all instances.
 * notifyState first reports any cached state, then asks the provider and reports again only when
 * the answer differs or nothing was cached, storing the answer. execute toggles from the cached
 * state and updates the state and cache only on a successful call. setup builds the provider
 * helper once per instance from the uri and provider parameters, so later actions on the same
 * instance reuse the first playlist.
 */
package com.sonyericsson.trackid.fluximpl.actions;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.actions.AbstractNativeAction;
import com.sonyericsson.trackid.flux.actions.ActionsIdentifier;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follow playlist Flux native action.
 */
public class FollowPlaylist extends AbstractNativeAction {
    /**
     * Action name for registration/subscription.
     */
    public static final String NAME = "follow-playlist";

    private String mProvider;
    private com.sonyericsson.trackid.musicprovider.FollowPlaylist mFollowPlaylist;
    /**
     * Entries are only added or replaced here; a missing entry means the state is unknown.
     */
    private static HashMap<String, Boolean> sPlaylistState = new HashMap<>();

    @Override
    public void notifyState(final String identifier, JSONObject action) {
        final Boolean currentState = sPlaylistState.get(identifier);
        // Both a missing entry and false count as not following.
        final boolean enabled = currentState != null && currentState;
        // The cached value is shown immediately, before the provider query answers.
        if (currentState != null) {
            ActionsObserver.notifyState(enabled ? ActionsObserver.STATE_ACTIVE : ActionsObserver.STATE_IDLE, identifier);
        }
        setup(action);
        if (mFollowPlaylist != null) {
            mFollowPlaylist.isFollowingPlaylist(
                    new com.sonyericsson.trackid.musicprovider.FollowPlaylist.FollowCallback() {
                @Override
                public void onResult(boolean following) {
                    // Avoids a duplicate notification: cached true and provider true sends nothing
                    // more, cached true and provider false sends idle, and no cache entry always
                    // sends.
                    if (currentState == null || enabled != following) {
                        ActionsObserver.notifyState(following ? ActionsObserver.STATE_ACTIVE : ActionsObserver.STATE_IDLE, identifier);
                    }
                    sPlaylistState.put(identifier, following);
                }

                @Override
                public void onError(int error) {
                    // A query error shows idle but leaves the cached value unchanged.
                    ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
                }
            });
        } else {
            // setup failed because "uri" or "provider" is missing, so the action is shown idle.
            ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
        }
    }

    @Override
    public void execute(Context context, View view, JSONObject jsonObject, JSONObject action) {
        setup(action);
        // Without a helper the tap does nothing and sends no state change.
        if (mFollowPlaylist == null) {
            return;
        }
        String identifier = ActionsIdentifier.get(jsonObject, action);
        Boolean currentState = sPlaylistState.get(identifier);
        boolean enabled = currentState != null && currentState;
        // Toggles the cached state, for example cached true leads to an unfollow; an unknown state
        // leads to a follow.
        followUnfollow(!enabled, ActionsIdentifier.get(jsonObject, action));
    }

    private void followUnfollow(final boolean follow, final String identifier) {
        mFollowPlaylist.followPlaylist(follow,
                new com.sonyericsson.trackid.musicprovider.FollowPlaylist.FollowCallback() {
            @Override
            public void onResult(boolean result) {
                Log.d("follow playlist: " + follow + " result: " + result);
                // On failure, a follow attempt shows the already-following toast, while a failed
                // unfollow shows nothing; in both cases state and cache are unchanged.
                if (result) {
                    if (follow) {
                        toast(Res.string(R.string.playlist_now_following_this_playlist, mProvider));
                        ActionsObserver.notifyState(ActionsObserver.STATE_ACTIVE,
                                identifier);
                    } else {
                        toast(Res.string(R.string.playlist_no_longer_following_this_playlist));
                        ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
                    }
                    sPlaylistState.put(identifier, follow);
                } else if (follow) {
                    toast(Res.string(R.string.playlist_already_following_this_playlist));
                }
            }

            @Override
            public void onError(int error) {
            }
        });
    }

    private JSONObject setup(JSONObject action) {
        JSONObject parameters = null;
        // Only the first call per instance parses; the method returns null when the helper already
        // exists.
        if (mFollowPlaylist == null) {
            try {
                parameters = action.getJSONObject("parameters");
                String playlistUri = parameters.getString("uri");
                mProvider = parameters.getString("provider");
                mFollowPlaylist = new com.sonyericsson.trackid.musicprovider
                        .FollowPlaylist(mProvider, playlistUri);
            } catch (JSONException e) {
                Log.d("Failed to execute follow for " + mProvider, e);
            }
        }
        return parameters;
    }

    private void toast(String message) {
        // Shown with the application context, so it does not depend on an activity being present
        // when the callback arrives.
        Toast.makeText(AppContext.get(), message, Toast.LENGTH_SHORT).show();
    }
}
