/*
 * Debug helper that, as soon as it is constructed, pages through the music history and then
 * requests deletion of every entry it collected. The constructor calls requestAll(1). Each page
 * callback appends that page's items to mActData and then either requests the next page or calls
 * deleteAll. deleteAll issues one delete request per collected item and reports each completion in
 * a toast through mContext.
 */
package com.sonyericsson.trackid.debug;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.models.Paging;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A helper class that requests all music history entries, page by page, and then deletes them.
 */
public class DeleteAllHelper {
    /**
     * Passed as the per-page item limit for each history request.
     */
    private static final int SERVER_DELETE_DOWNLOAD_LIMIT = 1000;
    private static final String TAG = "DeleteAllHelper";
    private HistoryManager mManager;
    private List<UserActivityData> mActData;
    private Context mContext;
    /**
     * Incremented in every delete callback, whatever its outcome, and shown as the running count
     * in the success toast.
     */
    private int mDeletedCount = 0;

    /**
     * Creates the delete helper.
     *
     * @param context The context used when showing toast messages.
     */
    public DeleteAllHelper(Context context) {
        mContext = context;
        mManager = TrackIdApplication.getHistoryManager();
        mActData = new ArrayList<UserActivityData>();
        // Construction alone starts the whole fetch-then-delete sequence; callers need no further
        // call.
        requestAll(1);
    }

    private void requestAll(int page) {
        Log.d(TAG, "requesting page: " + page);
        boolean loadRemoteItems = true;
        mManager.restoreHistory(UserActivities.Type.MUSIC, new HistoryRequest.RequestListener() {

            @Override
            public void onRequestFinished(HistoryRequest request) {
                if (request != null) {
                    Object result = request.getResultObject();
                    if (result instanceof UserActivities) {
                        addToList(((UserActivities)result).data);
                        Paging paging = ((UserActivities)result).paging;
                        if (paging != null) {
                            // For example page 1 of 3 requests page 2, while page 3 of 3 starts
                            // deleting.
                            if (paging.getPage() < paging.getPages()) {
                                Log.d(TAG, "we have more pages, let's request it : totalPages:" + paging.getPages());
                                requestAll(page + 1);
                                return;
                            } else {
                                deleteAll();
                                return;
                            }
                        }
                    }
                }
                // A null request, a result that is not UserActivities, or missing paging
                // information stops paging and deletes whatever was collected so far.
                deleteAll();
            }
        }, page, SERVER_DELETE_DOWNLOAD_LIMIT, loadRemoteItems);
    }

    private void deleteAll() {
        Log.d(TAG, "it's over, starting to delete");
        Toast.makeText(mContext, "Requesting delete for all items", Toast.LENGTH_SHORT).show();
        Iterator<UserActivityData> it = mActData.iterator();
        // One delete request is issued per collected item, each with its own listener.
        while (it.hasNext()) {
            UserActivityData item = it.next();
            Log.d(TAG, "deleting item: " + item.id);
            mManager.deleteActivity(item, new HistoryRequest.RequestListener() {
                @Override
                public void onRequestFinished(HistoryRequest request) {
                    mDeletedCount++;
                    if (request != null) {
                        HistoryRequest.RequestState state = request.getState();

                        if (state == HistoryRequest.RequestState.SUCCESS) {
                            // With 10 collected items, the third callback shows "item 3 of 10
                            // deleted".
                            Toast.makeText(mContext, "item  " + mDeletedCount + " of  " + mActData.size() + " deleted", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(mContext, "item was not deleted", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void addToList(List<UserActivityData> data) {
        if (mActData != null) {
            Log.d(TAG, "adding items to list");
            mActData.addAll(data);
        }
    }
}
