package com.sonyericsson.trackid.history;

import com.sonyericsson.trackid.dbmigration.v3.TrackID3HistoryItem;
import com.sonyericsson.trackid.dbmigration.v4.MigrationHistoryItem;
import com.sonyericsson.trackid.history.sync.json.GetServerItem;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to filter out too close history items.
 */
public class DuplicateRemover {

    /**
     * Two items with the same id count as duplicates when their timestamps are less than 5 minutes
     * (300000 ms) apart. Exactly 5 minutes apart is not a duplicate.
     */
    private static final long TIME_DIFF_MINUTES = 5;

    private DuplicateRemover() {
        // Hide constructor
    }

    /**
     * Removes duplicates from the given list of {@link MigrationHistoryItem}'s.
     * @param trackIdHistoryItems The list to remove duplicates from.
     * @return A response object containing the filtered list and the list of removed items.
     */
    public static DuplicateResponse<MigrationHistoryItem> removeHistoryItemDuplicates(
            List<MigrationHistoryItem> trackIdHistoryItems) {
        // Both lists are sized to the input, so neither has to grow. Every input item ends up in
        // exactly one of the two lists, in input order.
        List<MigrationHistoryItem> filteredList = new ArrayList<>(trackIdHistoryItems.size());
        List<MigrationHistoryItem> removedItems = new ArrayList<>(trackIdHistoryItems.size());
        // Each item is compared only with the last kept item, never with a removed one. With the
        // same id at 0, 4 and 8 minutes, 4 is removed and 8 is kept, because 8 is 8 minutes from
        // 0.
        HistoryItem previousHistoryItem = null;
        for (MigrationHistoryItem historyItem : trackIdHistoryItems) {
            DuplicateItem itemA = new DuplicateItem(historyItem.getIxdavanId(),
                    historyItem.getTimeStampMs());
            DuplicateItem itemB = previousHistoryItem == null ? null : new DuplicateItem(
                    previousHistoryItem.getIxdavanId(), previousHistoryItem.getTimeStampMs());
            if (!itemA.isDuplicate(itemB)) {
                filteredList.add(historyItem);
                previousHistoryItem = historyItem;
            } else {
                Log.d("Removing duplicate of track: " + historyItem.getTrackName());
                removedItems.add(historyItem);
            }
        }
        return new DuplicateResponse<>(filteredList, removedItems);
    }

    /**
     * Removes duplicates from the given list of {@link TrackID3HistoryItem}'s.
     * @param trackIdHistoryItems The list of tracks to remove duplicates from.
     * @return A response object containing the filtered list and the list of removed items.
     */
    public static DuplicateResponse<TrackID3HistoryItem> removeTrackID3HistoryDuplicates(
            List<TrackID3HistoryItem> trackIdHistoryItems) {
        List<TrackID3HistoryItem> filteredList = new ArrayList<>(trackIdHistoryItems.size());
        List<TrackID3HistoryItem> removedItems = new ArrayList<>(trackIdHistoryItems.size());
        // Same rule as above, matched on the public id and the tracking timestamp.
        TrackID3HistoryItem previousHistoryItem = null;
        for (TrackID3HistoryItem historyItem : trackIdHistoryItems) {
            DuplicateItem itemA = new DuplicateItem(historyItem.getPublicId(),
                    historyItem.getTrackingTimestampMs());
            DuplicateItem itemB = previousHistoryItem == null ? null : new DuplicateItem(
                    previousHistoryItem.getPublicId(), previousHistoryItem.getTrackingTimestampMs());
            if (!itemA.isDuplicate(itemB)) {
                Log.d(historyItem.getTrack() + " was not a duplicate and will be added to the list.");
                filteredList.add(historyItem);
                previousHistoryItem = historyItem;
            } else {
                removedItems.add(historyItem);
                Log.d("Removing duplicated track: " + historyItem.getTrack());
            }
        }
        return new DuplicateResponse<>(filteredList, removedItems);
    }

