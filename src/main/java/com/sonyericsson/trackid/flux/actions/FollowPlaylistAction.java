/*
 * Follows or unfollows a playlist with a music provider and keeps the shown state in step. A
 * static map caches the last known following flag per identifier across instances. notifyState
 * first reports that cached value, then asks the provider and reports again only when nothing was
 * cached or the answer differs. execute sends the opposite of the cached flag to followPlaylist;
 * on success it shows a toast, reports state 2 for following or 0 for not following, and updates
 * the cache. Both calls run setup first so the FollowPlaylist helper exists.
 */
package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicprovider.FollowPlaylist;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class FollowPlaylistAction implements NativeActions.NativeAction {

    private String mProvider;
    /**
     * Built once by setup from the first action that parses; later actions on the same instance
     * reuse this helper and mProvider even if their parameters differ.
     */
    private FollowPlaylist mFollowPlaylist;

    /**
     * Shared by all instances and never cleared; a missing entry means the state is unknown, which
     * execute treats as not following.
     */
    private static HashMap<String, Boolean> sPlaylistState = new HashMap<String, Boolean>();

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    public void notifyState(final String identifier, JSONObject action) {
        final Boolean currentState = sPlaylistState.get(identifier);
        boolean isFollowing = (currentState != null && currentState);

        if (currentState != null) {
            // The cached value is reported at once, before the provider answers.
            ActionsObserver.notifyState((currentState ? 2 : 0), identifier);
        }

        setup(action);

        final boolean initialFollowingState = isFollowing;

        if (mFollowPlaylist != null) {
            mFollowPlaylist.isFollowingPlaylist(new FollowPlaylist.FollowCallback() {
                @Override
                public void onResult(boolean result) {
                    // Skips a repeated report; for example, a cached true followed by a provider
                    // answer of true sends nothing, while a missing entry always reports.
                    if (currentState == null || initialFollowingState != result) {
                        ActionsObserver.notifyState((result ? 2 : 0), identifier);
                    }
                    sPlaylistState.put(identifier, result);
                }

                @Override
                public void onError(int code) {
                    // An error reports 0 but leaves the cache as it was.
                    ActionsObserver.notifyState(0, identifier);
                }
            });
        } else {
            ActionsObserver.notifyState(0, identifier);
        }
    }

    @Override
    public void execute(Context context, View view, JSONObject item, JSONObject action) {
        setup(action);
        Boolean currentState = sPlaylistState.get(ActionsIdentifier.get(item, action));
        boolean isFollowing = (currentState != null && currentState);
        // With no cache entry this always sends a follow request.
        followUnfollow(!isFollowing, ActionsIdentifier.get(item, action));
    }

    private void followUnfollow(final boolean follow, final String identifier) {
        // setup could not parse the parameters, so nothing happens and no state is reported.
        if (mFollowPlaylist == null) {
            return;
        }
        mFollowPlaylist.followPlaylist(follow, new FollowPlaylist.FollowCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                Log.d("follow playlist: " + follow + " result: " + isSuccess);
                if (isSuccess) {
                    if (follow) {
                        toast(Res.string(R.string.playlist_now_following_this_playlist, mProvider));
                        ActionsObserver.notifyState(2, identifier);
                    } else {
                        toast(Res.string(R.string.playlist_no_longer_following_this_playlist));
                        ActionsObserver.notifyState(0, identifier);
                    }
                    // The cache changes only on success, so a failed request keeps the old flag.
                    sPlaylistState.put(identifier, follow);
                } else {
                    // A failed follow shows the already-following message; a failed unfollow and
                    // onError give no feedback and report no state.
                    if (follow) {
                        toast(Res.string(R.string.playlist_already_following_this_playlist));
                    }
                }
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    /**
     * Returns the parameters only on the call that builds the helper; once mFollowPlaylist exists
     * it returns null. On a JSON error mProvider may still be null when logged.
     */
    private JSONObject setup(JSONObject action) {
        JSONObject params = null;

        if (mFollowPlaylist == null) {
            try {
                params = action.getJSONObject("parameters");
                String uri = params.getString("uri");
                mProvider = params.getString("provider");

                mFollowPlaylist = new FollowPlaylist(mProvider, uri);
            } catch (JSONException e) {
                Log.d("Failed to execute follow for " + mProvider, e);
            }
        }
        return params;
    }

    private void toast(String message) {
        Toast.makeText(AppContext.get(), message, Toast.LENGTH_SHORT).show();
    }
}
