/*
 * Checks whether one page of remote activity history is non-empty, without storing it. The
 * constructor turns the 1-based page and the page size into offset and limit strings. execute
 * fetches that page and records in mResult whether it held any items. onPostExecute then passes
 * that boolean to setResult on success.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.UserApiManager;

public class GetHistoryRequest extends HistoryRequest {

    private final String mLimit;
    private final String mOffset;
    private final UserActivities.Type mType;
    private boolean mResult;

    public GetHistoryRequest(Context context, UserActivities.Type type, int page, int limit) {
        super(context);
        mType = type;
        // Pages count from 1. Page 1 with limit 20 gives offset "0", and page 3 with limit 20
        // gives "40".
        mOffset = String.valueOf((page - 1) * limit);
        mLimit = String.valueOf(limit);
    }

    @Override
    protected boolean execute() {
        GetActivities result = GetActivities.fetch(getUserActivitiesUri());
        // Only emptiness is kept; the fetched items themselves are dropped.
        mResult = !ListUtils.isEmpty(result.data);
        // Always true, so onPostExecute always delivers mResult.
        return true;
    }

    @Override
    protected void onPostExecute(boolean aSuccess) {
        if (aSuccess) {
            // mResult is read here, so execute must have set it first.
            setResult(mResult);
        }
        super.onPostExecute(aSuccess);
    }

    /**
     * Appends lang, limit and offset to the href of the type's rel link. Returns null when the
     * user APIs are not initialized or the href is empty.
     */
    private Uri getUserActivitiesUri() {
        Uri result = null;
        if (UserApiManager.isUserApisInitialized()) {
            Link link = UserApiManager.getApiLinkWithRel(getRelLink());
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
