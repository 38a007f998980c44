/*
 * Saves a recognized track to the local history as a marked item, tagged with the last known
 * location, and tells the user by toast whether it was added, already present or unreadable.
 * execute reads id, track, artist and album from the action parameters and looks the id up in the
 * history to avoid duplicates. It then logs an analytics event labelled ADDED or DUPLICATE. A
 * missing parameter throws JSONException before the history is touched, so neither an item nor an
 * analytics event results.
 */
package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.sonyericsson.trackid.R;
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

class Bookmark implements NativeActions.NativeAction {

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    public void notifyState(String identifier, JSONObject action) {
        ActionsObserver.notifyState(0, identifier);
    }

    @Override
    public void execute(Context context, View view, JSONObject root, JSONObject action) {
        try {
            // All four fields are required; getString throws if one is absent, which jumps
            // straight to the try-again toast.
            JSONObject parameters = action.getJSONObject("parameters");
            String gnid = parameters.getString("id");
            String title = parameters.getString("track");
            String artist = parameters.getString("artist");
            String album = parameters.getString("album");

            History history = HistoryHolder.getHistory();
            // The id alone decides duplicates; an existing entry is left unchanged even if its
            // title or artist differ from these parameters.
            HistoryItem inHistory = history.get(gnid);
            boolean alreadyAdded = inHistory != null;

            if (!alreadyAdded) {
                // Wall-clock time becomes the item's timestamp, and location is attached before
                // add so the stored item already carries it.
                long timeAdded = System.currentTimeMillis();
                HistoryItem item = new HistoryItem(timeAdded, gnid, title, artist, album);
                item.setAction(HistoryItem.Action.MARK);
                addLocationData(item);
                history.add(item);
                ViewUtils.showShortToast(context, Res.string(R.string.bookmark_toast_added_to_history));
            } else {
                ViewUtils.showShortToast(context, Res.string(R.string.bookmark_toast_already_in_history));
            }
            trackAddToAnalytics(alreadyAdded);
        } catch (JSONException e) {
            ViewUtils.showShortToast(context, Res.string(R.string.bookmark_toast_try_again));
        }
    }

    private static void addLocationData(HistoryItem item) {
        Location location = LocationMonitor.getInstance().getLocation();
        // A missing fix is counted in analytics only when location permission is granted, so gaps
        // caused by a denied permission are not reported; a null location is still stored on the
        // item.
        if (location == null && Permissions.check(Permission.LOCATION)) {
            LocationAnalytics.trackLocationMissingOnBookmark();
        }
        item.setLocationData(location);
    }

    private static void trackAddToAnalytics(boolean alreadyAdded) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        String action = "ADDED";
        if (alreadyAdded) {
            action = "DUPLICATE";
        }
        // Sent at full sampling; for example, bookmarking the same id a second time sends the
        // label DUPLICATE.
        tracker.trackEvent("TRACK ACTIONS", "ADD TO", action, SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
