/*
 * Bookmarks a track into the history. execute reads id, track, artist and album from the action's
 * parameters. If the history holds no entry with that id, it builds an item stamped with the
 * current time, tags it MARK, attaches the current location and adds it. A toast then reports
 * added, already present, or try again when a parameter is missing, and an analytics event records
 * whether the bookmark was new or a duplicate.
 */
package com.sonyericsson.trackid.fluximpl.actions;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.actions.AbstractNativeAction;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.location.LocationAnalytics;
import com.sonyericsson.trackid.location.LocationMonitor;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark extends AbstractNativeAction {
    /**
     * Action name for registration/subscription.
     */
    public static final String NAME = "bookmark";

    @Override
    public void execute(Context context, View view, JSONObject jsonObject, JSONObject action) {
        try {
            JSONObject parameters = action.getJSONObject("parameters");
            String gnid = parameters.getString("id");
            String title = parameters.getString("track");
            String artist = parameters.getString("artist");
            String album = parameters.getString("album");

            History history = HistoryHolder.getHistory();
            // Duplicates are detected by id alone, and an existing entry is neither replaced nor
            // updated.
            boolean alreadyInHistory = history.get(gnid) != null;
            if (!alreadyInHistory) {
                HistoryItem item =
                        new HistoryItem(System.currentTimeMillis(), gnid, title, artist, album);
                item.setAction(HistoryItem.Action.MARK);
                // Location is attached before the add, so the stored item already carries it.
                addLocationData(item);
                history.add(item);
                ViewUtils.showShortToast(context,
                        Res.string(R.string.bookmark_toast_added_to_history));
            } else {
                ViewUtils.showShortToast(context,
                        Res.string(R.string.bookmark_toast_already_in_history));
            }
            // Only reached after all four parameters parsed, so a parse failure sends no analytics
            // event.
            trackAddToAnalytics(alreadyInHistory);
        } catch (JSONException e) {
            ViewUtils.showShortToast(context,
                    Res.string(R.string.bookmark_toast_try_again));
        }
    }

    private static void addLocationData(HistoryItem item) {
        Location location = LocationMonitor.getInstance().getLocation();
        // A missing location is reported only when location permission is granted, because without
        // permission null is expected; in both cases the item receives the location, null or not.
        if (location == null && Permissions.check(Permission.LOCATION)) {
            LocationAnalytics.trackLocationMissingOnBookmark();
        }
        item.setLocationData(location);
    }

    private static void trackAddToAnalytics(boolean alreadyInHistory) {
        // Labels the event DUPLICATE or ADDED and samples every occurrence.
        GoogleAnalyticsTracker.getInstance().trackEvent(
                "TRACK ACTIONS",
                "ADD TO",
                alreadyInHistory
                        ? "DUPLICATE"
                        : "ADDED",
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
