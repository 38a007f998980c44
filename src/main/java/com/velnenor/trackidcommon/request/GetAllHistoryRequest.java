/*
 * Downloads the user's activity history in one call and stores it locally. execute builds the
 * activities URI for the chosen type, fetches the list, converts each item to UserActivityData and
 * passes it to the shared database helper's insertOrUpdate. Nothing is handed back through
 * setResult, and execute reports success whether or not any items arrived.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.GetActivityData;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.UserApiManager;

public class GetAllHistoryRequest extends HistoryRequest {

    /**
     * Only one page is requested: up to 1000 entries from offset 0. Entries past that are not
     * fetched by this class.
     */
    private static final String QUERY_PARAM_LIMIT = "1000";
    private static final String QUERY_PARAM_OFFSET = "0";

    private final HistoryDatabaseHelper mHistoryDbHelper;
    private final UserActivities.Type mType;

    public GetAllHistoryRequest(Context context, UserActivities.Type type) {
        super(context);
        mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
        mType = type;
    }

    @Override
    protected boolean execute() {
        // The URI is null when the user APIs are not initialized or when the rel link is missing
        // or has an empty href.
        GetActivities result = GetActivities.fetch(getUserActivitiesUri());
        if (!ListUtils.isEmpty(result.data)) {
            for (GetActivityData item : result.data) {
                // Each remote item goes through insertOrUpdate as a row. The loop is skipped when
                // the list is empty.
                mHistoryDbHelper.insertOrUpdate(item.toUserActivityData());
            }
        }
        return true;
    }

    private Uri getUserActivitiesUri() {
        Uri result = null;
        if (UserApiManager.isUserApisInitialized()) {
            Link link = UserApiManager.getApiLinkWithRel(getRelLink());
            if (link != null && !TextUtils.isEmpty(link.href)) {
                result = Uri.parse(link.href)
                        .buildUpon()
                        .appendQueryParameter("lang", ConfigManager.getUserLanguage())
                        .appendQueryParameter("limit", QUERY_PARAM_LIMIT)
                        .appendQueryParameter("offset", QUERY_PARAM_OFFSET)
                        .build();
            }
        }
        return result;
    }

    /**
     * Maps the type to the rel name looked up in UserApiManager. MUSIC gives "activities.music"
     * and TV gives "activities.tv". Null or any other type keeps "activities".
     */
    private String getRelLink() {
        String result = "activities";
        if (mType != null) {
            switch (mType) {
                case MUSIC:
                    result = result + ".music";
                    break;
                case TV:
                    result = result + ".tv";
                    break;
            }
        }
        return result;
    }
}
