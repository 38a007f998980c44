/*
 * Static checks for whether given music apps are installed, each done by looking up fixed package
 * names through InstalledPackages.isPackageInstalled. Two of the package names are public
 * constants so other code can refer to them.
 */
package com.velnenor.trackidcommon.util;

public class InstalledMusicProviders {
    public static final String SPOTIFY_PACKAGE_NAME = "com.spotify.music";
    public static final String DEEZER_PACKAGE_NAME = "deezer.android.app";

    public static boolean isSpotifyInstalled() {
        return InstalledPackages.isPackageInstalled(SPOTIFY_PACKAGE_NAME);
    }

    public static boolean isDeezerInstalled() {
        return InstalledPackages.isPackageInstalled(DEEZER_PACKAGE_NAME);
    }

    /**
     * True if either of two package names is installed; the second is looked up only when the
     * first is not found.
     */
    public static boolean isJapaneseLineInstalled() {
        boolean isInstalled;
        isInstalled = InstalledPackages.isPackageInstalled("th.linecorp.linemusic.android");
        if (!isInstalled) {
            isInstalled = InstalledPackages.isPackageInstalled("jp.linecorp.linemusic.android");
        }
        return isInstalled;
    }

    public static boolean isSonyJiveInstalled() {
        return InstalledPackages.isPackageInstalled("com.infibeam.allthingsd.apps.spinr");
    }

    public static boolean isRdioInstalled() {
        return InstalledPackages.isPackageInstalled("com.rdio.android.ui");
    }

    public static boolean isTidalInstalled() {
        return InstalledPackages.isPackageInstalled("com.aspiro.tidal");
    }

    public static boolean isWimpInstalled() {
        return InstalledPackages.isPackageInstalled("com.aspiro.wamp");
    }

    public static boolean isSonosInstalled() {
        return InstalledPackages.isPackageInstalled("com.sonos.acr");
    }
}
