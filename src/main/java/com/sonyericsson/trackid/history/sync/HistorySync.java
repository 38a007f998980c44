/*
 * Keeps the local track history and the signed-in user's server history in step. A full sync
 * fetches every server item, drops server duplicates, queues them for deletion, merges the rest
 * into local history and pushes local items the server lacks, then starts the delete queue and
 * broadcasts completion. Server deletes run one at a time from a shared list that is loaded from
 * the database at construction, and no sync starts until that list has loaded. A single retry
 * timer and the serverGetAllRequest and serverDeleteRequest fields decide whether a fetch or a
 * delete is already in flight.
 */
package com.sonyericsson.trackid.history.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.sonyericsson.trackid.AppRequestUpdate;
import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.ApplicationStatusObserver;
import com.sonyericsson.trackid.broadcast.LocalBroadcast;
import com.sonyericsson.trackid.history.DuplicateRemover;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryInternal;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.db.HistoryDb;
import com.sonyericsson.trackid.history.sync.json.GetServerItem;
import com.velnenor.trackidcommon.login.Login;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Timer;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class takes care of matching the local history with server history.
 */
public class HistorySync {

    /**
     * Broadcast action sent when the history has been synchronized with the server.
     */
    public static final String BROADCAST_ACTION_HISTORY_SYNC_COMPLETE = "com.velnenor.history.sync.complete";

    /**
     * Failures with a non-zero server status are counted per item; on the third the item is
     * dropped from the queue and the local database instead of being retried.
     */
    private static final int MAX_NUMBER_OF_DELETE_ATTEMPTS = 3;

    private HistoryInternal historyInternal;

    /**
     * Non-null only while a fetch of all server items is running; syncIsOngoing() relies on this.
     */
    private ServerGetAll serverGetAllRequest;
    /**
     * Non-null while one delete request is in flight, so deletes are sent strictly one after
     * another.
     */
    private ServerDelete serverDeleteRequest;

    private Timer requestSyncTimer;
    /**
     * Counts failed or postponed syncs since the last successful fetch; requestNewSyncLater() uses
     * it to stop scheduling retries.
     */
    private int syncAttempts;

    private SyncSharedPrefs syncSharedPrefs;

    /**
     * Set when a sync was wanted but could not run; the retry timer and the load of pending
     * deletes only start a sync while it is true.
     */
    private boolean syncIsNeeded = false;
    /**
     * Items waiting for server deletion, in send order. It stays null until the database read
     * finishes, and canSyncNow() refuses to sync until then.
     */
    private List<HistoryItem> itemsToDeleteServerSide;

    /**
     * Lets the user id observer act only on a change between logged out and logged in, not on
     * every notification.
     */
    private boolean mostRecentLoggedInStateIsLoggedIn = false;

    /**
     * Constructor for the History synchronization with the server.
     * @param historyInternal Access to history internal references.
     */
    public HistorySync(HistoryInternal historyInternal) {
        this.historyInternal = historyInternal;
        // Both listeners are registered before the pending delete list has loaded; a sync they
        // trigger meanwhile is postponed by canSyncNow() and picked up by syncIfRequested() once
        // the list arrives.
        setupAppInitListener();
        setupUserLoggedInChangeListener();
        readItemsWaitingToBeDeletedFromServer();
        syncSharedPrefs = new SyncSharedPrefs();
    }

    /**
     * Call to add an item to the server. Nothing is sent while a sync is ongoing.
     * @param historyItem The item to send to the server.
     */
    public void sendItemToServer(HistoryItem historyItem) {
        // While a sync runs, the item is not sent on its own; the sync's addLocalItemsToServer()
        // sends every history item not yet marked as added.
        if (!syncIsOngoing()) {
            sendAddMessageToServer(historyItem);
        }
    }

    /**
     * User wants to delete an item from the history.
     * If logged in with user account and the item has a server id, it is deleted from the server,
     * otherwise it is deleted locally.
     * @param historyItem the item to be deleted
     */
    public void deleteHistoryItem(HistoryItem historyItem) {
        Log.d("User deletes item from history " + historyItem.getTrackName());
        // An item without a server id was never stored on the server, so it is removed from the
        // local database straight away.
        if (isUserLoggedInWithAccount() && !TextUtils.isEmpty(historyItem.getServerId())) {
            initiateDeleteFromServer(historyItem);
        } else {
            HistoryDb.delete(historyItem);
        }
    }

