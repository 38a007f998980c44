/*
 * Reports Google Analytics events and screen views for flux actions and pages. The public
 * trackAction registers an ActionsObserver listener for the action's identifier, then asks the
 * observer to check that action's state. When the state is idle or active, the listener
 * unregisters itself and the private trackAction sends the action's "ga" events, filtered by that
 * state, followed by its screen view. trackScreen(PageConfig) reports page screens directly, and
 * setGroupDimension forwards the flux group to the custom dimensions.
 */
package com.sonyericsson.trackid.flux;

import android.text.TextUtils;

import com.sonyericsson.trackid.flux.actions.ActionsIdentifier;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsCustomDimensions;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FluxGA {
    private static final String ACTIVE_STATE = "active";
    private static final String INACTIVE_STATE = "inactive";
    private static final SamplingProbabilities SAMPLING_PROBABILITY =
            SamplingProbabilities.SAMPLE_100_PERCENT;

    public static void trackAction(JSONObject page, final JSONObject action) {
        final String finalId = ActionsIdentifier.get(page, action);
        ActionsObserver.addListener(new ActionsObserver.Listener() {
            @Override
            public void onState(int state, String identifier) {
                // Reports for other identifiers are ignored. Other states leave the listener
                // registered, so each call reports at most once.
                if (TextUtils.equals(finalId, identifier)) {
                    Log.d("report state " + state);
                    if (state == ActionsObserver.STATE_IDLE || state == ActionsObserver.STATE_ACTIVE) {
                        ActionsObserver.removeListener(this);
                        FluxGA.trackAction(state, action);
                    }
                }
            }
        });
        ActionsObserver.checkState(finalId, action);
    }

    /**
     * An event is skipped only when its "state" names the opposite state. For example, ACTIVE with
     * events tagged "active", "inactive" and untagged sends the first and third. A missing "type",
     * "ga" or "events" ends in the log message, and events sent before a malformed entry stay
     * sent.
     */
    private static void trackAction(int state, JSONObject action) {
        String type = null;
        try {
            type = action.getString("type");
            JSONObject ga = action.getJSONObject("ga");
            String avoidState = ACTIVE_STATE;
            if (state == ActionsObserver.STATE_ACTIVE) {
                avoidState = INACTIVE_STATE;
            }

            JSONArray events = ga.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (!TextUtils.equals(avoidState, event.optString("state"))) {
                    String category = event.optString("category", "");
                    String eventAction = event.optString("action", "");
                    String label = event.optString("label", "");

                    track(category, eventAction, label);
                }
            }
            trackScreen(ga);
        } catch (JSONException e) {
            Log.d("No GA defined for action" + type);
        }
    }

    private static void track(String category, String action, String label) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.trackEvent(category, action, label, SAMPLING_PROBABILITY);
    }

    /**
     * A missing "screen" or "name" throws and is ignored, so the action still reports its events.
     */
    private static void trackScreen(JSONObject ga) {
        try {
            JSONObject screen = ga.getJSONObject("screen");
            if (screen != null) {
                String name = screen.getString("name");
                GoogleAnalyticsTracker.getInstance().trackScreenView(name);
            }
        } catch (JSONException e) {
        }
    }

    public static void trackScreen(PageConfig screen) {
        if (screen != null) {
            String name = screen.getScreenName();
            if (name != null) {
                GoogleAnalyticsTracker.getInstance().trackScreenView(name);
            }
        }
    }

    /**
     * Called from FluxApi.storeProperties when the discovery response has a "group" property.
     */
    static void setGroupDimension(String group) {
        GoogleAnalyticsCustomDimensions.getInstance().setFluxUserGroup(group);
    }
}
