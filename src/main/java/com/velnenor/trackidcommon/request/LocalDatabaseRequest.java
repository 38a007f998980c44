/*
 * Runs one operation on the local history database, chosen by an OperationType and a positional
 * argument array. execute dispatches on the operation, checks the argument count and types, calls
 * the matching HistoryDatabaseHelper method and stores its return value in mRet. onPostExecute
 * then hands mRet to setResult. execute itself always reports success, so a bad argument list or
 * an operation with no case shows up only as a null result.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.useractivity.GetActivityData;
import com.velnenor.trackidcommon.models.useractivity.PendingItem;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

public class LocalDatabaseRequest extends HistoryRequest {

    // TODO: IMPLEMENT TO ALL OPERATIONS
    public enum OperationType {
        INSERT_ITEM,
        UPDATE_ITEM,
        /**
         * QUERY has no case in execute, so it yields a null result.
         */
        QUERY,
        DELETE_ITEM,
        SET_ITEM_SUBMITTED,
        INCREMENT_ITEM_POST_ATTEMPTS,
        DELETE_ALL,
        GET_COUNT,
        REMOVE_IMAGE_LINK
    };

    private static final String TAG = "LocalDatabaseRequest";

    private HistoryDatabaseHelper mHistoryDbHelper;
    private OperationType mOperation;
    /**
     * Holds the boxed return of the operation. It is a Long for INSERT_ITEM, UPDATE_ITEM and
     * GET_COUNT, and a Boolean for the other handled operations. It stays null when the arguments
     * did not match.
     */
    private Object mRet;
    private Object[] mArgs;

    public LocalDatabaseRequest(Context context, OperationType operation, Object[] args) {
        super(context);
        mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
        mOperation = operation;
        if (args != null) {
            // Copying the array means later changes to the caller's array do not alter the
            // arguments, though the elements themselves are shared. mArgs stays null when args is
            // null.
            mArgs = args.clone();
        }
    }

    @Override
    protected boolean execute() {
        boolean result = true;
        switch (mOperation) {

            case INSERT_ITEM:
                Object item0 = null;
                // Exactly one non-null argument is required; anything else leaves mRet null.
                if (mArgs != null && mArgs.length == 1) {
                    item0 = mArgs[0];
                }
                if (item0 != null) {
                    mRet = insertLocalItem(item0);
                }
                break;

            case UPDATE_ITEM:
                String ixdavanId = null;
                String column = null;
                String value = null;
                if (mArgs != null && mArgs.length == 3) {
                    // Expects exactly (ixdavanId, column, value); a non-String element throws
                    // ClassCastException here, and an empty one skips the update.
                    ixdavanId = (String)mArgs[0];
                    column = (String)mArgs[1];
                    value = (String)mArgs[2];
                }
                if (!TextUtils.isEmpty(ixdavanId)
                        && !TextUtils.isEmpty(column)
                        && !TextUtils.isEmpty(value)) {
                    mRet = updateTrackedObject(ixdavanId, column, value);
                }
                break;

            case DELETE_ITEM:
                Object item1 = null;
                if (mArgs != null && mArgs.length == 1) {
                    item1 = mArgs[0];
                }
                if (item1 != null) {
                    mRet = deleteItem(item1);
                }
                break;

            case SET_ITEM_SUBMITTED:
                // Elements after the first are ignored here, unlike INSERT_ITEM, which needs
                // exactly one.
                if (mArgs != null && mArgs.length > 0 && mArgs[0] instanceof UserActivityData) {
                    mRet = setActivitySubmitted((UserActivityData) mArgs[0]);
                }
                break;

            case INCREMENT_ITEM_POST_ATTEMPTS:
                if (mArgs != null && mArgs.length > 0 && mArgs[0] instanceof UserActivityData) {
                    mRet = incrementItemPostAttempts((UserActivityData) mArgs[0]);
                }
                break;

            case DELETE_ALL:
                mRet = deleteAll();
                break;

            case GET_COUNT:
                mRet = getCount();
                break;

            case REMOVE_IMAGE_LINK:
                String imageLink = null;
                if (mArgs != null && mArgs.length == 1) {
                    // A non-String argument throws ClassCastException here.
                    imageLink = (String)mArgs[0];
                    // The single argument is the image link (url) removed from every item.
                    mRet = removeImageLink(imageLink);
                }
                break;
        }
        return result;
    }

    @Override
    protected void onPostExecute(boolean aSuccess) {
        if (aSuccess) {
            setResult(mRet);
        }
        super.onPostExecute(aSuccess);
    }

    /**
     * Returns the helper's insertOrUpdate value. It returns -1 when the helper is null or the item
     * is not a UserActivityData.
     */
    private long insertLocalItem(Object item) {
        long insertIdResult = -1;
        if (mHistoryDbHelper != null && item instanceof UserActivityData) {
            insertIdResult = mHistoryDbHelper.insertOrUpdate((UserActivityData)item);
        }
        return insertIdResult;
    }

    private long updateTrackedObject(String ixdavanId, String column, String value) {
        long count = 0;
        if (mHistoryDbHelper != null
                && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(ixdavanId)) {

            // Rows of history_activity are matched on object_id against the ixdavan id.
            count = mHistoryDbHelper.update("history_activity", column, value,
                    "object_id = ? ", ixdavanId);
        }
        Log.d(TAG,"Updating :" + column + " of : " + ixdavanId +
                "to : " + value + "how many affected : " + count);

        return count;
    }

    /**
     * GetActivityData is converted to UserActivityData first, so remote and local items are
     * deleted the same way. PendingItem goes through a separate delete, and any other type returns
     * false.
     */
    private boolean deleteItem(Object item) {
        long deletedRows = 0;
        if (mHistoryDbHelper != null) {
            if (item instanceof GetActivityData) {
                UserActivityData activityToDelete = ((GetActivityData) item).toUserActivityData();
                deletedRows = mHistoryDbHelper.deleteUserActivity(activityToDelete);
            } else if (item instanceof UserActivityData) {
                UserActivityData activityToDelete = (UserActivityData) item;
                deletedRows = mHistoryDbHelper.deleteUserActivity(activityToDelete);
            } else if (item instanceof PendingItem) {
                PendingItem pendingItem = (PendingItem) item;
                deletedRows = mHistoryDbHelper.deletePendingItem(pendingItem);
            }
        }
        // True when the helper reported a nonzero row count.
        return deletedRows != 0;
    }

    private boolean incrementItemPostAttempts(UserActivityData item) {
        // True only when the helper reports more than zero affected rows; setActivitySubmitted
        // below follows the same rule.
        return mHistoryDbHelper.incrementActivityPostAttempts(item) > 0;
    }

    private boolean setActivitySubmitted(UserActivityData item) {
        return mHistoryDbHelper.setActivitySubmitted(item) > 0;
    }

    private boolean deleteAll() {
        return mHistoryDbHelper.deleteAll();
    }

    private long getCount() {
        return mHistoryDbHelper.getHistoryCount();
    }

    private boolean removeImageLink(String imageLink) {
        long affectedRows = -1;
        if (mHistoryDbHelper != null && !TextUtils.isEmpty(imageLink)) {
            affectedRows = mHistoryDbHelper.removeImageLink(imageLink);
        }
        // Any count from 0 up counts as success; false only when the helper is null or the link is
        // empty.
        return affectedRows > -1;
    }
}