    /**
     * Removes duplicates from the given list of {@link GetServerItem}'s.
     * @param serverHistoryItems The list of tracks to remove duplicates from.
     * @return A response object containing the filtered list and the list of removed items.
     */
    public static DuplicateResponse<GetServerItem> removeGetServerItemDuplicates(
            List<GetServerItem> serverHistoryItems) {
        List<GetServerItem> filteredList = new ArrayList<>(serverHistoryItems.size());
        List<GetServerItem> removedItems = new ArrayList<>(serverHistoryItems.size());
        // Same rule as above. Only neighbours in the given order are compared, so two same-id
        // items with another track between them are both kept.
        GetServerItem previousTrackItem = null;
        for (GetServerItem serverItem : serverHistoryItems) {
            DuplicateItem itemA = new DuplicateItem(serverItem.getIxdavanId(),
                    serverItem.getTrackingTimestampMs());
            DuplicateItem itemB = previousTrackItem == null ? null : new DuplicateItem(
                    previousTrackItem.getIxdavanId(), previousTrackItem.getTrackingTimestampMs());
            if (!itemA.isDuplicate(itemB)) {
                Log.d("Not a duplicate.");
                filteredList.add(serverItem);
                previousTrackItem = serverItem;
            } else {
                removedItems.add(serverItem);
                Log.d("Removing track: " + serverItem.getTrackName() + " as a duplicate");
            }
        }
        return new DuplicateResponse<>(filteredList, removedItems);
    }

    /**
     * Checks if two {@link HistoryItem}'s are duplicates of each other.
     * @param historyItemA Item to compare against the last in the history.
     * @param historyItemB The last item in the history, can be null.
     * @return True if the given item is a duplicate; or false otherwise.
     */
    public static boolean isDuplicate(HistoryItem historyItemA, HistoryItem historyItemB) {
        // A null on either side is never a duplicate, so the first item added to an empty history
        // always counts as new.
        boolean isDuplicate = false;
        if (historyItemA != null && historyItemB != null) {
            DuplicateItem itemA = new DuplicateItem(historyItemA.getIxdavanId(),
                    historyItemA.getTimeStampMs());
            DuplicateItem itemB = new DuplicateItem(historyItemB.getIxdavanId(),
                    historyItemB.getTimeStampMs());

            isDuplicate = itemA.isDuplicate(itemB);
        }
        return isDuplicate;
    }

    /**
     * Holds just an id and a timestamp, so one matching rule serves all three item types.
     */
    private static class DuplicateItem {
        private String id;
        private Long timestamp;

        /**
         * Data structured for duplicate matching. Used instead of relying entirely on the subclass
         * of HistoryItem.
         * @param id Ixdavan id used for matching duplication.
         * @param timestamp Timestamp of this item.
         */
        public DuplicateItem(String id, Long timestamp) {
            this.id = id;
            this.timestamp = timestamp;
        }

        /**
         * Check if the given item is a duplicate of this.
         * @param duplicate Item to check duplication to.
         * @return True if the item is a duplicate; or false if not.
         */
        public boolean isDuplicate(DuplicateItem duplicate) {
            // The id of this item and both timestamps must be non-null, or this throws. A null
            // argument gives false. The absolute difference makes the check symmetric.
            return duplicate != null && id.equals(duplicate.id)
                    && Math.abs(timestamp - duplicate.timestamp) < TimeUnit.MINUTES
                    .toMillis(TIME_DIFF_MINUTES);
        }
    }

    /**
     * Response object containing the filtered list, and a list of the removed items.
     * @param <T> Object type of the lists in this response.
     */
    public static class DuplicateResponse<T> {
        /**
         * The lists are kept and returned as passed in.
         */
        private List<T> filteredList;
        private List<T> removedItems;

        public DuplicateResponse(List<T> filteredList, List<T> removedItems) {
            this.filteredList = filteredList;
            this.removedItems = removedItems;
        }

        public List<T> getFilteredList() {
            return filteredList;
        }

        public List<T> getRemovedItems() {
            return removedItems;
        }
    }
}
