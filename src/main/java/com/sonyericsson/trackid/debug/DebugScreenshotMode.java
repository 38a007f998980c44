package com.sonyericsson.trackid.debug;

/**
 * Debug screenshot mode: while it is on, the fragment factories of the track, album and artist
 * screens create their debug fragments, which show fixed colours so screenshots compare
 * from run to run.
 */
public class DebugScreenshotMode {

    /**
     * True while screenshot mode is on; read by the fragment factories each time they create a
     * fragment. Off by default.
     */
    public static boolean isDebugMode = false;
}
