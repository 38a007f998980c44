/*
 * Builds one page of history by merging remote activities with the local database. execute can
 * fetch a page from the server, and falls back to an empty result when it does not. It passes the
 * items to sync, which removes stale local copies, appends local rows when the offset is "0", and
 * sorts the list. The merged list and the remote paging go into mFinalItems, which onPostExecute
 * delivers on success. Success requires at least one item after the merge.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Paging;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.GetActivityData;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncHistoryRequest extends HistoryRequest {

    private static final String FIRST_PAGE_OFFSET = "0";
    /**
     * 30 days in milliseconds, which is 2,592,000,000.
     */
    public static final long DAYS_MILLI_30 = TimeUnit.DAYS.toMillis(30);
    private static final String TAG = SyncHistoryRequest.class.getSimpleName();

    private HistoryDatabaseHelper mHistoryDbHelper;
    private String mLimit;
    /**
     * sync compares this against mOffset, and only offset "0" merges local rows into the result.
     */
    private String mOffset = FIRST_PAGE_OFFSET;
    private UserActivities mFinalItems;
    private UserActivities.Type mType;
    private String mRelLink;
    private boolean mLoadRemoteItems = true;

    public SyncHistoryRequest(Context context, UserActivities.Type type, int page, int limit,
            boolean loadRemote) {
        super(context);
        mType = type;
        // This must follow the mType assignment because getRelLink reads mType. Run before it, the
        // rel would always be "activities".
        mRelLink = getRelLink();
        mLimit = String.valueOf(limit);
        // Page 1 gives offset "0" and page 2 with limit 25 gives "25".
        mOffset = String.valueOf((page - 1) * limit);
        mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
        mLoadRemoteItems = loadRemote;
    }

    @Override
    protected boolean execute() {
        GetActivities result = null;

        if (mLoadRemoteItems) {
            result = GetActivities.fetch(getUserActivitiesUri());
        }

        // With remote loading off or a null fetch, an empty GetActivities with fresh paging stands
        // in, so sync works from local rows alone.
        if (result == null) {
            result = new GetActivities();
            result.paging = new Paging();
        }
        mFinalItems = new UserActivities();
        mFinalItems.data = sync(result.data);
        mFinalItems.paging = result.paging;
        // False when the merge produced no items, and then onPostExecute sets no result.
        return !ListUtils.isEmpty(mFinalItems.data);
    }

    @Override
    protected void onPostExecute(boolean aSuccess) {
        if (aSuccess) {
            setResult(mFinalItems);
        }
        super.onPostExecute(aSuccess);
    }

    private List<UserActivityData> sync(List<GetActivityData> remoteItems) {
        List<UserActivityData> result;
        if (mHistoryDbHelper == null) {
            Log.e(TAG, "mHistoryDbHelper null");

            // With no helper the merged list is null.
            result = null;
        } else {
            result = new ArrayList<>();

            //Getting all entries from the database.
            List<UserActivityData> dbItems =
                    mHistoryDbHelper.getUserActivities(null);

            if (!ListUtils.isEmpty(remoteItems)) {
                for (GetActivityData item : remoteItems) {
                    UserActivityData newUserActivityData = item.toUserActivityData();
                    // Matching relies on UserActivityData.equals, so a remote item finds its local
                    // copy only when the two compare equal.
                    int index = dbItems.indexOf(newUserActivityData);

                    if (index != -1) {
                        UserActivityData dbItem = dbItems.get(index);
                        // A stale local copy is deleted and removed from dbItems so it is not
                        // appended again below. A local copy that is not older stays, and at
                        // offset "0" it appears next to the remote one. Example: with remote [A,
                        // B] and local [A (older), C], A's row is deleted and the result is [A,
                        // B]. dbItems is then [C], so offset "0" gives [A, B, C] before sorting.
                        if (dbItem.olderThan(newUserActivityData)) {
                            mHistoryDbHelper.deleteUserActivity(dbItem);
                            dbItems.remove(index);
                        }
                    }
                    result.add(newUserActivityData);
                }
            }
            // This runs after the loop, so it only finds a copy of the first remote item that the
            // age check kept.
            if (!ListUtils.isEmpty(remoteItems) && !ListUtils.isEmpty(dbItems)) {
                // The stored copy of the newest remote item is deleted: the row at the index the
                // list drops, not whichever row happens to be first.
                UserActivityData remoteItem = remoteItems.get(0).toUserActivityData();
                int index = dbItems.indexOf(remoteItem);
                if (index != -1) {
                    UserActivityData dbItem = dbItems.get(index);
                    mHistoryDbHelper.deleteUserActivity(dbItem);
                    dbItems.remove(index);
                }
            }

            //If it's the first page we also want to send the already tagged Items
            if (FIRST_PAGE_OFFSET.equals(mOffset)) {
                result.addAll(dbItems);
            }
            // Sorting uses UserActivityData's natural order and interleaves remote and local rows.
            Collections.sort(result);
        }

        return result;
    }

    /**
     * Appends lang, limit and offset, in that order, to the href of mRelLink. Returns null when
     * the user APIs are not initialized or the href is empty.
     */
    private Uri getUserActivitiesUri() {
        Uri result = null;
        if (UserApiManager.isUserApisInitialized()) {
            Link link = UserApiManager.getApiLinkWithRel(mRelLink);
            if (link != null && !TextUtils.isEmpty(link.href)) {
                result = Uri.parse(link.href)
                        .buildUpon()
                        .appendQueryParameter("lang", ConfigManager.getUserLanguage())
                        .appendQueryParameter("limit", mLimit)
                        .appendQueryParameter("offset", mOffset)
                        .build();
            }
        }
        return result;
    }

    private String getRelLink() {
        return mType == UserActivities.Type.MUSIC
                ? "activities.music" : (mType == UserActivities.Type.TV
                ? "activities.tv" : "activities");
    }

}