    private boolean isUserLoggedInWithAccount() {
        return Login.isUserLoggedIn();
    }

    /**
     * Checks if the retrieval of server history for the first time has started but has not
     * yet completed.
     * @return true if the retrieval is on-going.
     */
    public boolean isDownloadingFromServer() {
        return syncSharedPrefs.isSyncingWithServerForFirstTime();
    }

    /**
     * Notified when fetching of history from server is in progress, and when it is completed
     * successfully or fails.
     */
    public void setServerLoadListener(History.ServerLoadListener serverLoadListener) {
        syncSharedPrefs.setServerLoadListener(serverLoadListener);
    }

    private void syncLocalWithServer() {
        if (shouldSync()) {
            if (canSyncNow()) {
                Log.d("Synchronizing history with server");
                syncIsNeeded = false;
                cancelOngoingSync();
                // Any earlier fetch is detached first, so only this listener's result is merged.
                serverGetAllRequest = new ServerGetAll(new ServerGetAll.Listener() {
                    @Override
                    public void onServerItemsLoaded(List<GetServerItem> items) {
                        if (items != null) {
                            syncServerItemsWithLocalItems(items);
                            // The retry counter is reset only when a fetch returns items, so a run
                            // of failures across later calls keeps counting.
                            syncAttempts = 0;
                        } else {
                            Log.d("There was an error during sync with server");
                            requestNewSyncLater();
                        }
                        serverGetAllRequest = null;
                    }
                });
                serverGetAllRequest.execute();
            } else {
                Log.d("Cannot sync just yet, waiting...");
                requestNewSyncLater();
            }
        } else {
            Log.d("Decided we should not perform sync...");
        }
    }

    private void initiateDeleteFromServer(HistoryItem historyItem) {
        // The item stays in the database, marked deleted, until the server confirms; a restart
        // then reloads it through readItemsWaitingToBeDeletedFromServer().
        historyItem.markItemAsDeleted();
        HistoryDb.update(historyItem, new HistoryDb.UpdateListener() {
            @Override
            public void onCompletion(HistoryItem item) {
                itemsToDeleteServerSide.add(item);
                // During a sync the queued item is not sent here, because the sync ends by calling
                // sendDeleteMessagesToServer(), which starts the queue.
                if (!syncIsOngoing()) {
                    sendDeleteMessageToServer(item);
                }
            }
        });
    }

    private void syncServerItemsWithLocalItems(List<GetServerItem> serverItems) {
        // Order matters: local matches are removed before pending deletes, so that only server
        // items found in neither list are added locally; local-only items are pushed and the
        // delete queue is started only after the merge.
        DuplicateRemover.DuplicateResponse<GetServerItem> duplicateResponse = removeDuplicatesFromList(serverItems);
        List<GetServerItem> itemList = duplicateResponse.getFilteredList();
        List<GetServerItem> duplicates = duplicateResponse.getRemovedItems();
        deleteRemovedItemsFromServer(duplicates);
        removeServerItemsAlreadyInHistory(itemList);
        removeItemsAlreadyDeleted(itemList);
        addServerItemsToLocalDb(itemList);
        addLocalItemsToServer();
        sendDeleteMessagesToServer();
        syncSharedPrefs.setIsSyncingWithServerForFirstTime(false);
        LocalBroadcast.send(new Intent(BROADCAST_ACTION_HISTORY_SYNC_COMPLETE));
    }

    private DuplicateRemover.DuplicateResponse<GetServerItem> removeDuplicatesFromList(List<GetServerItem> items) {
        return DuplicateRemover.removeGetServerItemDuplicates(items);
    }

