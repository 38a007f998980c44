package com.sonyericsson.trackid.activity.trackdetails;

import android.os.Bundle;

import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.debug.DebugScreenshotMode;
import com.sonyericsson.trackid.debug.DebugTrackDetailsFragment;
import com.velnenor.trackidcommon.util.Log;

/**
 * Factory for creating TrackDetailsFragment.
 */
public class TrackDetailsFragmentFactory {

    /**
     * Creates a TrackDetailsFragment with the specified arguments. If running in debug screenshot
     * mode, a DebugTrackDetailsFragment will be created.
     *
     * @param args The arguments to pass to the fragment.
     * @return The TrackDetailsFragment.
     */
    public static TrackDetailsFragment create(Bundle args) {
        TrackDetailsFragment fragment;
        // Screenshot debug mode swaps in the debug subclass. Arguments are set the same way either
        // way.
        if (DebugScreenshotMode.isDebugMode) {
            Log.d("creating debug fragment");
            fragment = new DebugTrackDetailsFragment();
        } else {
            fragment = new TrackDetailsFragment();
        }
        // The loader id is the enum's ordinal, so reordering LoaderId changes the id.
        fragment.setArguments(args, LoaderId.TRACK_DETAILS.ordinal());
        return fragment;
    }
}
