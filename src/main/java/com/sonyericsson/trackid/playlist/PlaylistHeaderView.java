/*
 * Header above a playlist showing its artwork, title, last-updated date, follower count, and a
 * follow/unfollow toggle for a streaming service. One bindView takes a launch Bundle and shows no
 * follow button; the other takes a PlaylistHead and adds the button. Both feed the same title,
 * date and follower helpers, and image loading reports to the passed listener. The follow button
 * first asks FollowPlaylist for the current status. Each click then requests the opposite state,
 * with mIsFollowing as the toggle state that every callback reads and flips.
 */
package com.sonyericsson.trackid.playlist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.model.PlaylistHead;
import com.sonyericsson.trackid.musicprovider.FollowPlaylist;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

/**
 * Header layout to show above playlist items
 */
public class PlaylistHeaderView extends FrameLayout {

    private View mView;
    /**
     * Created anew on each bindFollowButton call from the head's streaming provider and uri;
     * clicks use whichever instance is current.
     */
    private FollowPlaylist mFollowPlaylist;
    /**
     * Follow state: false until the status query reports otherwise, then inverted after every
     * completed follow or unfollow response.
     */
    private boolean mIsFollowing = false;

    public PlaylistHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated root that every bind helper searches for its child views.
        mView = inflate(context, R.layout.playlist_header_view, this);
        setupBarHeights(mView);
    }

    private void setupBarHeights(View view) {

        View statusBarHeight = Find.view(view, R.id.playlist_status_bar_height);
        View titleBarHeight = Find.view(view, R.id.playlist_title_bar_height);

        // The spacer views are sized to the status bar height and to the action bar height less
        // 3dp by changing their layout params before the first layout.
        statusBarHeight.getLayoutParams().height = SystemBarsUtil.getStatusBarHeight();
        titleBarHeight.getLayoutParams().height = SystemBarsUtil.getActionBarHeight()
                - (int) Screen.getPxFromDp(3);
    }

    /**
     * Bind data to this view
     * @param args arguments from launching activity
     * @param listener trigger on bitmap loaded event
     */
    public void bindView(@NonNull Bundle args, TrackIdNetworkImageView.Listener listener) {
        // Artwork is requested only for a non-empty URL; otherwise the image view is left
        // untouched and the listener is never called.
        String artUrl = args.getString("url-album-art-key", null);
        if (!TextUtils.isEmpty(artUrl)) {
            Link imageLink = new Link();
            imageLink.href = artUrl;
            TrackIdNetworkImageView artView = Find.view(mView, R.id.image);
            artView.setImageLink(imageLink, listener);
        }

        // Missing keys default to an empty title, a 0 timestamp and 0 followers, and the last two
        // then hide their rows.
        bindTitle(args.getString("key_title", ""));
        bindLastUpdate(args.getLong("last_updated", 0L));
        bindFollowers(args.getInt("followers", 0));
    }

    /**
     * Bind Playlist Head to this view
     * @param playlistHead the header model
     */
    public void bindView(PlaylistHead playlistHead, TrackIdNetworkImageView.Listener listener) {
        TrackIdNetworkImageView artView = Find.view(mView, R.id.image);
        artView.setImageLink(playlistHead.getImageLink() , listener);

        bindTitle(playlistHead.name);
        bindLastUpdate(playlistHead.lastUpdated);
        bindFollowers(playlistHead.followers);
        // Only this path shows the follow button, since the Bundle path has no streaming info.
        bindFollowButton(playlistHead);
    }

    /**
     * bind playlist name
     */
    private void bindTitle(String title) {
        TextView titleView = Find.view(mView, R.id.title);
        titleView.setText(title);
    }

    /**
    * bind playlist date that the playlist was last updated
    * @param lastUpdated the last time the playlist was updated as a long of miliseconds
    */
    private void bindLastUpdate(long lastUpdated) {
        TextView lastUpdate = Find.view(mView, R.id.last_update);
        // A value of 0 or below hides the row instead of formatting a date.
        if (lastUpdated > 0) {
            lastUpdate.setVisibility(VISIBLE);
            String timestamp = ViewUtils.getFormattedTimestamp(lastUpdated);
            lastUpdate.setText(Res.string(R.string.playlist_last_updated, timestamp));
            Font.setRobotoLightOn(lastUpdate);
        } else {
            lastUpdate.setVisibility(GONE);
        }
    }

    /**
     * bind number of followers for playlist
     * @param followers number of followers as an int
     */
    private void bindFollowers(int followers) {
        TextView followersView = Find.view(mView, R.id.followers);
        if (followers > 0) {
            followersView.setVisibility(VISIBLE);
            followersView.setText(Res.string(R.string.playlist_followers, followers));
            Font.setRobotoLightOn(followersView);
        } else {
            followersView.setVisibility(GONE);
        }
    }

    private void bindFollowButton(final PlaylistHead playlistHead) {
        final LinearLayout button = Find.view(mView, R.id.follow_button);
        // Without streaming info the button stays hidden and no status query or click handler is
        // set up.
        if (playlistHead.streaming == null) {
            button.setVisibility(GONE);
            return;
        }

        button.setVisibility(VISIBLE);
        final TextView buttonText = Find.view(button, R.id.textButton);
        // This default label stays until the status query returns; the button is revealed only
        // from that callback.
        buttonText.setText(Res.string(R.string.follow_trackid_on_spotify_button_alt1));

        mFollowPlaylist = new FollowPlaylist(playlistHead.streaming.provider, playlistHead.streaming.uri);
        // The query only ever switches the label to unfollow; both a result and an error fade the
        // button in over 300 ms.
        mFollowPlaylist.isFollowingPlaylist(new FollowPlaylist.FollowCallback() {
            @Override
            public void onResult(boolean isFollowing) {
                mIsFollowing = isFollowing;
                if (mIsFollowing) {
                    buttonText.setText(Res.string(R.string.playlist_unfollow_playlist));
                }

                ViewUtils.fadeInView(button, 300);
            }

            @Override
            public void onError(int errorCode) {
                Log.d("Failed to get follow status, error: " + errorCode);
                ViewUtils.fadeInView(button, 300);
            }
        });

        button.setOnClickListener(new OnClickListener() {

            // The flag belongs to this click listener, so taps while a request is pending are
            // ignored until its onResult or onError arrives.
            private boolean requestInProgress = false;

            @Override
            public void onClick(View v) {
                if (requestInProgress) {
                    return;
                }

                // The requested action is the opposite of the current state: true here means a
                // follow is being requested.
                PlaylistAnalytics.trackFollowClick(!mIsFollowing);
                if (!mIsFollowing) {
                    PlaylistAnalytics.trackPlaylistFollow(playlistHead.id, playlistHead.name);
                }
                requestInProgress = true;
                FollowPlaylist.FollowCallback listener = new FollowPlaylist.FollowCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            if (!mIsFollowing) {
                                buttonText.setText(Res.string(R.string.playlist_unfollow_playlist));
                                String s = Res.string(R.string.playlist_now_following_this_playlist,
                                        playlistHead.streaming.provider);
                                toast(s);
                            } else {
                                buttonText.setText(Res.string(R.string.playlist_follow_playlist));
                                String s = Res.string(R.string.playlist_no_longer_following_this_playlist);
                                toast(s);
                            }
                        } else {
                            // A failed follow is shown as already following and labelled unfollow;
                            // a failed unfollow changes nothing on screen.
                            if (!mIsFollowing) {
                                buttonText.setText(Res.string(R.string.playlist_unfollow_playlist));
                                String s = Res.string(R.string.playlist_already_following_this_playlist);
                                toast(s);
                            }
                        }
                        PlaylistAnalytics.trackFollowResult(!mIsFollowing, true);
                        // Any onResult flips the state, successful or not, e.g. a follow attempt
                        // answered with false still leaves mIsFollowing true, matching the
                        // unfollow label set just above.
                        mIsFollowing = !mIsFollowing; // flip toggle
                        requestInProgress = false;
                    }

                    @Override
                    public void onError(int errorCode) {
                        Log.d("failed to follow/unfollow " + errorCode);
                        PlaylistAnalytics.trackFollowResult(!mIsFollowing, false);
                        requestInProgress = false;
                    }

                    private void toast(String msg) {
                        // Uses the application context from AppContext, not this view's context.
                        Toast.makeText(AppContext.get(), msg, Toast.LENGTH_SHORT).show();
                    }
                };
                mFollowPlaylist.followPlaylist(!mIsFollowing, listener);
            }
        });
    }
}
