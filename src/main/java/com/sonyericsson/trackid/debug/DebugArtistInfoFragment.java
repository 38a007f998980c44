package com.sonyericsson.trackid.debug;

import com.sonyericsson.trackid.activity.artist.ArtistInfoFragment;

/**
 * The artist fragment that ArtistInfoFragmentFactory creates while debug screenshot mode
 * ({@link DebugScreenshotMode#isDebugMode}) is on; it shows the artist as ArtistInfoFragment
 * does.
 */
public class DebugArtistInfoFragment extends ArtistInfoFragment {
}