    private void deleteRemovedItemsFromServer(List<GetServerItem> deleteItems) {
        for (GetServerItem deleteItem : deleteItems) {
            // Duplicates exist only on the server, so a HistoryItem is built from each to carry
            // its server id into the delete queue.
            HistoryItem dbItem = new HistoryItem(deleteItem);
            itemsToDeleteServerSide.add(dbItem);
        }
    }

    private void sendDeleteMessagesToServer() {
        if (itemsToDeleteServerSide != null && itemsToDeleteServerSide.size() > 0) {
            Log.d("count: " + itemsToDeleteServerSide.size());
            // Only the head is sent; each delete callback then chains to the next queued item.
            HistoryItem first = itemsToDeleteServerSide.get(0);
            sendDeleteMessageToServer(first);
        }
    }

    private void sendDeleteMessageToServer(HistoryItem deleteDbItem) {
        Log.d(deleteDbItem.getTrackName());
        // The item is already in itemsToDeleteServerSide, so it is sent later when the in-flight
        // request's callback walks the list.
        if (serverDeleteRequest != null) {
            Log.d("An ongoing delete operation is running, putting this one in queue. Queue size: "
                    + itemsToDeleteServerSide.size());
        } else {
            serverDeleteRequest = new ServerDelete(deleteDbItem,
                    new ServerDelete.Listener() {
                        @Override
                        public void onItemDeleted(HistoryItem deleteDbItem) {
                            serverDeleteRequest = null;
                            // The index is taken before removal because the next item then moves
                            // into that slot. For [A, B, C], deleting A gives index 0, the list
                            // becomes [B, C], and B at index 0 is sent next.
                            int currentItemIndex = itemsToDeleteServerSide.indexOf(deleteDbItem);
                            itemsToDeleteServerSide.remove(deleteDbItem);
                            HistoryDb.delete(deleteDbItem);
                            if (itemsToDeleteServerSide.size() > currentItemIndex) {
                                sendDeleteMessageToServer(itemsToDeleteServerSide.get(currentItemIndex));
                            }
                        }

                        @Override
                        public void onItemDeleteFailed(HistoryItem deleteDbItem, int serverErrorCode) {
                            serverDeleteRequest = null;
                            // On failure the item normally stays, so the next item is one slot
                            // further on. For [A, B, C] with B failing below the limit, the index
                            // is 2 and C is sent.
                            int nextItemIndex = itemsToDeleteServerSide.indexOf(deleteDbItem) + 1;
                            // A code of 0 means no server status was received or no delete URL
                            // could be built; the whole queue then stops, and the items remain for
                            // the next sync to restart from the head.
                            if (serverErrorCode != 0) {
                                deleteDbItem.increaseDeleteAttemptCount();
                                if (deleteDbItem.deleteAttempts() >= MAX_NUMBER_OF_DELETE_ATTEMPTS) {
                                    Log.d("Max delete attempts reached");
                                    itemsToDeleteServerSide.remove(deleteDbItem);
                                    HistoryDb.delete(deleteDbItem);
                                    // The failed item was just removed, so the following item
                                    // shifted down into its slot; for [A, B, C] with B dropped,
                                    // the index goes from 2 to 1 and C is sent.
                                    nextItemIndex--;
                                } else {
                                    Log.d("Updating item in database. retry attemtpts: "
                                            + deleteDbItem.deleteAttempts());
                                    HistoryDb.update(deleteDbItem);
                                }
                                if (itemsToDeleteServerSide.size() > nextItemIndex) {
                                    sendDeleteMessageToServer(itemsToDeleteServerSide.get(nextItemIndex));
                                }
                            } else {
                                Log.d("Item failed to delete, stopping delete attempts");
                            }
                        }
                    });
            serverDeleteRequest.execute();
        }
    }

    private void cancelOngoingSync() {
        if (serverGetAllRequest != null) {
            Log.d("An ongoing sync is running, cancelling it now");
            // The request is only detached, not aborted, so a late response no longer reaches the
            // merge code.
            serverGetAllRequest.unsetListener();
            serverGetAllRequest = null;
        }
    }

    private void removeServerItemsAlreadyInHistory(List<GetServerItem> serverItems) {
        History history = HistoryHolder.getHistory();
        for (int i = 0; i < history.size(); i++) {
            HistoryItem item = history.get(i);
            removeItemFromServerList(item, serverItems);
        }
    }

