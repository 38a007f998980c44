package com.sonyericsson.trackid.activity.trackdetails;

import android.content.Context;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.spotify.SpotifyAddToPlaylist;
import com.sonyericsson.trackid.util.RoundedButton;

/**
 * Callback for adding track to playlist. It will show toast and activate
 * the "Add to playlist" button again.
 */
public class ToastAddTrackToPlaylistCallback implements SpotifyAddToPlaylist.AddTrackToPlaylistCallback {

    // Error code reported when the track is already in the playlist
    private static final int ERROR_CODE_DUPLICATE_TRACK = 3;

    private Context mContext;
    private RoundedButton mAddToPlaylistButton;

    /**
     * Constructor.
     *
     * @param context context
     * @param addToPlaylistButton Add to playlist button
     */
    public ToastAddTrackToPlaylistCallback(Context context, RoundedButton addToPlaylistButton) {
        mContext = context;
        mAddToPlaylistButton = addToPlaylistButton;
    }

    @Override
    public void onResult(boolean playlistCreated) {
        // The same feedback is shown whether or not a playlist was created.
        String addToPlaylistFeedback = mContext.getString(R.string.add_to_playlist_feedback);
        Toast.makeText(mContext, addToPlaylistFeedback, Toast.LENGTH_SHORT).show();
        activateButton();
    }

    @Override
    public void onError(int errorCode) {
        String feedBackMsg;
        // Only a duplicate track gets its own message. Every other error code shows the generic
        // error.
        if (errorCode == ERROR_CODE_DUPLICATE_TRACK) {
            feedBackMsg = mContext.getString(R.string.already_in_playlist);
        } else {
            feedBackMsg = mContext.getString(R.string.playlist_error_message);
        }
        Toast.makeText(mContext, feedBackMsg, Toast.LENGTH_SHORT).show();
        activateButton();
    }

    /**
     * Both outcomes re-enable the button so the user can try again. These callbacks touch views
     * and show toasts, so they must run on the UI thread.
     */
    private void activateButton() {
        mAddToPlaylistButton.setClickable(true);
        mAddToPlaylistButton.hideProgressBar();
    }
}
