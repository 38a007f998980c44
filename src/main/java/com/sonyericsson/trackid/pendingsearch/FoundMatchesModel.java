package com.sonyericsson.trackid.pendingsearch;

import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.TrackDetailsLoader;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.velnenor.trackidcommon.models.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all matches found when identifying pending search.
 */
public class FoundMatchesModel {

    /**
     * Holds only unique matches: PendingItemIdentifier skips results whose Ixdavan id is already
     * present before calling addMatch.
     */
    private List<HistoryItem> mFoundMatches = new ArrayList<>();
    private TrackDetailsLoader.Listener mListener;
    private TrackDetailsLoader mTrackDetailsLoader;

    /**
     * Default constructor.
     */
    public FoundMatchesModel() {
        setupTrackDetailsLoader();
    }

    /**
     * @return The number of found matches in the model.
     */
    public int getCount() {
        return mFoundMatches.size();
    }

    /**
     * Get the item on the given position.
     *
     * @param location The position in the list.
     * @return The item at the position.
     */
    public HistoryItem getItem(int location) {
        return mFoundMatches.get(location);
    }

    /**
     * Create a new item from the match, add it to this models list of items and load its track
     * details.
     *
     * @param newMatch The match result to add.
     */
    public void addMatch(TrackingResult newMatch) {
        if (newMatch != null) {
            // Null results are ignored, so the count only grows for real matches.
            HistoryItem mHistoryItem = new HistoryItem(newMatch);
            mHistoryItem.setOriginPending();
            mFoundMatches.add(mHistoryItem);

            // The item is added to the list before its details are requested, so the loader
            // callback can find it by Ixdavan id.
            mTrackDetailsLoader.execute(mHistoryItem.getIxdavanId());
        }
    }

    /**
     * Adds all saved items that can be used to show the match list to the database.
     */
    public void saveToDatabase() {
        // Each call adds every held item again; nothing is removed from this model after saving.
        for (HistoryItem item : mFoundMatches) {
            HistoryHolder.getHistory().add(item);
        }
    }

    /**
     * Set the listener to be notified when new data is available.
     *
     * @param listener The listener to notify.
     */
    public void setListener(TrackDetailsLoader.Listener listener) {
        mListener = listener;
    }

    private void setupTrackDetailsLoader() {
        // The callback fills in every item with the loaded Ixdavan id, then forwards to the
        // outside listener.
        mTrackDetailsLoader = new TrackDetailsLoader(new TrackDetailsLoader.Listener() {

            @Override
            public void onDetailsLoaded(String ixdavanId, Track trackDetails) {
                // Null details are dropped, and the outside listener is not told about them.
                if (trackDetails != null) {
                    for (HistoryItem item : mFoundMatches) {
                        if (item.isSameTrack(ixdavanId)) {
                            item.setTrack(trackDetails);
                        }
                    }

                    if (mListener != null) {
                        mListener.onDetailsLoaded(ixdavanId, trackDetails);
                    }
                }
            }
        });
    }
}
