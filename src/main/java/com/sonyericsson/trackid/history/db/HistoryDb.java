package com.sonyericsson.trackid.history.db;

import com.sonyericsson.trackid.history.HistoryItem;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provides methods for local history db actions.
 */
public class HistoryDb {

    /**
     * One thread runs every task in submission order, so an Update queued after a Create sees the
     * id that the Create set. Tasks never run on the caller's thread.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    private HistoryDb() {
        // Should not be created.
    }

    /**
     * Inserts a HistoryItem into the local db.
     * @param historyItem the HistoryItem
     */
    public static void create(HistoryItem historyItem) {
        executeRunnable(new Create(historyItem));
    }

    /**
     * Deletes a HistoryItem from the local db.
     * @param historyItem the HistoryItem
     */
    @SuppressWarnings("unused")
    public static void delete(HistoryItem historyItem) {
        executeRunnable(new Delete(historyItem));
    }

    /**
     * Deletes all HistoryItems from the local db.
     */
    public static void deleteAll() {
        executeRunnable(new DeleteAll());
    }

    /**
     *
     * Updates a HistoryItem in the local db.
     *
     * @param historyItem the HistoryItem
     * @param listener an optional UpdateListener that
     * will be notified of update completion
     */
    public static void update(HistoryItem historyItem, UpdateListener listener) {
        executeRunnable(new Update(historyItem, listener));
    }

    /**
     * Updates a HistoryItem in the local db.
     *
     * @param historyItem the HistoryItem
     */
    public static void update(HistoryItem historyItem) {
        // No completion callback is made.
        update(historyItem, null);
    }

    /**
     * Gets all non deleted HistoryItems from the local db.
     *
     * @param listener the callback that will be called Upon completion
     */
    public static void get(GetAllListener listener) {
        executeRunnable(new GetAll(listener));
    }

    /**
     * Gets all deleted HistoryItems from the local db.
     *
     * @param listener the callback that will be called Upon completion
     */
    public static void getDeleted(GetAllListener listener) {
        executeRunnable(new GetAllDeleted(listener));
    }

    private static void executeRunnable(Runnable runnable) {
        // An exception thrown by a task is held in the returned Future, which is not kept, so it
        // is not rethrown here.
        executorService.submit(runnable);
    }

    /**
     * Simple callback interface for providing database updates.
     */
    public interface UpdateListener {
        /**
         * Called when database update is completed.
         * @param item the HistoryItem that was updated
         */
        void onCompletion(HistoryItem item);
    }

    /**
     * Simple callback interface for providing fetched HistoryItems.
     */
    public interface GetAllListener {
        /**
         * Called when get all HistoryItems from db is completed.
         * @param items List of HistoryItems
         */
        void onSuccess(List<HistoryItem> items);
    }
}
