/*
 * Receives a migration run's total at start, each migrated item with counts, then its end.
 */
package com.velnenor.trackidcommon.history;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

public interface IHistoryMigration {

    void onMigrationStarted(int totalItems);

    void onMigrationItemLoaded(int migratedItems, int totalItems, UserActivityData data);

    void onMigrationFinished();
}
