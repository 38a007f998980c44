package com.sonyericsson.trackid.dbmigration.v4;

import com.sonyericsson.trackid.history.HistoryItem;

/**
 * Represents a history item that is migrated to the latest database version.
 */
public class MigrationHistoryItem extends HistoryItem {

    /**
     * Key of the row in the old database, kept so the row can be marked migrated once the item is
     * saved in the new one.
     */
    private String objectId;

    public MigrationHistoryItem(Long trackingTimestampMs, String objectId, String ixdavanId,
                                String title, String artist, String album) {
        super(trackingTimestampMs, ixdavanId, title, artist, album);
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }
}
