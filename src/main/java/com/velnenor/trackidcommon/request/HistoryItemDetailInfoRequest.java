/*
 * Fetches the full track for one id and keeps its image link href and artist. Callers read them
 * through the getters after execute has run. execute fails only when the fetch returns null.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.FullTrack;

public class HistoryItemDetailInfoRequest extends HistoryRequest {

    private final String mIxdavanId;
    private String mImageHref;
    private String mArtist;

    public HistoryItemDetailInfoRequest(Context context, String ixdavanId) {
        super(context);
        mIxdavanId = ixdavanId;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getImageHref() {
        return mImageHref;
    }

    @Override
    protected boolean execute() {
        FullTrack response = FullTrack.fetch(mIxdavanId);
        boolean result;
        // An empty or missing image link or artist leaves that field unchanged, so its getter
        // returns null when the track lacks it.
        if (response == null) {
            result = false;
        } else {
            if (response.getImageLink() != null) {
                String imageLink = response.getImageLink().href;
                if (!TextUtils.isEmpty(imageLink)) {
                    mImageHref = imageLink;
                }
            }
            if (!TextUtils.isEmpty(response.artist)) {
                mArtist = response.artist;
            }
            result = true;
        }
        return result;
    }
}
