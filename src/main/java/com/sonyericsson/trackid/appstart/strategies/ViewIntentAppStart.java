/*
 * Opens the content named by a VIEW intent's URI. execute first reports the intent to
 * NotificationService. When the intent has data and the device is online, sendAnalytics logs the
 * start source by MIME type, and startViewIntent routes the launch. The live-tracks type opens the
 * main screen on a selected tab. Any other type takes the URI's last path segment as a content id
 * and waits for initialization. launchTargetActivity then opens details, unless a forced update or
 * a closed service takes precedence. When offline, only a toast is shown, and an intent without
 * data does nothing further.
 */
package com.sonyericsson.trackid.appstart.strategies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sonyericsson.trackid.AppRequestUpdate;
import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.appstart.AppStartStrategy;
import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.notificationservice.NotificationService;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import java.util.List;

/**
 * Start the application by opening the content referenced by a view intent.
 */
public final class ViewIntentAppStart extends AppStartStrategy {
    private static final String TRACK_RECOGNITIONS_MIME_TYPE =
            "application/com.velnenor.acr.music.tracks.live+json";
    private static final String TRACK_MIME_TYPE = "application/com.velnenor.acr.music.track+json";
    private static final String ALBUM_MIME_TYPE = "application/com.velnenor.acr.music.album+json";
    private static final String ARTIST_MIME_TYPE = "application/com.velnenor.acr.music.artist+json";
    private static final String SELECTED_TAB = "SELECTED_TAB";
    private static final String ID = "id";

    @Override
    public void execute(final Activity activity, final Intent intent) {
        Log.d("handles intent");
        // This runs before the data check, so the notification is reported even when the intent
        // carries no URI.
        NotificationService.userLaunchedNotificationIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            String mimeType = intent.getType();
            Log.d(String.format("segments scheme:%1$s host:%2$s path:%3$s mime:%4$s",
                    data.getScheme(), data.getHost(), data.getPath(), mimeType));
            if (NetworkMonitor.getInstance().isOnline()) {
                startViewIntent(activity, intent, data, mimeType);
            } else {
                Toast.makeText(activity, Res.string(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static void startViewIntent(final Activity activity, final Intent intent,
            final Uri data, final String mimeType) {

        sendAnalytics(mimeType);
        // The live-tracks type needs no content id, and the tab key holds the MIME type string
        // itself as its value.
        if (TRACK_RECOGNITIONS_MIME_TYPE.equals(mimeType)) {
            Bundle sourceTabs = new Bundle();
            sourceTabs.putString(SELECTED_TAB, TRACK_RECOGNITIONS_MIME_TYPE);
            MainActivity.startActivity(activity, sourceTabs);
        } else {
            final String contentId = getContentId(data);
            // If initialization has not finished, the launch is queued as a listener, and the
            // captured final values are used when onInitComplete fires.
            if (ApplicationInitializer.isAppInitiated()) {
                launchTargetActivity(activity, intent, mimeType, contentId);
            } else {
                ApplicationInitializer.getInstance().addListener(
                        new ApplicationInitializer.Listener() {
                            @Override
                            public void onInitComplete() {
                                launchTargetActivity(activity, intent, mimeType, contentId);
                            }
                        });
            }

        }
    }

    private static void launchTargetActivity(final Activity activity, final Intent intent,
            final String mimeType, final String contentId) {
        // A forced update overrides the requested content and opens the main screen instead. A
        // closed service only shows its notice and opens nothing.
        if (AppRequestUpdate.shallForceUpdate()) {
            MainActivity.startActivity(activity, null);
        } else if (AppRequestUpdate.serviceIsClosed()) {
            AppRequestUpdate.showServiceIsClosed();
        } else if (mimeType == null) {
            DetailsActivity.start(activity, contentId);
        } else {
            Args args = new Args(intent);
            args.put(ID, contentId);
            DetailsActivity.start(activity, args);
        }
    }

    /**
     * Returns the last path segment, or null when there is none; for example, the path
     * /track/abc123 gives "abc123".
     */
    private static String getContentId(final Uri data) {
        String trackId = null;
        List<String> segments = data.getPathSegments();
        if (segments != null && segments.size() > 0) {
            if (segments.size() > 0) {
                trackId = segments.get(segments.size() - 1);
            }
        }
        return trackId;
    }

    /**
     * Each known MIME type maps to a source and target pair. An unknown non-null type only logs a
     * warning here, yet startViewIntent still launches it through Args.
     */
    private static void sendAnalytics(String mimeType) {
        if (TRACK_RECOGNITIONS_MIME_TYPE.equals(mimeType)) {
            ApplicationSessionEvents.getInstance()
                    .trackAppStartInitiatedFrom("TRACKID-URL", "TRACKS-LIVE-URL");
        } else if (mimeType == null) {
            ApplicationSessionEvents.getInstance().trackAppStartInitiatedFrom("HTTP-URL",
                    "TRACK-URL");
        } else if (TRACK_MIME_TYPE.equals(mimeType)) {
            ApplicationSessionEvents.getInstance().trackAppStartInitiatedFrom("TRACKID-URL",
                    "TRACK-URL");
        } else if (ALBUM_MIME_TYPE.equals(mimeType)) {
            ApplicationSessionEvents.getInstance().trackAppStartInitiatedFrom("TRACKID-URL",
                    "ALBUM-URL");
        } else if (ARTIST_MIME_TYPE.equals(mimeType)) {
            ApplicationSessionEvents.getInstance().trackAppStartInitiatedFrom("TRACKID-URL",
                    "ARTIST-URL");
        } else {
            Log.w("Error unhandled mimeType " + mimeType);
        }
    }
}