    private void removeItemFromServerList(HistoryItem historyItem, List<GetServerItem> fetchedList) {
        for (GetServerItem serverItem : fetchedList) {
            // Matching is by the server item's track id; the local item is updated with the server
            // data, and the server copy is removed so that it is not added a second time.
            if (historyItem.isSameTrack(serverItem.getIxdavanId())) {
                historyInternal.updateHistoryItem(historyItem, serverItem);
                fetchedList.remove(serverItem);
                Log.d("This server item was already present locally: " + serverItem.getTrackName()
                        + "  " + serverItem.getServerId());
                // Leaving the loop right after the removal keeps the for-each from going on over a
                // list it has just changed.
                break;
            }
        }
    }

    private void removeItemsAlreadyDeleted(List<GetServerItem> fetchedList) {
        // Server items that the user already deleted locally must not come back as new local items
        // while their server delete is still pending.
        for (HistoryItem itemToDelete : itemsToDeleteServerSide) {
            removeItemIfAlreadyDeleted(fetchedList, itemToDelete);
        }
    }

    private void removeItemIfAlreadyDeleted(List<GetServerItem> fetchedList, HistoryItem itemToDelete) {
        for (GetServerItem serverItem : fetchedList) {
            if (itemToDelete.isSameItem(serverItem)) {
                fetchedList.remove(serverItem);
                Log.d("This server item was already present in delete database: " + serverItem.getTrackName());
                // Only the first matching server item is removed, and the loop stops straight
                // after it, as in removeItemFromServerList().
                break;
            }
        }
    }

    private void addServerItemsToLocalDb(List<GetServerItem> serverItems) {
        for (GetServerItem serverItem : serverItems) {
            Log.d("Adding server item to local db: " + serverItem.getTrackName()
                    + "  " + serverItem.getServerId());
            historyInternal.add(serverItem);
        }
    }

    private void addLocalItemsToServer() {
        History history = HistoryHolder.getHistory();
        int addCount = 0;
        for (int i = 0; i < history.size(); i++) {
            HistoryItem item = history.get(i);

            // Items already marked as added are skipped, so repeated syncs do not resend them.
            if (!item.isAddedToServer()) {
                addCount++;
                if (addCount == 1) { // Just so we can print this line only once.
                    Log.d("Starting adding items to server that was only present locally");
                }
                sendAddMessageToServer(item);
            }
        }

        if (addCount > 0) {
            Log.d("Added " + addCount + " items to server that were only present locally");
        }
    }

    private void sendAddMessageToServer(HistoryItem historyItem) {
        ServerAdd.Listener listener = null;
        // When user APIs are not initialized the add is still sent, but with no listener, so its
        // result is never handled.
        if (UserApiManager.isUserApisInitialized()) {
            listener = new ServerAdd.Listener() {
                @Override
                public void onAddCompleted(HistoryItem historyItem, String serverId) {
                    if (serverId != null) {
                        boolean success = historyInternal.setServerId(historyItem, serverId);
                        // A failed setServerId() is treated as the item having been removed
                        // locally while the add was in flight, so the new server copy is recorded
                        // as deleted and queued for server deletion.
                        if (!success) {
                            Log.d("On add complete, item was deleted " + serverId);
                            historyItem.setServerId(serverId);
                            createDeleteItemInDb(historyItem);
                            sendDeleteMessageToServer(historyItem);
                        }
                    } else {
                        // A null server id means the add failed, so a later full sync is requested
                        // to push the item again.
                        requestNewSyncLater();
                    }
                }
            };
        }
        new ServerAdd(historyItem, listener).execute();
    }

