/*
 * Fetches track details for ixdavan ids and pushes each loaded track into every history item with
 * that id. A request starts only when the device is online and the id is neither in flight nor in
 * the refreshed list. A change of user id empties the refreshed list, so those ids can be fetched
 * again.
 */
package com.sonyericsson.trackid.history;

import com.sonyericsson.trackid.ApplicationStatusObserver;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import java.util.ArrayList;

/**
 * Refreshes the details for Tracks listed in the history
 */
public class TrackDetailsRefresher {
    /**
     * Ids with a request in flight; the loader callback removes an id on both success and failure,
     * so a failed id can be retried.
     */
    private ArrayList<String> ixdavanIdsBeingRefreshed = new ArrayList<String>();
    /**
     * IDs marked through setIxdavanIdRefreshed are never fetched again until the user id
     * changes.
     */
    private ArrayList<String> ixdavanIdsRefreshed = new ArrayList<String>();
    private TrackDetailsLoader trackDetailsLoader;
    private ApplicationStatusObserver applicationStatusObserver;

    /**
     * The user id observer registered here stays registered until cancel is called.
     */
    TrackDetailsRefresher() {
        setupTrackDetailsLoader();
        setupUserLoggedInChangeListener();
    }

    void cancel() {
        applicationStatusObserver.unregisterContentObserver();
    }

    void refreshTrackDetailsIfNeeded(final String ixdavanId) {
        // When offline, nothing is queued or recorded, so a later call for the same id tries
        // again.
        if (NetworkMonitor.getInstance().isOnline()
                && !ixdavanIdsBeingRefreshed.contains(ixdavanId)
                && !ixdavanIdsRefreshed.contains(ixdavanId)) {
            ixdavanIdsBeingRefreshed.add(ixdavanId);
            Log.d("Refreshing fulltrack for ixdavan id: " + ixdavanId);
            trackDetailsLoader.execute(ixdavanId);
        }
    }

    /**
     * Only this method adds to the refreshed list; a successful load does not, so a loaded id can
     * be fetched again unless a caller marks it here.
     */
    void setIxdavanIdRefreshed(final String ixdavanId) {
        ixdavanIdsRefreshed.add(ixdavanId);
    }

    private void setupTrackDetailsLoader() {
        trackDetailsLoader = new TrackDetailsLoader(new TrackDetailsLoader.Listener() {
            @Override
            public void onDetailsLoaded(String ixdavanId, Track track) {
                ixdavanIdsBeingRefreshed.remove(ixdavanId);
                // A null track means loading failed, and the history is left unchanged.
                if (track != null) {
                    Log.d("Refreshed fulltrack for ixdavan id: " + ixdavanId);
                    Log.d("fullTrack.track: " + track.trackTitle);
                    // Update all history items with this ixdavan id right away
                    HistoryHolder.getHistory().updateHistoryItems(ixdavanId, track);
                }
            }
        });
    }

    private void setupUserLoggedInChangeListener() {
        applicationStatusObserver = new ApplicationStatusObserver() {
            @Override
            public void onChange(boolean selfChange) {
                ixdavanIdsRefreshed.clear();
            }
        };
        applicationStatusObserver.registerUserIdChangedObserver();
    }
}
