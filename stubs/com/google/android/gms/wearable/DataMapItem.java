// Stand-in for the Wear data layer (Google Play services, not available here): reads a data item's map.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final DataItem mItem;

    private DataMapItem(DataItem item) {
        mItem = item;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public Uri getUri() {
        return mItem.getUri();
    }

    public DataMap getDataMap() {
        return mItem.getDataMap();
    }
}
