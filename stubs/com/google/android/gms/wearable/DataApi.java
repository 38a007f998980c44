// Stand-in for the Wear data layer (Google Play services, not available here): data items stored on this device under wear://<this node><path>, and their assets read back.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataApi {
    public static class DataItemResult {
        private final Status mStatus;
        private final DataItem mItem;

        DataItemResult(Status status, DataItem item) {
            mStatus = status;
            mItem = item;
        }

        public Status getStatus() {
            return mStatus;
        }

        public DataItem getDataItem() {
            return mItem;
        }
    }

    public static class GetFdForAssetResult {
        private final Status mStatus;
        private final byte[] mData;

        GetFdForAssetResult(Status status, byte[] data) {
            mStatus = status;
            mData = data;
        }

        public Status getStatus() {
            return mStatus;
        }

        /** The asset's bytes, or null when the asset is unknown. */
        public InputStream getInputStream() {
            return mData == null ? null : new ByteArrayInputStream(mData);
        }
    }

    private final Map<String, DataItem> mItems = new ConcurrentHashMap<String, DataItem>();

    DataApi() {
    }

    /** Stores the item; a later put to the same path replaces it. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (client == null || !client.isConnected()) {
            return new PendingResult<DataItemResult>(new DataItemResult(
                    new Status(Wearable.STATUS_NOT_CONNECTED, "client not connected"), null));
        }
        Uri uri = new Uri.Builder().scheme("wear").authority(Wearable.LOCAL_NODE_ID)
                .path(request.getPath()).build();
        DataItem item = new DataItem(uri, request.getDataMap());
        // The item is kept on this device only and no data event is raised, unlike the Wear data
        // layer, which syncs the item to connected nodes and tells data listeners of the change.
        mItems.put(request.getPath(), item);
        return new PendingResult<DataItemResult>(new DataItemResult(new Status(0, null), item));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("asset is null");
        }
        if (client == null || !client.isConnected()) {
            return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(
                    new Status(Wearable.STATUS_NOT_CONNECTED, "client not connected"), null));
        }
        return new PendingResult<GetFdForAssetResult>(
                new GetFdForAssetResult(new Status(0, null), asset.getData()));
    }
}
