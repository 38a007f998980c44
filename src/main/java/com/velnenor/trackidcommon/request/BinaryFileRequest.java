package com.velnenor.trackidcommon.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.velnenor.trackidcommon.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A Volley GET of a binary file (an image, for example): hands the bytes to the listener and keeps
 * them, so they can then be written to a temporary file.
 */
public class BinaryFileRequest extends Request<byte[]> {

    private static final String TAG = "BinaryFileRequest";

    private final Response.Listener<byte[]> mListener;
    private volatile byte[] mData;

    public BinaryFileRequest(String url, Response.Listener<byte[]> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        mData = response.data;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Writes the downloaded bytes to a new temporary file.
     *
     * @param directory where the file goes
     * @param prefix the start of the file name (at least 3 characters)
     * @param suffix the end of the file name, e.g. ".jpg"
     * @return the file, or null when nothing was downloaded or the file could not be written
     */
    public File writeDataToTempFile(File directory, String prefix, String suffix) {
        byte[] data = mData;
        if (data == null) {
            return null;
        }
        File file = null;
        try {
            file = File.createTempFile(prefix, suffix, directory);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + getUrl() + " to a file: " + e);
            if (file != null && !file.delete()) {
                Log.w(TAG, "Could not delete " + file);
            }
            file = null;
        }
        return file;
    }
}
