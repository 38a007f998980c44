/*
 * Copies pending search items once from the older database into the current pending search
 * database, on a background thread. start() creates and starts the task only if none exists yet
 * and DatabaseAvailability reports an old database. The task checks a persisted flag, moves each
 * item by saving it and then deleting the old row, and notifies PendingSearchHolder on the UI
 * thread before setting the flag.
 */
package com.sonyericsson.trackid.dbmigration.v4;

import com.sonyericsson.trackid.pendingsearch.PendingItem;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.pendingsearch.db.PendingSearchDatabaseHelper;
import com.sonyericsson.trackid.util.DatabaseAvailability;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.List;

public enum  PendingSearchMigration {

    INSTANCE;

    private static final String MIGRATION_SHARED_PREF = "pendingSearchMigrationDone";
    private static final boolean MIGRATION_DONE = true;

    /**
     * Never reset after it is set, so start() launches at most one task per process.
     */
    private PendingSearchMigrationTask migrationTask;

    public static PendingSearchMigration getInstance() {
        return INSTANCE;
    }

    public void start() {
        // Keeps two concurrent callers from both creating and starting a task.
        synchronized (this) {
            if (migrationTask == null && DatabaseAvailability.doesOldDbExist()) {
                migrationTask = new PendingSearchMigrationTask();
                migrationTask.start();
            }
        }
    }

    private static class PendingSearchMigrationTask extends Thread {
        private PendingSearchDatabaseHelper databaseHelper;
        private MigrationDatabaseHelper oldDatabaseHelper;

        public PendingSearchMigrationTask() {
            databaseHelper = new PendingSearchDatabaseHelper();
            oldDatabaseHelper = new MigrationDatabaseHelper();
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            boolean migrationDone = Settings.getBool(MIGRATION_SHARED_PREF);
            Log.d("Shared preference read in: " + (System.currentTimeMillis() - start));
            if (!migrationDone) {
                List<PendingItem> pendingItems = oldDatabaseHelper.getAllPendingItems();
                int migrated = pendingItems.size();
                if (pendingItems.size() > 0) {
                    for (PendingItem pendingItem : pendingItems) {
                        // Saving before deleting means an interruption between the two steps
                        // leaves the item in both databases rather than in neither.
                        databaseHelper.save(pendingItem);
                        oldDatabaseHelper.deletePendingItem(pendingItem.getItemId());
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PendingSearchHolder.getInstance().dataUpdated();
                        }
                    });
                    Log.d(migrated + " number of items migrated from old pending search db done" +
                            " after: " + (System.currentTimeMillis() - start) + " ms");
                } else {
                    Log.d("No pending items to migrate");
                }
                // Set whether or not there were any items. If a save throws, it is never reached
                // and the next start retries.
                Settings.setBool(MIGRATION_SHARED_PREF, MIGRATION_DONE);
            } else {
                Log.d("Migration has already been done once. No need to do it again.");
            }
        }
    }
}
