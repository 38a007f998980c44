package com.velnenor.trackidcommon.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.FullTrack;

public class IntentPlayerHelper {

    private static final String TAG = "IntentPlayerHelper";

    private static final String SPOTIFY_BASE_STRING = "spotify:track:";
    private static final String SPOTIFY_PACKAGE_NAME = "com.spotify.music";
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private static final String YOUTUBE_VENDOR_URI = "vnd.youtube://";
    private static final String YOUTUBE_BROWSER_BASE = "http://www.youtube.com/results?q=";
    private static final String GOOGLE_PLAY_BROWSER_BASE
            = "http://play.google.com/store/apps/details?id=";
    private static final String GOOGLE_PLAY_APP_BASE = "market://details?id=";
    private static final String YOUKU_BROWSER_BASE = "http://www.soku.com/search_video/q_";

    private Context mContext;

    /**
     * Constructor
     *
     * @param context The context we have when creating this class.
     */
    public IntentPlayerHelper(Context context) {
        // The context may be null. Each launch method checks it and then starts nothing.
        mContext = context;
    }

    /**
     * Checks if the Spotify application is installed on the device.
     *
     * @param context The context.
     * @return True if installed, false otherwise.
     */
    public static boolean isSpotifyInstalled(Context context) {
        return isPackageInstalled(context, SPOTIFY_PACKAGE_NAME);
    }

    /**
     * Checks if the Deezer application is installed on the device.
     *
     * @param context The context.
     * @return True if installed, false otherwise.
     */
    public static boolean isDeezerInstalled(Context context) {
        final String deezerPackageName = "deezer.android.app";
        return isPackageInstalled(context, deezerPackageName);
    }

    /**
     * Checks if the LINE Music application is installed on the device.
     *
     * @param context The context.
     * @return True if the Japanese LINE Music is installed,
     * or if the Thai LINE Music is installed.
     */
    public static boolean isJapaneseLineInstalled(Context context) {
        final String thaiPackageName = "th.linecorp.linemusic.android";
        final String japanPackageName = "jp.linecorp.linemusic.android";
        // The Thai package is checked first. The Japanese one is looked up only when the Thai one
        // is absent, and either one gives true.
        boolean isInstalled = isPackageInstalled(context, thaiPackageName);
        if (!isInstalled) {
            isInstalled = isPackageInstalled(context, japanPackageName);
        }
        return isInstalled;
    }

    /**
     * Checks if the Jive By Sony (JBS) application is installed on the device.
     *
     * @param context The context.
     * @return True if installed, false otherwise.
     */
    public static boolean isSonyJiveInstalled(Context context) {
        final String packageName = "com.infibeam.allthingsd.apps.spinr";
        return isPackageInstalled(context, packageName);
    }

    /**
     * Checks if the Rdio application is installed on the device.
     *
     * @param context The context.
     * @return True if the Rdio is installed, false otherwise.
     */
    public static boolean isRdioInstalled(Context context) {
        final String rdioPackageName = "com.rdio.android.ui";
        return isPackageInstalled(context, rdioPackageName);
    }

    /**
     * Checks if the Tidal application is installed on the device.
     *
     * @param context The context.
     * @return True if the Tidal is installed, false otherwise.
     */
    public static boolean isTidalInstalled(Context context) {
        final String tidalPackageName = "com.aspiro.tidal";
        return isPackageInstalled(context, tidalPackageName);
    }

    /**
     * Checks if the Wimp application is installed on the device.
     *
     * @param context The context.
     * @return True if the Wimp is installed, false otherwise.
     */
    public static boolean isWimpInstalled(Context context) {
        final String wimpPackageName = "com.aspiro.wamp";
        return isPackageInstalled(context, wimpPackageName);
    }

    /**
     * Checks if the Sonos application is installed on the device.
     *
     * @param context the context.
     * @return True if Sonos is installed, false otherwise.
     */
    public static boolean isSonosInstalled(Context context) {
        final String sonosPackageName = "com.sonos.acr";
        return isPackageInstalled(context, sonosPackageName);
    }