    private void requestNewSyncLater() {
        syncIsNeeded = true;
        syncAttempts++;
        // Retries stop after the second failure: attempts 1 and 2 schedule a run five seconds
        // later, attempt 3 does not. syncIsNeeded stays true, so syncIfRequested() can still start
        // one.
        if (syncAttempts < 3) {
            // At most one timer is pending; more failures within the five seconds share it.
            if (requestSyncTimer == null) {
                requestSyncTimer = Timer.startTimer(
                        TimeUnit.SECONDS.toMillis(5), new Runnable() {
                            @Override
                            public void run() {
                                // The field is cleared before syncing, so a failure during this
                                // run can schedule a new timer.
                                requestSyncTimer = null;
                                if (syncIsNeeded) {
                                    syncLocalWithServer();
                                }
                            }
                        });
            }
        }
    }

    private void readItemsWaitingToBeDeletedFromServer() {
        HistoryDb.getDeleted(new HistoryDb.GetAllListener() {
            @Override
            public void onSuccess(List<HistoryItem> deletedItems) {
                itemsToDeleteServerSide = deletedItems;
                Log.d("Items waiting to be deleted: " + itemsToDeleteServerSide.size());
                // Runs any sync that was postponed because this list was still null.
                syncIfRequested();
            }
        });
    }

    private void syncIfRequested() {
        if (syncIsNeeded) {
            syncLocalWithServer();
        }
    }

    private void createDeleteItemInDb(HistoryItem historyItem) {
        historyItem.markItemAsDeleted();
        HistoryDb.create(historyItem);
        // The list can still be null if the database read has not finished; that read later
        // returns the stored item anyway.
        if (itemsToDeleteServerSide != null) {
            itemsToDeleteServerSide.add(historyItem);
        }
    }

    private boolean syncIsOngoing() {
        return serverGetAllRequest != null;
    }

    private boolean canSyncNow() {
        // Needs network, a ready login and the loaded delete list, which every merge and delete
        // step iterates.
        return NetworkMonitor.getInstance().isOnline() && Login.isReady() && itemsToDeleteServerSide != null;
    }

    private boolean shouldSync() {
        return !AppRequestUpdate.serviceIsClosed();
    }

    private void setupUserLoggedInChangeListener() {
        UserIdChangeListener userIdChangeListener = new UserIdChangeListener();
        userIdChangeListener.registerUserIdChangedObserver();
    }

    private void setupAppInitListener() {
        ApplicationInitializer.getInstance().addListener(new ApplicationInitializer.Listener() {
            @Override
            public void onInitComplete() {
                if (UserApiManager.isUserApisInitialized()) {
                    Log.i("App was initialized and user is logged in");
                    syncLocalWithServer();
                }
            }
        });
    }

    private void clearDeleteItemDbTable() {
        if (itemsToDeleteServerSide != null) {
            for (HistoryItem itemToDelete : itemsToDeleteServerSide) {
                // The in-flight delete is detached so that its callback does not work on the list
                // after it is cleared; the check only acts on the first pass.
                if (serverDeleteRequest != null) {
                    serverDeleteRequest.unsetListener();
                    serverDeleteRequest = null;
                }
                HistoryDb.delete(itemToDelete);
            }
            itemsToDeleteServerSide.clear();
        } else {
            Log.w("The -delete-items-list- is null. Should not happen!");
        }
    }

    private class UserIdChangeListener extends ApplicationStatusObserver {
        @Override
        public void onChange(boolean selfChange) {
            Log.d("UserIdChangeListener onChange");
            if (UserApiManager.isUserApisInitialized()) {
                // Runs once per change from logged out to logged in. Server ids are stripped from
                // all history and the pending deletes are dropped before the fresh sync.
                if (!mostRecentLoggedInStateIsLoggedIn) {
                    mostRecentLoggedInStateIsLoggedIn = true;
                    syncSharedPrefs.setIsSyncingWithServerForFirstTime(true);
                    Log.d("User logged in to an account");
                    historyInternal.removeServerIdFromAllHistory();
                    clearDeleteItemDbTable();
                    syncLocalWithServer();
                }
            } else {
                // On logout the running fetch is detached and the first-time download flag is
                // cleared, so isDownloadingFromServer() returns false.
                cancelOngoingSync();
                mostRecentLoggedInStateIsLoggedIn = false;
                syncSharedPrefs.setIsSyncingWithServerForFirstTime(false);
                Log.d("User logged out from account");
            }
        }
    }
}
