package com.sonyericsson.trackid.activity.artist;

import android.os.Bundle;

import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.debug.DebugArtistInfoFragment;
import com.sonyericsson.trackid.debug.DebugScreenshotMode;
import com.velnenor.trackidcommon.util.Log;

/**
 * Factory class for creating a correct ArtistFragment type depending on debug mode.
 */
public class ArtistInfoFragmentFactory {
    /**
     * Create a ArtistInfoFragment instance with the provided argument bundle.
     * @param args the new fragment's arguments.
     * @return the new fragment instance.
     */
    public static ArtistInfoFragment create(Bundle args) {
        ArtistInfoFragment fragment;
        // The debug flag is read on every call, so switching screenshot mode affects only
        // fragments created afterwards.
        if (DebugScreenshotMode.isDebugMode) {
            Log.d("creating debug fragment");
            fragment = new DebugArtistInfoFragment();
        } else {
            fragment = new ArtistInfoFragment();
        }
        // Arguments go through the two-argument overload, which also passes the ordinal of the
        // fragment's own loader id.
        fragment.setArguments(args, LoaderId.ARTIST_INFO.ordinal());
        return fragment;
    }
}