    /**
     * Helper method for checking if a package is installed on the device.
     *
     * @param context The context.
     * @param packageName The package name to look for.
     * @return True if the package is installed, false otherwise.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // Flags 0 request no extra data. The call is used only for whether it throws
            // NameNotFoundException, which means the package is absent.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return installed;
    }

    /**
     * Launches the Spotify app to play this track.
     *
     * @param id The Spotify track Id to play.
     */
    public void playInSpotify(String id) {
        Log.d(TAG, "Launching spotify...");

        // The id is appended unchecked, so "abc" gives "spotify:track:abc".
        final String uri = SPOTIFY_BASE_STRING + id;
        Intent spotifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is needed because mContext may not be an Activity, and starting an activity
        // from another kind of context requires it.
        spotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (mContext != null) {
                mContext.startActivity(spotifyIntent);
            }
        } catch (ActivityNotFoundException e) {
            /*
             * Spotify is not here for some reason. Try launching Play Store,
             * so that the user may install Spotify.
             * The result here may be that no app get lunched, so do not log it
             * as error.
             */
            Log.d(TAG, "Spotify activity not found!");
            startGooglePlay(SPOTIFY_PACKAGE_NAME);
        }
    }

    /**
     * Starts Google Play for the specified app.
     * If GPlay is not installed, the web version is opened in a browser.
     *
     * @param appPackage Package ID of app to show in GPlay.
     */
    public void startGooglePlay(String appPackage) {
        Log.d(TAG, "Launching Google Play...");
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final String uri = GOOGLE_PLAY_APP_BASE + appPackage;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        // With no context nothing is launched and nothing is logged beyond the first line.
        if (mContext != null) {
            try {
                // Exceptions other than ActivityNotFoundException from this first attempt are not
                // caught and reach the caller.
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "Play Store not found...");
                final String url = GOOGLE_PLAY_BROWSER_BASE + appPackage;
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(url));
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException browserException) {
                    Log.d(TAG, "Browser not found...");
                    // At this point, I can not launch anything, so do nothing.
                } catch (Exception browserException) {
                    Log.e(TAG, browserException.toString());
                }
            }
        }
    }

    /**
     * Prepares a search query for YouTube and launch its application to search
     * this song. If the YouTube app isn't installed on the device, the search
     * is opened in a browser instead.
     *
     * @param fullTrack Track with specific metadata or null
     */
    public void searchYouTube(FullTrack fullTrack) {
        Log.d(TAG, "Launching YouTube...");

        String videoSearch = getVideoSearchString(fullTrack);
        if (TextUtils.isEmpty(videoSearch)) {
            return;
        }

        // The YouTube app is tried first; only when it cannot be started does the search open in a
        // browser.
        if (!launchYoutubeApplication(videoSearch)) {
            Log.d(TAG, "YouTube application not found...");
            launchYoutubeInBrowser(videoSearch);
        }
    }

    /**
     * Helper method used for launching the youtube-application.
     *
     * @param videoSearch The query to use in the YouTube search.
     * @return True if the application was launched, false otherwise.
     */
    private boolean launchYoutubeApplication(String videoSearch) {
        final String query = "query";
        Intent youTubeIntent = new Intent(Intent.ACTION_SEARCH);
        youTubeIntent.putExtra(query, videoSearch);
        youTubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        youTubeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Pinning the package means that without the YouTube app no other app can take the search,
        // startActivity throws ActivityNotFoundException and this returns false.
        youTubeIntent.setPackage(YOUTUBE_PACKAGE);
        return launchIntentSafely(youTubeIntent);
    }

    /**
     * Helper method that launch the browser in order to start Youtube in the
     * web-version.
     *
     * @param videoSearch The query to use in the YouTube search.
     */
    private void launchYoutubeInBrowser(String videoSearch) {
        StringBuilder sb = new StringBuilder();
        // Uri.encode percent-encodes spaces and reserved characters, so "Song Band" becomes
        // "Song%20Band" and the whole query stays one value of q.
        sb.append(YOUTUBE_BROWSER_BASE).append(Uri.encode(videoSearch));

        Uri afterUri = Uri.parse(sb.toString());
        Intent youTubeIntent = new Intent(Intent.ACTION_VIEW, afterUri);
        youTubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntentSafely(youTubeIntent);
    }

    /**
     * Prepares a search query for Youku and opens the search in a browser.
     *
     * @param fullTrack The metadata for the track to search
     */
    public void searchYouku(FullTrack fullTrack) {
        String videoSearch = getVideoSearchString(fullTrack);
        if (TextUtils.isEmpty(videoSearch)) {
            return;
        }

        launchYoukuInBrowser(videoSearch);
    }

    /**
     * Helper method that launch the browser in order to start Youku in the
     * web-version.
     *
     * @param videoSearch The query to use in the Youku search.
     */
    private void launchYoukuInBrowser(String videoSearch) {
        StringBuilder sb = new StringBuilder();
        // The encoded query is appended to the path right after "q_", so it must be encoded just
        // as for YouTube. Youku has no app attempt and always goes to the browser.
        sb.append(YOUKU_BROWSER_BASE).append(Uri.encode(videoSearch));

        Uri afterUri = Uri.parse(sb.toString());
        Intent youKuIntent = new Intent(Intent.ACTION_VIEW, afterUri);
        youKuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntentSafely(youKuIntent);
    }

    /**
     * Creates a video search string, based on the metadata.
     *
     * @param fullTrack The track information
     * @return the created string or null
     */
    private String getVideoSearchString(FullTrack fullTrack) {
        // A null track returns null, while a track with no title or artist returns "".
        // TextUtils.isEmpty covers both.
        if (fullTrack == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Track and artist are joined with one space: "Song" and "Band" give "Song Band". A track
        // alone gives "Song " with a trailing space. Both empty give "", which callers treat like
        // null and skip.
        if (!TextUtils.isEmpty(fullTrack.track)) {
            sb.append(fullTrack.track).append(" ");
        }
        if (!TextUtils.isEmpty(fullTrack.artist)) {
            sb.append(fullTrack.artist);
        }
        return sb.toString();
    }

    /**
     * Helper method for launching an intent safely.
     *
     * @param intent The intent to launch.
     * @return True if the application was launched, false otherwise.
     */
    private boolean launchIntentSafely(Intent intent) {
        boolean isOk = false;
        try {
            if (mContext != null) {
                mContext.startActivity(intent);
            }
            isOk = true;
        } catch (ActivityNotFoundException activityEx) {
            // When the activity is not found, the app is not installed.
            isOk = false;
        } catch (Exception ex) {
            // All other exceptions.
            isOk = false;
        }
        return isOk;
    }
}
