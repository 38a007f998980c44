/*
 * Keeps the single in-memory list of pending items and mirrors it in the database through
 * PendingSearchDb. The constructor loads the list from the database and registers the receiver
 * whose broadcasts come back in through add. Adding updates memory, notifies listeners, then
 * writes to the database; deleteProcessed removes the first N items from both and notifies
 * listeners. A database read replaces the list contents in its callback and then notifies
 * listeners.
 */
package com.sonyericsson.trackid.pendingsearch;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.sonyericsson.trackid.broadcast.LocalBroadcastReceivers;
import com.sonyericsson.trackid.pendingsearch.db.PendingSearchDb;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of the PendingSearch API.
 */
enum PendingSearchController implements PendingSearch {
    INSTANCE;

    /**
     * A string for use with debugging and logcat output.
     */
    public static final String TAG = PendingSearchController.class.getSimpleName();

    private List<PendingItem> mPendingItems = new ArrayList<>();
    private ArrayList<Listener> mListeners = new ArrayList<>();

    /**
     * Runs once, when the enum constant is first used, so the first call through
     * PendingSearchHolder triggers the database load and the receiver registration.
     */
    PendingSearchController() {
        readPendingItemsFromDatabase();
        registerBroadcastReceiver();
    }

    /**
     * @return the singleton instance of the <code>PendingSearch</code>.
     */
    static PendingSearch getInstance() {
        return INSTANCE;
    }

    @Override
    public List<PendingItem> get() {
        // Returns the live list, not a copy, so callers such as PendingItemIdentifier iterate the
        // model's current contents and see later changes.
        return mPendingItems;
    }

    @Override
    public int getCount() {
        return mPendingItems.size();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void add(PendingItem newItem) {
        addPendingItemToList(newItem);
        notifyListenersOnAdded();
        addPendingItemToDatabase(newItem);
    }

    @Override
    public void dataUpdated() {
        readPendingItemsFromDatabase();
    }

    @Override
    public void deleteProcessed(int processedPendingItemCount) {
        // The delete list is built first from the head of the list: with items A, B, C and a count
        // of 2 it holds A and B; a count of 5 holds all three; an empty model gives null, which
        // both delete steps skip while listeners are still notified.
        List<PendingItem> deleteItemList = createDeleteItemList(processedPendingItemCount);
        deleteItemsFromMemory(deleteItemList);
        deleteItemsFromDatabase(deleteItemList);
        notifyListenersOnChanged();
    }

    private void deleteItemsFromMemory(List<PendingItem> list) {
        if (list != null) {
            // PendingItem does not override equals, so removeAll matches the exact objects taken
            // from this list.
            mPendingItems.removeAll(list);
        }
    }

    private List<PendingItem> createDeleteItemList(int processedPendingItemCount) {
        List<PendingItem> itemsToDelete = null;
        if (mPendingItems.size() > 0) {
            itemsToDelete = new ArrayList<>();
            for (int i = 0; i < processedPendingItemCount; i++) {
                if (mPendingItems.size() > i) {
                    itemsToDelete.add(mPendingItems.get(i));
                }
            }
        }
        return itemsToDelete;
    }

    private void addPendingItemToList(PendingItem newItem) {
        mPendingItems.add(newItem);
    }

    private void notifyListenersOnAdded() {
        for (Listener listener : mListeners) {
            listener.onPendingItemCreated();
        }
    }

    private void notifyListenersOnChanged() {
        for (Listener listener : mListeners) {
            listener.onPendingItemsChanged();
        }
    }

    private void addPendingItemToDatabase(PendingItem newItem) {
        PendingSearchDb.addPendingItem(newItem);
    }

    private void readPendingItemsFromDatabase() {
        Log.d("Reading pending items from database");
        PendingSearchDb.findAllPendingItems(new PendingSearchDb.FindAllCallback() {
            @Override
            public void onSuccess(List<PendingItem> pendingItems) {
                Log.d("Got callback from find all with " + pendingItems.size() + " items");
                // Clearing first makes a later read through dataUpdated replace the list rather
                // than append to it.
                mPendingItems.clear();

                for (PendingItem item : pendingItems) {
                    mPendingItems.add(item);
                }
                Log.d("All pending items added to model. Will now notify listeners.");
                notifyListenersOnChanged();
            }
        });
    }

    private void deleteItemsFromDatabase(List<PendingItem> items) {
        if (items != null) {
            PendingSearchDb.deletePendingItems(items);
        }
    }

    private void registerBroadcastReceiver() {
        BroadcastReceiver receiver = new PendingSearchBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.velnenor.acr.ACTION_NO_NETWORK");
        LocalBroadcastReceivers.register(receiver, filter);
    }
}
