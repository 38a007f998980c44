package com.velnenor.trackidcommon.request;

import android.content.Context;

import com.velnenor.trackidcommon.models.FullTrack;

/**
 * Fetches the full info of a track (by its ixdavan id) from the server; the result is the
 * {@link FullTrack}, and the request fails when none comes back.
 */
public class FetchInfoRequest extends HistoryRequest {

    private final String mIxdavanId;
    private FullTrack mTrack;

    public FetchInfoRequest(Context context, String ixdavanId) {
        super(context);
        mIxdavanId = ixdavanId;
    }

    @Override
    protected boolean execute() {
        mTrack = FullTrack.fetch(mIxdavanId);
        return mTrack != null;
    }

    @Override
    protected void onPostExecute(boolean aSuccess) {
        if (aSuccess) {
            setResult(mTrack);
        }
        super.onPostExecute(aSuccess);
    }
}
