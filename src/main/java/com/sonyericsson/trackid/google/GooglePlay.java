package com.sonyericsson.trackid.google;

import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.trackid.util.IntentLaunch;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * Opens the store page of an application, in the Play Store app when it is installed, else in a
 * browser.
 */
public class GooglePlay {

    private static final String GOOGLE_PLAY_APP_BASE = "market://details?id=";
    private static final String GOOGLE_PLAY_BROWSER_BASE
            = "http://play.google.com/store/apps/details?id=";

    private GooglePlay() {
    }

    /**
     * Shows the store page of the given package.
     *
     * @param appPackage Package name of the application to show.
     */
    public static void launch(String appPackage) {
        // The web page is the fallback when nothing handles the market link.
        if (!launchUri(GOOGLE_PLAY_APP_BASE + appPackage)) {
            launchUri(GOOGLE_PLAY_BROWSER_BASE + appPackage);
        }
    }

    /**
     * Shows the store page of this application, where it can be updated.
     */
    public static void launchTrackId() {
        launch(AppContext.get().getPackageName());
    }

    private static boolean launchUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return IntentLaunch.launchSafely(intent);
    }
}
