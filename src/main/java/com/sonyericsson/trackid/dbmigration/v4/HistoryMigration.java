package com.sonyericsson.trackid.dbmigration.v4;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.SystemClock;

import com.sonyericsson.trackid.history.DuplicateRemover;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.db.HistoryDatabaseHelper;
import com.sonyericsson.trackid.util.DatabaseAvailability;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.List;

/**
 * Migrates history data from the older TrackID database in a background thread.
 */
public enum HistoryMigration {

    INSTANCE;

    private static final String MIGRATION_SHARED_PREF = "historyMigrationDone";
    private static final boolean MIGRATION_DONE = true;

    /**
     * Never reset, so start() launches at most one task per process. A later call does nothing,
     * even after the task has ended.
     */
    private HistoryMigrationTask migrationTask;

    public static HistoryMigration getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the migration flow. If it has already been performed once before or if
     * there does not exist an older database it will do nothing. The whole migration is
     * performed in a background thread. This method does not need to be called on any
     * specific thread.
     */
    public void start() {
        // Locking on the enum instance keeps two concurrent callers from both seeing null and
        // starting two tasks.
        synchronized (this) {
            if (migrationTask == null && DatabaseAvailability.doesOldDbExist()) {
                migrationTask = new HistoryMigrationTask();
                migrationTask.start();
            }
        }
    }

    private class HistoryMigrationTask extends Thread {

        @Override
        public void run() {
            boolean migrationDone = Settings.getBool(MIGRATION_SHARED_PREF);
            if (!migrationDone) {
                long start = System.currentTimeMillis();
                boolean success = true;
                Exception exception = null;
                MigrationDatabaseHelper migrationDatabaseHelper = new MigrationDatabaseHelper();
                HistoryDatabaseHelper historyDatabaseHelper = new HistoryDatabaseHelper();

                List<MigrationHistoryItem> historyItems = migrationDatabaseHelper
                        .getAllNonMigratedHistoryItems();
                DuplicateRemover.DuplicateResponse<MigrationHistoryItem> duplicateResponse =
                        DuplicateRemover.removeHistoryItemDuplicates(historyItems);
                for (MigrationHistoryItem historyItem : duplicateResponse.getRemovedItems()) {
                    migrationDatabaseHelper.markHistoryItemAsMigrated(historyItem.getObjectId());
                }
                Log.d(duplicateResponse.getRemovedItems().size() + " duplicates removed in: " +
                        (System.currentTimeMillis() - start) + " ms.");
                List<MigrationHistoryItem> filteredList = duplicateResponse.getFilteredList();

                for (MigrationHistoryItem historyItem : filteredList) {
                    // Each item gets its own retries while the database is locked
                    success = false;
                    // Ten attempts with a 200 ms sleep after each failure give a locked database
                    // about 2 seconds per item before giving up.
                    int triesLeft = 10;
                    while (triesLeft-- > 0 && !success) {
                        success = false;
                        try {
                            historyDatabaseHelper.save(historyItem);
                            success = true;
                            break;
                        } catch (SQLiteDatabaseLockedException e) {
                            exception = e;
                            SystemClock.sleep(200);
                        }
                    }
                    if (!success) {
                        GoogleAnalyticsTracker.getInstance().trackException(exception);
                        // Stops at the first item that cannot be saved. That item and all later
                        // ones stay unmarked in the old database for the next start.
                        break;
                    }
                    migrationDatabaseHelper.markHistoryItemAsMigrated(historyItem.getObjectId());
                }
                // Runs on failure too, so items saved before the stop show up at once.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HistoryHolder.getHistory().dataUpdated();
                    }
                });

                // success holds the result for the last item handled, so it is true only when the
                // loop finished without a break or there was nothing to save.
                if (success) {
                    Settings.setBool(MIGRATION_SHARED_PREF, MIGRATION_DONE);
                    Log.d("All items migrated in: " + (System.currentTimeMillis() -
                            start) + " ms");
                } else {
                    Log.e("Failed to save all, will try again at next appstart");
                }
            } else {
                Log.i("History database already migrated.");
            }
        }
    }

}
