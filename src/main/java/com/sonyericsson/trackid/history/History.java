package com.sonyericsson.trackid.history;

import android.location.Location;

import com.sonyericsson.trackid.tracking.TrackingResult;
import com.velnenor.trackidcommon.models.Track;

/**
 * Public API for the history model.
 */
public interface History {

    /**
     * Adds a listener to the history. The listener will get callbacks every time history is
     * changed.
     *
     * @param listener A listener that will get callbacks on changes.
     */
    void addListener(Listener listener);

    /**
     * Removes the listener from the list of history listeners.
     */
    void removeListener(Listener listener);

    /**
     * Returns the number of items there is in the history.
     *
     * @return The number of items there is in the history.
     */
    int size();

    /**
     * Gets info about whether the initial history loading from the database is completed or not.
     *
     * @return True if it is completed. False if it is not completed.
     */
    boolean isHistoryLoaded();

    /**
     * Gets the history item in the history at the given index.
     *
     * @param index The index of the item in the history to get.
     * @return The item of HistoryItem type in the history for the given index.
     */
    HistoryItem get(int index);

    /**
     * Gets the item in the history for the given id.
     *
     * @param ixdavanId Id of the HistoryItem to get.
     * @return The item of HistoryItem type in the history for the given id.
     */
    HistoryItem get(String ixdavanId);

    /**
     * Adds a TrackingResult to the history. If there are no duplicates the item will then be added
     * to the server and a listener will be notified.
     *
     * @param trackingResult The history item to add, can be null.
     */
    void add(TrackingResult trackingResult);

    /**
     * Adds a HistoryItem to the history. The item will then be added to the server and a listener
     * will be notified.
     *
     * @param historyItem The history item to add, can be null.
     */
    void add(HistoryItem historyItem);

    /**
     * Deletes an item and then notifies all listeners.
     *
     * @param historyItem The item to delete
     */
    void delete(HistoryItem historyItem);

    /**
     * Deletes all history items and removes all server side data associated with user's account,
     * then logs the user out.
     */
    void deleteAll();

    /**
     * Deletes all history items on this device and notifies all listeners. The server data
     * associated with a tracked song will not be deleted by this method.
     */
    void deleteAllLocally();

    /**
     * Gets the index of a HistoryItem in the history
     *
     * @param historyItem The item that the index should be gotten for.
     * @return The index of the historyItem
     */
    int getIndexOf(HistoryItem historyItem);

    /**
     * Refreshes the track details for a HistoryItem if they have not been refreshed yet.
     *
     * @param historyItem The HistoryItem that should be updated.
     */
    void refreshTrackDetails(HistoryItem historyItem);

    /**
     * Updates the latest history item with the given location.
     *
     * @param location The location for the latest matched history item.
     */
    void updateLocationDataForRecent(Location location);

    /**
     * Updates all items with the given id with the given track details, i.e. the same song.
     *
     * @param ixdavanId Ixdavan id of the track.
     * @param track Track with additional details that should be updated in the history items.
     * @return true if there were items found to update.
     */
    public boolean updateHistoryItems(String ixdavanId, Track track);

    /**
     * Updates all history items with data present in local database.
     */
    void dataUpdated();

    /**
     * Gets info about whether the history is currently being downloaded from the server or not.
     *
     * @return True if the history is currently downloading. False if it is not downloading.
     */
    boolean isDownloadingFromServer();

    /**
     * Sets a listener that will get notified when history is being loaded from the server.
     *
     * @param serverLoadListener A listener that will get notified when history is being loaded from
     * the server.
     */
    void setServerLoadListener(ServerLoadListener serverLoadListener);

    /**
     * Gets info about whether there are history items yet or not.
     *
     * @return True if there are no history items. False if there is history items.
     */
    boolean isEmpty();

    /**
     * In HistoryController, an added item first triggers onHistoryChanged from the insert and then
     * onHistoryItemCreated. Items that come from the server trigger only onHistoryChanged.
     */
    public interface Listener {
        /**
         * Called when the history has changed. This can happen when items are added, removed or
         * data is inserted in such a way that a change in the UI is needed.
         */
        void onHistoryChanged();

        /**
         * Called when a new history item has been created and just been added to the history.
         */
        void onHistoryItemCreated();
    }

    /**
     * The callback carries no state. Call isDownloadingFromServer() to read the current value.
     */
    public interface ServerLoadListener {
        /**
         * Called when the history is being loaded from the server or not.
         */
        void onServerLoadingChanged();
    }
}
