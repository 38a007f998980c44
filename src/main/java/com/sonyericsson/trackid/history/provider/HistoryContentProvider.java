package com.sonyericsson.trackid.history.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.BinaryFileRequest;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;

/**
 * ContentProvider exposing the track history.
 */
public class HistoryContentProvider extends ContentProvider {

    private static final String TAG = HistoryContentProvider.class.getSimpleName();
    private static final int HISTORY = 1;
    private static final int HISTORY_ID = 2;
    private static final int COVER_ART_ID = 3;
    private static final int COVER_ART_IXDAVAN_ID = 4;
    private static final UriMatcher uriMatcher;
    private HistoryDataProxy mDataProxy;
    private CountDownLatch mCountdownLatch;
    private final Object mProxyLock = new Object();

    static {
        // NO_MATCH at the root makes unregistered URIs return -1: getType throws, query returns
        // null and openFile throws FileNotFoundException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(HistoryConstants.AUTHORITY, HistoryConstants.History.PATH, HISTORY);
        uriMatcher.addURI(HistoryConstants.AUTHORITY, HistoryConstants.History.PATH +
                "/#", HISTORY_ID);
        // The number rule is added before the "*" rule, so an all-digit segment resolves to
        // COVER_ART_ID and anything else to COVER_ART_IXDAVAN_ID.
        uriMatcher.addURI(HistoryConstants.AUTHORITY, HistoryConstants.Artworks.PATH +
                "/#", COVER_ART_ID);
        uriMatcher.addURI(HistoryConstants.AUTHORITY, HistoryConstants.Artworks.PATH +
                "/*", COVER_ART_IXDAVAN_ID);
    }

