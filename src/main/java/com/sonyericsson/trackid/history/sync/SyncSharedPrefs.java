package com.sonyericsson.trackid.history.sync;

import android.os.AsyncTask;

import com.sonyericsson.trackid.history.History;
import com.velnenor.trackidcommon.util.Settings;

/**
 * Reading and writing history sync related shared preferences.
 */
class SyncSharedPrefs {

    private static final String SHARED_PREFS_SYNC_FIRST_TIME = "firstTimeSync";

    // Cached value; null until read from settings or set.
    private Boolean isSyncingWithServerForFirstTime = null;
    private History.ServerLoadListener serverLoadListener;

    /**
     * Creates a new instance and initializes cached value.
     * Note that it might take some time before the true value called by
     * isSyncingWithServerForFirstTime() ought to be up to par.
     */
    SyncSharedPrefs() {
        readValueFromFile();
    }

    /**
     * Sets whether the first-time synchronization with the server is in progress.
     * @param isSyncingWithServerForFirstTime true if syncing should be considered to be in
     * progress, false if not.
     */
    void setIsSyncingWithServerForFirstTime(boolean isSyncingWithServerForFirstTime) {
        // Setting the cache before the stored value is read makes the pending read discard its
        // result, so a set made early is not overwritten.
        this.isSyncingWithServerForFirstTime = isSyncingWithServerForFirstTime;
        notifyListener();

        // The listener is notified before the value is persisted, so it sees the cached value at
        // once.
        Settings.setBool(
                SHARED_PREFS_SYNC_FIRST_TIME, this.isSyncingWithServerForFirstTime);
    }

    /**
     * Tells whether the first-time synchronization with the server is in progress.
     * @return true if in progress, false if not or not yet known.
     */
    boolean isSyncingWithServerForFirstTime() {
        // A value not yet read from settings counts as false.
        return isSyncingWithServerForFirstTime != null ?
                isSyncingWithServerForFirstTime : false;
    }

    /**
     * Sets the History.ServerLoadListener to be notified when isSyncingWithServerForFirstTime()
     * changes in value.
     * @param serverLoadListener the listener. null to unset.
     */
    void setServerLoadListener(History.ServerLoadListener serverLoadListener) {
        this.serverLoadListener = serverLoadListener;
    }

    /**
     * Reads settings off the main thread. The result is applied on the main thread only if no
     * value was set in the meantime.
     */
    private void readValueFromFile() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return Settings.getBool(SHARED_PREFS_SYNC_FIRST_TIME);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A value passed to setIsSyncingWithServerForFirstTime() before this read
                // completes takes precedence over the stored one.
                if (isSyncingWithServerForFirstTime == null) {
                    isSyncingWithServerForFirstTime = result;
                    notifyListener();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void notifyListener() {
        if (serverLoadListener != null) {
            serverLoadListener.onServerLoadingChanged();
        }
    }
}
