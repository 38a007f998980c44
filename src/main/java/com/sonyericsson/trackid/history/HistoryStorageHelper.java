package com.sonyericsson.trackid.history;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.pendingsearch.PendingItemsModel;
import com.sonyericsson.trackid.util.ResultHelper;
import com.velnenor.acr.sdk.api.IAcrResult;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.models.useractivity.PendingItem;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.Log;

/**
 * Helper class for saving matches data in history
 */
public class HistoryStorageHelper {

    private static final String TAG = HistoryStorageHelper.class.getSimpleName();

    /**
     * Save the match data in history database.
     *
     * @param result The result for the match.
     */
    public static void saveMatchData(IAcrResult result) {
        // A null result is rejected outright rather than ignored.
        if (result == null) {
            throw new IllegalArgumentException("result cannot be null.");
        }

        UserActivityData data = ResultHelper.getUserActivity(result);
        HistoryManager manager = TrackIdApplication.getHistoryManager();
        // With no history manager or no activity built from the result, the match is not stored,
        // and no error is reported.
        if (manager != null && data != null) {
            manager.insertLocalItem(data);
        }
    }

    /**
     * Save the pending track data in history database.
     * @param result The result for the recording.
     */
    public static void savePendingData(IAcrResult result) {
        if (result == null) {
            throw new IllegalArgumentException("result cannot be null.");
        }
        // Without a fingerprint there is nothing to retry later, so no pending item is created.
        byte[] fingerprint = result.getFingerprint();
        if (fingerprint != null) {
            Log.d(TAG, "Saving pending data, fingerprint (size) = " + fingerprint.length);
            // create a pending item for the history
            PendingItem pendingItem = new PendingItem();
            // A single clock read feeds both timestamp and id, so they are equal, and two items
            // created in the same millisecond get the same id.
            long timeNow = System.currentTimeMillis();
            pendingItem.fingerprint = fingerprint;
            pendingItem.timestamp = String.valueOf(timeNow);
            pendingItem.id = pendingItem.timestamp;

            PendingItemsModel pendingItemsModel = PendingItemsModel.getInstance();
            // Pending items go to PendingItemsModel rather than to the history manager.
            pendingItemsModel.pendingItemCreated(pendingItem);
        } else {
            Log.d(TAG, "No fingerprint provided. Saving nothing");
        }
    }
}