    /**
     * Get the MIME type of the data at the given uri.
     * @param uri the targeted uri of the history provider.
     * @return The MIME type as a String
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case HISTORY:
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.track ";
                break;
            case HISTORY_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.track ";
                break;
            case COVER_ART_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.artwork ";
                break;
            case COVER_ART_IXDAVAN_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.artwork ";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    /**
     * Create the content provider
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Query the history data base.
     * @param uri uri to the database.
     * @param projection The column of the data we want from the database.
     * @param selection not used.
     * @param selectionArgs not used.
     * @param sortOrder not used.
     * @return The cursor to the data base.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        AbstractHistoryCursor result = null;
        switch (uriMatcher.match(uri)) {
            case HISTORY:
                Log.d(TAG, "Requesting all HISTORY");
                // A null projection means all default columns, as the ContentProvider contract
                // allows.
                if (projection == null) {
                    projection = HistoryCursor.DEFAULT_PROJECTION;
                }
                HistoryDataProxy proxy = getDataProxy();
                // init runs again on every full-history query, before the cursor's constructor
                // reads the total count.
                proxy.init();
                result = new HistoryCursor(projection, proxy);
                break;

            case HISTORY_ID:
                Log.d(TAG, "Requesting for specific HISTORY_ID");
                if (projection == null) {
                    projection = HistoryCursor.DEFAULT_PROJECTION;
                }
                int pos = 0;
                try {
                    // Segment 1 is the number after "history/". "#" ensures digits, but a value
                    // beyond int range fails to parse and falls back to position 0.
                    pos = Integer.parseInt(uri.getPathSegments().get(1));
                } catch (NumberFormatException ignore) {
                    // No special handling needed, we'll get 0 as position which should be OK
                }
                proxy = getDataProxy();
                UserActivityData historyItem = proxy.getHistoryItem(pos);
                result = new HistoryCursor(projection, historyItem);
                break;

            default:
                // Unmatched URIs, including cover-art ones, give a null cursor instead of an
                // exception.
                return null;
        }

        return result;
    }

    //No Insert, delete or update

    @SuppressWarnings("unused")
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @SuppressWarnings("unused")
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @SuppressWarnings("unused")
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }

    /**
     * Create a file descriptor for downloading the coverart
     * @param uri the file we want a file descriptor for.
     * @param mode The file's open mode.
     *
     * @return the file descriptor for the coverart.
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode)
                throws FileNotFoundException {

        // openFile is synchronized because every download shares the single mCountdownLatch field.
        // Serializing calls keeps one download per latch.
        ParcelFileDescriptor result = null;
        HistoryDataProxy proxy = getDataProxy();
        UserActivityData historyItem = null;
        if (uriMatcher.match(uri) == COVER_ART_ID) {
            int itemId = -1;
            try {
                // An all-digit id beyond int range leaves -1, which is still passed to the proxy.
                itemId = Integer.parseInt(uri.getPathSegments().get(1));
            } catch (NumberFormatException e) {
                Log.d(TAG, "Failed to parse covert art id (" + uri.getPathSegments().get(1)
                        + ")");
            }
            historyItem = proxy.getHistoryItem(itemId);
            result = downloadImage(historyItem);
        } else if (uriMatcher.match(uri) == COVER_ART_IXDAVAN_ID) {
            String historyId = uri.getPathSegments().get(1);
            try {
                // Here the segment is used as a text key. If interrupted, historyItem stays null
                // and downloadImage returns null.
                historyItem = proxy.getLastHistoryItem(historyId);
            } catch (InterruptedException e) {
                Log.d(TAG, "Impossible to request the last history item");
            }
            result = downloadImage(historyItem);
        } else {
            throw new FileNotFoundException("No files supported by provider at " + uri);
        }
        return result;
    }

    /**
     * Download the image linked to this history item.
     * @param historyItem the history item to find the image for.
     * @return A read-only descriptor of the temporary file we saved the image into, or null if
     *         something went wrong.
     * @throws FileNotFoundException If the temporary file could not be opened.
     */
    private ParcelFileDescriptor downloadImage(UserActivityData historyItem)
            throws FileNotFoundException {
        if (historyItem != null) {
            Link imageLink = historyItem.getImageLink();
            if (imageLink != null && !TextUtils.isEmpty(imageLink.href)) {
                // Each download gets a new latch. Both the success and error listeners count down,
                // so the wait below ends either way.
                mCountdownLatch = new CountDownLatch(1);
                BinaryFileRequest imageRequest = new BinaryFileRequest(imageLink.href,
                        new Response.Listener<byte[]>() {
                            @Override
                            public void onResponse(byte[] response) {
                                if (mCountdownLatch != null) {
                                    mCountdownLatch.countDown();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "Failed to download covert art image. "
                                        + error.getMessage());
                                if (mCountdownLatch != null) {
                                    mCountdownLatch.countDown();
                                }
                            }
                        });
                RequestQueue queue = VolleyHelper.getQueue();
                queue.add(imageRequest);
                try {
                    // This blocks the calling thread with no timeout until Volley answers. If
                    // interrupted, it still goes on to write the temp file.
                    mCountdownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The file goes into the app cache dir as "coverart_*.jpg". A null result here
                // leads to a null descriptor.
                File tempFile = imageRequest.writeDataToTempFile(
                        getContext().getCacheDir(), "coverart_", ".jpg");
                if (tempFile != null) {
                    try {
                        return ParcelFileDescriptor.open(tempFile,
                                ParcelFileDescriptor.MODE_READ_ONLY);
                    } finally {
                        tempFile.delete();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the history data proxy.
     * The proxy will be initialized if not done already.
     * @return the history data proxy.
     */
    private HistoryDataProxy getDataProxy() {
        // The proxy is created and initialized on first use, then reused by every later query and
        // openFile call.
        synchronized (mProxyLock) {
            if (mDataProxy == null) {
                mDataProxy = new HistoryDataProxy(getContext(),
                        HistoryManager.getInstance(getContext()));
                mDataProxy.init();
            }
            return mDataProxy;
        }
    }
}
