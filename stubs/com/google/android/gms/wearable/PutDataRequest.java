// Stand-in for the Wear data layer (Google Play services, not available here): a data item to store under a path.
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String mPath;
    private final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }

    public String getPath() {
        return mPath;
    }

    DataMap getDataMap() {
        return mDataMap;
    }
}
