package com.sonyericsson.trackid.debug;

import com.sonyericsson.trackid.activity.album.AlbumFragment;

/**
 * The album fragment that AlbumFragmentFactory creates while debug screenshot mode
 * ({@link DebugScreenshotMode#isDebugMode}) is on; it shows the album as AlbumFragment does.
 */
public class DebugAlbumFragment extends AlbumFragment {
}
