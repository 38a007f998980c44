package com.sonyericsson.trackid.pendingsearch;

import android.os.AsyncTask;

import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.useractivity.PendingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The model for setting, storing and getting the pending items.
 * Pending items are stored in the database when created. When the model is
 * created all pending items from database are retrieved and added to the model.
 */
public class PendingItemsModel {

    private List<PendingItem> mPendingItems;

    /**
     * Listeners are stored without a duplicate check, so adding one twice notifies it twice.
     */
    private ArrayList<Listener> mListeners;

    private PendingItemsModel() {
        mListeners = new ArrayList<>();
        // Loading is asynchronous. Items appear later, each add notifying listeners, so the model
        // starts empty.
        readPendingItemsFromDatabase();
    }

    /**
     * Gets the pending items singleton instance.
     *
     * @return The singleton instance for the pending items
     */
    public static PendingItemsModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Get the pending items.
     *
     * @return The pending items
     */
    public final List<PendingItem> getPendingItems() {
        // Returns the live list, or null when empty.
        return mPendingItems;
    }

    /**
     * Get the number of pending items.
     *
     * @return The number of pending items
     */
    public int getCount() {
        return mPendingItems != null
                ? mPendingItems.size()
                : 0;
    }

    /**
     * Add a listener.
     * <p/>
     * {@link Listener#onPendingItemsCountChanged()} gets called when the list changes.
     *
     * @param listener The listener
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Remove the listener.
     *
     * @param listener The listener to remove
     */
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Add a pending item.
     *
     * @param pendingItem The pending item
     */
    public void pendingItemCreated(PendingItem pendingItem) {
        addPendingItem(pendingItem);
        storePendingItemInDatabase(pendingItem);
    }

    /**
     * Delete the first #processedPendingItemCount pending items.
     *
     * @param processedPendingItemCount The number of pending items to delete
     */
    public void deletePendingItems(int processedPendingItemCount) {
        // The in-memory list changes at once, while database deletion runs in the background.
        // Listeners are notified once.
        List<PendingItem> deletePendingItems = createDeleteItemList(processedPendingItemCount);
        deletePendingItemsFromDatabase(deletePendingItems);
        notifyListeners();
    }

    private List<PendingItem> createDeleteItemList(int processedPendingItemCount) {
        List<PendingItem> deletePendingItems = null;
        if (mPendingItems != null) {
            deletePendingItems = new ArrayList<>();
            // An exact count hands over the whole list and sets the field to null. Otherwise items
            // are taken from the front and the loop stops quietly when the list runs out. With 3
            // items and a count of 5, all 3 are removed and an empty list remains. If the field is
            // null, null is returned and no database deletion happens.
            if (mPendingItems.size() == processedPendingItemCount) {
                deletePendingItems = mPendingItems;
                mPendingItems = null;
            } else {
                for (int i = 0; i < processedPendingItemCount; i++) {
                    if (mPendingItems.size() > 0) {
                        deletePendingItems.add(mPendingItems.get(0));
                        mPendingItems.remove(0);
                    }
                }
            }
        }
        return deletePendingItems;
    }

    private void addPendingItem(PendingItem pendingItem) {
        if (mPendingItems == null) {
            mPendingItems = new ArrayList<>();
        }
        mPendingItems.add(pendingItem);
        notifyListeners();
    }

    private void notifyListeners() {
        for (Listener listener : mListeners) {
            listener.onPendingItemsCountChanged();
        }
    }

    private void storePendingItemInDatabase(PendingItem pendingItem) {
        // The background insert uses a new PendingItem built from the argument, not the instance
        // kept in the list.
        PendingItem copy = new PendingItem(pendingItem);
        new AsyncTask<PendingItem, Void, Void>() {
            @Override
            protected Void doInBackground(PendingItem... params) {
                HistoryDatabaseHelper mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
                mHistoryDbHelper.insertPendingActivity(params[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute(copy);
    }

    private void readPendingItemsFromDatabase() {
        new AsyncTask<Void, Void, List<PendingItem>>() {
            @Override
            protected List<PendingItem> doInBackground(Void... none) {
                return HistoryDatabaseHelper.getInstance().getPendingItems(null);
            }

            @Override
            protected void onPostExecute(List<PendingItem> pendingItems) {
                // Runs on the main thread. Loaded items are appended after any created while
                // loading.
                if (pendingItems != null) {
                    for (PendingItem pendingItem : pendingItems) {
                        addPendingItem(pendingItem);
                    }
                }
            }
        }.execute();
    }

    private void deletePendingItemsFromDatabase(List<PendingItem> pendingItemsToBeDeleted) {
        if (pendingItemsToBeDeleted != null) {
            new AsyncTask<List<PendingItem>, Void, Void>() {
                @Override
                protected Void doInBackground(List<PendingItem>... params) {
                    List<PendingItem> pendingItemList = params[0];
                    for (PendingItem pendingItem : pendingItemList) {
                        HistoryDatabaseHelper mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
                        mHistoryDbHelper.deletePendingItem(pendingItem);
                    }
                    return null;
                }
            }.execute(pendingItemsToBeDeleted);
        }
    }

    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance(), so the instance is built
         * lazily. The JVM's class initialisation guarantees it is built only once.
         */
        private static final PendingItemsModel INSTANCE = new PendingItemsModel();
    }

    /**
     * Listener interface for listeners on this model.
     */
    public interface Listener {
        /**
         * Called when the pending items list changes.
         */
        void onPendingItemsCountChanged();
    }
}
