package com.sonyericsson.trackid.activity.album;

import android.os.Bundle;

import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.debug.DebugAlbumFragment;
import com.sonyericsson.trackid.debug.DebugScreenshotMode;
import com.velnenor.trackidcommon.util.Log;

/**
 * Factory class for creating a correct AlbumFragment type depending on debug mode.
 */
public class AlbumFragmentFactory {

    /**
     * Create a AlbumFragment instance with the provided argument bundle.
     * @param args the new fragment's arguments.
     * @return the new fragment instance.
     */
    public static AlbumFragment create(Bundle args) {
        AlbumFragment albumFragment;
        // The debug flag is read on every call, so switching screenshot mode affects only
        // fragments created afterwards.
        if (DebugScreenshotMode.isDebugMode) {
            Log.d("creating debug fragment");
            albumFragment = new DebugAlbumFragment();
        } else {
            albumFragment = new AlbumFragment();
        }
        // Arguments go through the two-argument overload, which also passes the ordinal of the
        // fragment's own loader id.
        albumFragment.setArguments(args, LoaderId.ALBUM.ordinal());
        return albumFragment;
    }


}
