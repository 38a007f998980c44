package com.sonyericsson.trackid.history;

import android.location.Location;

import com.sonyericsson.trackid.flux.FluxApi;
import com.sonyericsson.trackid.history.db.HistoryDb;
import com.sonyericsson.trackid.history.sync.HistorySync;
import com.sonyericsson.trackid.history.sync.json.GetServerItem;
import com.sonyericsson.trackid.location.LocationAnalytics;
import com.sonyericsson.trackid.location.LocationMonitor;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.widget.TrackIdLargeWidgetProvider;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.login.Login;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The history controller keeps the in-memory history, persists it in the database and syncs it
 * with the server. Items are kept ordered with the newest first.
 */
enum HistoryController implements History, HistoryInternal {

    /**
     * HistoryController INSTANCE - A singleton instance of this class.
     */
    INSTANCE;

    /**
     * Listeners for history changes.
     */
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    /**
     * The in-memory list of all history items.
     */
    private ArrayList<HistoryItem> mHistoryItems = new ArrayList<HistoryItem>();

    /**
     * Flag telling if initial history load from the database is completed or not.
     */
    private boolean mHasHistoryBeenLoaded = false;

    private HistorySync mHistorySync;

    private TrackDetailsLoader mTrackDetailsLoader;

    private TrackDetailsRefresher mTrackDetailsRefresher;

    /**
     * Default controller constructor.
     */
    HistoryController() {
        // The remaining fields are assigned after these calls. Anything called back during them
        // must not rely on mHistorySync or mTrackDetailsRefresher yet.
        ImageRemovedListener.start(this);
        setupTrackDetailsLoader();
        loadHistory();
        mHistorySync = new HistorySync(this);
        mTrackDetailsRefresher = new TrackDetailsRefresher();

        FluxApi.addPropertiesListener(new FluxApi.PropertiesChangeListener() {
            @Override
            public void onReset() {
                // The properties were reset, so the current history size is published again.
                FluxApi.setProperty("historySize", Integer.toString(size()));
            }
        });
    }

    /**
     * Gets singleton instance of this class.
     * @return The HistoryController singleton
     */
    static HistoryController getInstance() {
        return INSTANCE;
    }

