// Stand-in for the Wear data layer (Google Play services, not available here): a binary blob carried by a data item.
package com.google.android.gms.wearable;

public class Asset {
    private final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        return new Asset(data.clone());
    }

    public byte[] getData() {
        return mData.clone();
    }
}
