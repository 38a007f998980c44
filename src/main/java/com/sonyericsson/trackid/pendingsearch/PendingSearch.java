package com.sonyericsson.trackid.pendingsearch;

import java.util.List;

/**
 * The pending search model containing all pending search items.
 */
public interface PendingSearch {

    /**
     * Interface for listeners to be notified about events regarding the pending searches.
     */
    interface Listener {

        /**
         * Called when a new pending item has been created and added.
         */
        void onPendingItemCreated();

        /**
         * Called when the list of pending items has changed.
         */
        void onPendingItemsChanged();
    }

    /**
     * Used to register a listener that will be notified when the model have changed.
     *
     * @param listener The listener to add.
     */
    void addListener(Listener listener);

    /**
     * Used to unregister a listener that was notified when the model have changed.
     *
     * @param listener The listener to remove.
     */
    void removeListener(Listener listener);

    /**
     * @return The complete list of pending items.
     */
    List<PendingItem> get();

    /**
     * @return The number of pending items.
     */
    int getCount();

    /**
     * @param item The item to add to the model.
     */
    void add(PendingItem item);

    /**
     * Clears all information from any previous usage of the pending search model. It will update
     * itself with new information from the database.
     */
    void dataUpdated();

    /**
     * Delete the specified number of items. It will start from the top of list.
     *
     * @param processedPendingItemCount The number of items to delete.
     */
    void deleteProcessed(int processedPendingItemCount);
}
