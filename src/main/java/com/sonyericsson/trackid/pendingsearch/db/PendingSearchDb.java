/*
 * Static entry point that queues pending-search database work on one background thread. Inserts,
 * deletes and reads run one at a time in the order they are submitted.
 */
package com.sonyericsson.trackid.pendingsearch.db;

import com.sonyericsson.trackid.pendingsearch.PendingItem;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PendingSearchDb {

    /**
     * With a single thread, an item added before a findAllPendingItems call is always visible to
     * that read.
     */
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private PendingSearchDb() {
    }

    public static void addPendingItem(PendingItem pendingItem) {
        Insert insert = new Insert(pendingItem);
        executeRunnable(insert);
    }

    public static void deletePendingItems(List<PendingItem> pendingItems) {
        Delete delete = new Delete(pendingItems);
        executeRunnable(delete);
    }

    public static void findAllPendingItems(FindAllCallback callback) {
        FindAll findAll = new FindAll(callback);
        executeRunnable(findAll);
    }

    private static void executeRunnable(Runnable runnable) {
        // The returned Future is dropped, so only FindAll reports back, through its callback.
        sExecutor.submit(runnable);
    }

    public interface FindAllCallback {

        void onSuccess(List<PendingItem> pendingItems);
    }

}
