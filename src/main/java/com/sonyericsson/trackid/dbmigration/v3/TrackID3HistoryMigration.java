/*
 * Runs the TrackID3 history migration as a process-wide singleton, with at most one task at a
 * time. Creating INSTANCE registers for network changes and, if needed, for app initialization.
 * Each such event calls start, which launches a TrackID3HistoryMigrationTask only when the device
 * is online, the app is initialized and the old database exists. The task reports back through
 * migrationStarted, itemMigrated and migrationDone, which forward to registered Listeners on the
 * UI thread. migrationDone also clears the task so a later start can run again.
 */
package com.sonyericsson.trackid.dbmigration.v3;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.util.DatabaseAvailability;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

public enum TrackID3HistoryMigration {
    INSTANCE;


    /**
     * The copy-on-write set lets listeners register or unregister while another thread iterates
     * it, and adding the same listener twice has no effect.
     */
    private Set<Listener> listeners = new CopyOnWriteArraySet<>();

    TrackID3HistoryMigration() {
        listenForNetwork();
        listenForApplicationInitialization();
    }

    public static TrackID3HistoryMigration getInstance() {
        return INSTANCE;
    }

    private TrackID3HistoryMigrationTask migrationTask;

    /**
     * Synchronized so that network and init callbacks arriving together cannot create two tasks.
     */
    public synchronized void start() {
        if (NetworkMonitor.getInstance().isOnline() && ApplicationInitializer.isAppInitiated()) {
            // When a task is already running or the database is missing, the call only logs.
            if (migrationTask == null && DatabaseAvailability.doesTrackID3DbExist()) {
                Log.d("Starting TrackID3 migration");
                migrationTask = new TrackID3HistoryMigrationTask(this);
                migrationTask.start();
            } else if (migrationTask != null) {
                Log.d("TrackID3 already running.");
            } else {
                Log.d("No TrackID3 database available.");
            }
        }
    }


    public interface Listener {

        void itemMigrated(int itemNumber, int amountOfItemsToMigrate);

        void migrationDone(int amountOfMigratedItems);

        void migrationStarted(int amountOfItemsToMigrate);
    }

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }


    /**
     * Posts one UI-thread runnable per listener, and the parameters are final so the runnables can
     * capture them.
     */
    public void itemMigrated(final int itemNumber, final int amountOfItemsToMigrate) {
        for (final Listener listener : listeners) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.itemMigrated(itemNumber, amountOfItemsToMigrate);
                }
            });

        }
    }

    public void migrationDone(final int amountOfMigratedItems) {
        // Unlike the other callbacks, a single post delivers to all listeners and then refreshes
        // the history data.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (final Listener listener : listeners) {
                        listener.migrationDone(amountOfMigratedItems);
                }
                HistoryHolder.getHistory().dataUpdated();
            }
        });
        // Cleared at once on the calling thread, before the posted listener calls run.
        migrationTask = null;
    }

    public void migrationStarted(final int amountOfItemsToMigrate) {
        for (final Listener listener : listeners) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.migrationStarted(amountOfItemsToMigrate);
                }
            });

        }
    }

    private void listenForApplicationInitialization() {
        // Registers only if initialization is still pending; otherwise no init listener is needed.
        if (!ApplicationInitializer.isAppInitiated()) {
            ApplicationInitializer.Listener appInitListener =
                    new ApplicationInitializer.Listener() {
                        @Override
                        public void onInitComplete() {
                            Log.d("Application initialized. Will now start TrackID3 history "
                                    + "migration.");
                            start();
                            // Removes itself after the first completion, so it triggers start only
                            // once.
                            ApplicationInitializer.getInstance().removeListener(this);
                        }
                    };
            ApplicationInitializer.getInstance().addListener(appInitListener);
        }
    }

    private void listenForNetwork() {
        NetworkMonitor.getInstance().addNetworkChangeListener(new NetworkMonitor
                .NetworkChangeListener() {
            @Override
            public void onNetworkConnected() {
                Log.d("Got network. Will now start TrackID3 history migration.");
                start();
            }

            @Override
            public void onNetworkDisconnected() {
                Log.d("Networks gone. Will now stop migration");
                if (migrationTask != null) {
                    // A running task is told about the loss; with no task, nothing happens.
                    migrationTask.networkLost();
                }
            }
        });
    }
}