    @Override
    public void addListener(Listener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public int size() {
        return mHistoryItems.size();
    }

    @Override
    public boolean isHistoryLoaded() {
        return mHasHistoryBeenLoaded;
    }

    @Override
    public HistoryItem get(int index) {
        // Only the upper bound is checked. A negative index still throws
        // IndexOutOfBoundsException.
        return mHistoryItems.size() > index ? mHistoryItems.get(index) : null;
    }

    @Override
    public HistoryItem get(String ixdavanId) {
        for (HistoryItem historyItem : mHistoryItems) {
            // Every item must have a non-null ixdavan id. The first match is the newest one.
            if (historyItem.getIxdavanId().equals(ixdavanId)) {
                return historyItem;
            }
        }
        return null;
    }

    @Override
    public void add(HistoryItem item) {
        if (item != null) {
           // Unlike add(TrackingResult), there is no duplicate check here. The details are loaded
           // only when they have not been refreshed yet.
           insert(item);
           if (!item.hasDetailsBeenRefreshed()) {
               mTrackDetailsLoader.execute(item.getIxdavanId());
           }
           mHistorySync.sendItemToServer(item);
           notifyListenersOnItemCreated();
       }
    }

    @Override
    public void add(GetServerItem serverItem) {
        // Server items are not checked for duplicates, not sent back to the server and have no
        // details loaded. A null argument throws.
        HistoryItem item = new HistoryItem(serverItem);
        insert(item);
        notifyListenersOnChange();
    }

    @Override
    public void updateLocationDataForRecent(Location location) {
        // Index 0 is the newest item, because insertInDateOrder keeps timestamps in descending
        // order.
        HistoryItem recentHistoryItem = get(0);
        if (recentHistoryItem != null) {
            if (recentHistoryItem.updateLocation(location)) {
                HistoryDb.update(recentHistoryItem);
                notifyListenersOnChange();
            }
        }
    }

    @Override
    public void add(TrackingResult result) {
        if (result != null) {
            HistoryItem historyItem = new HistoryItem(result);
            // Only the newest item is compared, not the whole history.
            if (!isDuplicate(historyItem)) {
                // The location is set before insert, so the stored database row includes it.
                addLocationData(historyItem);
                mTrackDetailsLoader.execute(historyItem.getIxdavanId());
                insert(historyItem);
                mHistorySync.sendItemToServer(historyItem);
                notifyListenersOnItemCreated();
            } else {
                Log.d(historyItem.getTrackName(
                        ) + " was a duplicate and will not be added to the history or sent" +
                        " to the server.");
            }
        }
    }

    @Override
    public void delete(HistoryItem item) {
        if (item != null) {
            mHistoryItems.remove(item);
            mHistorySync.deleteHistoryItem(item);
            notifyListenersOnChange();
        }
    }

    @Override
    public void deleteAll() {
        // Local data is cleared synchronously. The server-side user deletion runs on its own
        // thread, its outcome is not observed, and the user is logged out once it is answered.
        deleteAllLocally();

        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserApiManager.deleteUser();
                Login.logoutUser();
            }
        });
        deleteThread.start();
    }

    @Override
    public void deleteAllLocally() {
        HistoryDb.deleteAll();
        mHistoryItems.clear();
        notifyListenersOnChange();
    }

    @Override
    public int getIndexOf(HistoryItem historyItem) {
        if (historyItem != null) {
            return mHistoryItems.indexOf(historyItem);
        }
        return -1;
    }

    @Override
    public void refreshTrackDetails(HistoryItem historyItem) {
        if (historyItem != null && !historyItem.hasDetailsBeenRefreshed()) {
            mTrackDetailsRefresher.refreshTrackDetailsIfNeeded(historyItem.getIxdavanId());
        }
    }

    @Override
    public boolean updateHistoryItems(String ixdavanId, Track fullTrack) {
        boolean result = false;
        // Every item with this id is updated. The database is written only when setTrack reports a
        // change. The result is true on any match, even when nothing changed.
        for (HistoryItem item : mHistoryItems) {
            if (item.isSameTrack(ixdavanId)) {
                boolean updated = item.setTrack(fullTrack);
                if (updated) {
                    Log.d("history controller updating fullTrack = " + fullTrack.trackTitle);
                    HistoryDb.update(item);
                }
                result = true;
            }
        }
        // The refresher is marked and listeners are notified even when no item matched.
        mTrackDetailsRefresher.setIxdavanIdRefreshed(ixdavanId);
        notifyListenersOnChange();
        return result;
    }

    @Override
    public void dataUpdated() {
        loadHistory();
    }

    /**
     * Updates the given history item with the details of a server item and persists it if
     * anything changed.
     * @param createdWithServerItem which values to use
     */
    @Override
    public void updateHistoryItem(HistoryItem item,
            GetServerItem createdWithServerItem) {
        // The old server id is read before the update so the log can show both ids.
        String serverId = item.getServerId();
        boolean isDirty = item.updateWithServerDetails(createdWithServerItem);
        if (isDirty) {
            Log.d("updating history item with server details: " +
                    createdWithServerItem.getTrackName() + " server id: " +
                    item.getServerId() + "  old id: " + serverId);
            HistoryDb.update(item);
            notifyListenersOnChange();
        }
    }

    @Override
    public void removeImageReference(String urlImage) {
        for (HistoryItem item : mHistoryItems) {
            Link link = item.getImageLink();
            if (link != null && link.href != null && link.href.equals(urlImage)) {
                item.removeImageLink();
                HistoryDb.update(item);
            }
        }
        notifyListenersOnChange();
    }

    @Override
    public void removeServerIdFromAllHistory() {
        for (HistoryItem item : mHistoryItems) {
            // The server id is cleared in memory and in the database. Listeners are not notified.
            boolean serverIdExists = item.isAddedToServer();
            if (serverIdExists) {
                Log.d("Resetting server id for: " +item.getTrackName());
                item.setServerId(null);
                HistoryDb.update(item);
            }
        }
    }

    @Override
    public boolean setServerId(HistoryItem item, String serverId) {
        boolean didSet = false;
        // An item that is not in the in-memory history is not stored, and false is returned.
        if (mHistoryItems.contains(item)) {
            item.setServerId(serverId);
            Log.d("History item has been added to server: "+item.getTrackName());
            HistoryDb.update(item);
            didSet = true;
        }
        return didSet;
    }

    /**
     * Check if we are currently sync'ing/downloading history from the server.
     * @return True if downloading from the server, false if not.
     */
    public boolean isDownloadingFromServer() {
        return mHistorySync.isDownloadingFromServer();
    }

    @Override
    public void setServerLoadListener(ServerLoadListener serverLoadListener) {
        mHistorySync.setServerLoadListener(serverLoadListener);
    }

    @Override
    public boolean isEmpty() {
        return mHistoryItems.isEmpty();
    }

    private void addLocationData(HistoryItem historyItem) {
        LocationMonitor monitor = LocationMonitor.getInstance();
        Location location = monitor.getLocation();
        // A missing location is counted only when the permission is granted, so the count reflects
        // failures rather than denials. A null location is still stored on the item.
        if (location == null && Permissions.check(Permission.LOCATION)) {
            LocationAnalytics.trackLocationMissingOnMatch();
        }
        historyItem.setLocationData(location);
    }

    /**
     * Checks if a {@link HistoryItem} is a duplicate of the latest item in the history.
     * @param newHistoryItem Item to compare against the last in the history.
     * @return True if the given item is a duplicate; or false otherwise.
     */
    private boolean isDuplicate(HistoryItem newHistoryItem) {
        HistoryItem latestItem = null;
        // With an empty history latestItem stays null, so the new item is never a duplicate.
        if (mHistoryItems.size() > 0) {
            latestItem = mHistoryItems.get(0);
        }
        boolean isDuplicate = DuplicateRemover.isDuplicate(newHistoryItem, latestItem);
        if (isDuplicate) {
            Log.d(newHistoryItem.getTrackName() + " was a duplicate.");
        } else {
            Log.d(newHistoryItem.getTrackName() + " was not a duplicate.");
        }
        return isDuplicate;
    }

    /**
     * Inserts a history item in date order and stores it in the database.
     *
     * @param item The item to insert or append.
     */
    private void insert(HistoryItem item) {
        // The item goes into memory first, then into the database, then listeners are notified.
        insertInDateOrder(item);
        HistoryDb.create(item);
        notifyListenersOnChange();
    }


    /**
     * The new item goes before the first item that is strictly older, so it lands after existing
     * items with an equal timestamp. With [30, 20, 10], a new 20 gives [30, 20, new, 10].
     */
    private void insertInDateOrder(HistoryItem item) {

        int i;
        // Search the list for the correct index to insert the item
        for (i = 0; i < size(); i++) {
            HistoryItem aHistoryItem = get(i);
            if (aHistoryItem != null &&
                    aHistoryItem.getTimeStampMs() < item.getTimeStampMs()) {
                mHistoryItems.add(i, item);
                break;
            }
        }
        // After a break the list has grown, so i is below size(). Only a full pass that finds no
        // older item appends here.
        if (i == size()) { // Add to end of the list
            mHistoryItems.add(i, item);
        }
    }

    private void setupTrackDetailsLoader() {
        mTrackDetailsLoader = new TrackDetailsLoader(new TrackDetailsLoader.Listener() {
            @Override
            public void onDetailsLoaded(String ixdavanId, Track track) {
                // A null track is ignored, so the item stays unrefreshed.
                if (track != null) {
                    updateHistoryItems(ixdavanId, track);
                }
            }
        });
    }

    /**
     * Initializes the history by loading data from the database.
     */
    private void loadHistory() {
        HistoryDb.get(new HistoryDb.GetAllListener() {
            @Override
            public void onSuccess(List<HistoryItem> historyItems) {
                // The whole in-memory list is replaced by the database contents. dataUpdated()
                // also reloads through here.
                mHistoryItems.clear();
                for (HistoryItem item : historyItems) {
                    mHistoryItems.add(item);
                }
                // Mark history as loaded
                mHasHistoryBeenLoaded = true;
                notifyListenersOnChange(); // Used to notify Gui history is loaded, do in any case
                int historySize = size();
                ApplicationSessionEvents.getInstance().setHistorySize(historySize);
            }
        });
    }

    private void notifyListenersOnChange() {
        updateFluxProperty();
        // The loop runs over a copy, so a listener may add or remove listeners from inside
        // onHistoryChanged.
        for (Listener listener : new ArrayList<Listener>(mListeners)) {
            listener.onHistoryChanged();
        }
        TrackIdLargeWidgetProvider.notifyUpdate();
    }

    private void notifyListenersOnItemCreated() {
        // This loop runs over the live list. Adding or removing a listener from inside
        // onHistoryItemCreated throws ConcurrentModificationException.
        for (Listener listener : mListeners) {
            listener.onHistoryItemCreated();
        }
    }

    /**
     * The historySize property follows size() after every change notification.
     */
    private void updateFluxProperty() {
        FluxApi.setProperty("historySize", Integer.toString(size()));
    }


}
