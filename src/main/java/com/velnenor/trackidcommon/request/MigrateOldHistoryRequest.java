package com.velnenor.trackidcommon.request;

import android.content.Context;

import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.history.HistoryDbUpgradeHelper;
import com.velnenor.trackidcommon.models.MigrationItem;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.Log;

import java.util.List;

/**
 * Moves the matches of the old history database (trackid3) into the history database: first
 * publishes the number of items (an Integer), then each moved item (its UserActivityData) as it
 * is stored; a stored match is deleted from the old database, which goes when it is empty. The
 * moved items wait in the history database to be posted like new ones. The final result is a
 * Boolean, true when every item was stored.
 */
public class MigrateOldHistoryRequest extends HistoryRequest {

    private static final String TAG = "MigrateOldHistoryRequest";

    private boolean mAllStored;

    public MigrateOldHistoryRequest(Context context) {
        super(context);
    }

    @Override
    protected boolean execute() {
        Context context = getContext();
        HistoryDatabaseHelper historyDbHelper = HistoryDatabaseHelper.getInstance();
        if (context == null || historyDbHelper == null
                || !HistoryDbUpgradeHelper.isDatabaseAvailable(context)) {
            return false;
        }
        HistoryDbUpgradeHelper upgradeHelper = new HistoryDbUpgradeHelper(context);
        List<MigrationItem> items = upgradeHelper.getOldData();
        if (items == null) {
            return false;
        }
        publishResult(items.size());
        mAllStored = true;
        for (MigrationItem item : items) {
            UserActivityData data = item.toUserActivityData();
            long stored = historyDbHelper.insertOrUpdate(data);
            if (stored != -1) {
                upgradeHelper.deleteAndDrop(context, item.matchKey);
            } else {
                Log.w(TAG, "Could not store old match " + item.matchKey);
                mAllStored = false;
            }
            publishResult(data);
        }
        if (items.isEmpty()) {
            upgradeHelper.dropAll(context);
        }
        return true;
    }

    @Override
    protected void onPostExecute(boolean aSuccess) {
        setResult(aSuccess && mAllStored);
        super.onPostExecute(aSuccess);
    }
}
