/*
 * Fetches the first part of an MP3 with a ranged HTTP GET and writes the response body to a temp
 * file in the app cache directory, returning that file's path. The byte range is estimated from
 * the required play duration at a fixed data rate. Temp file names come from a small rotating
 * counter, and deleteTempFile removes a file by name.
 */
package com.sonyericsson.trackid.live.music;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads mp3 files to temp files in the cache directory.
 */
public class Mp3Downloader {

    public static final String TAG = Mp3Downloader.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout.
     */
    private static final int HTTP_TIMEOUT_MS = 3500;
    /**
     * Compared with the first digit of the status code, so any 2xx status, including 206 for a
     * partial range, counts as success.
     */
    private static final String HTTP_SUCCESS_CODE = "2";
    /**
     * The counter cycles through the suffixes 1 to 10 and then 0, so at most 11 distinct names
     * exist and later downloads overwrite earlier files.
     */
    private static final int MAX_TEMP_FILE_COUNT = 10;
    private static int sTempFileIndex = 0;

    //////////////////////////////////////////////////////////////////
    // Download MP3 to temp file
    //////////////////////////////////////////////////////////////////

    /**
     * Download from href to temporary file.
     *
     * @return name of the temp file, or null if the server did not answer with success
     * @throws IOException on error
     */
    public static String download(String href, long requiredDuration) throws IOException {
        URL url = new URL(href);
        String retFileName = null;
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("GET");
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(HTTP_TIMEOUT_MS);
        connection.setReadTimeout(HTTP_TIMEOUT_MS);
        int mp3BufferSizeToDownload = getMp3BufferSizeToDownload(requiredDuration);
        // The range is inclusive, so N + 1 bytes are requested; for 10000 ms this is
        // bytes=0-153600.
        connection.setRequestProperty("Range", "bytes=0-" + mp3BufferSizeToDownload);
        Log.d("Connecting to: " + url.toString());
        connection.connect();
        Log.d("Connected");
        int statusCode = connection.getResponseCode();
        // Any non-2xx status skips the body and returns null.
        if (String.valueOf(statusCode).startsWith(HTTP_SUCCESS_CODE)) {
            InputStream inputStream = connection.getInputStream();
            String tempFileName = getTempFileName();
            FileOutputStream outputStream = new FileOutputStream(tempFileName);

            try {
                readFromSocketWriteToFile(inputStream, outputStream);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // The caller gets no name to delete, so the partial file goes here.
                deleteTempFile(tempFileName);
                throw e;
            } finally {
                // The file stream is closed on both the success and failure paths.
                outputStream.close();
            }
            retFileName = tempFileName;
        }
        return retFileName;
    }

    private static void readFromSocketWriteToFile(InputStream inputStream,
            FileOutputStream outputStream) throws IOException {
        byte[] dst = new byte[4096];
        int retVal = 0;
        // Reads until the stream reports end of data; reads that return zero bytes write nothing.
        while (retVal != -1) {
            retVal = inputStream.read(dst);
            if (retVal > 0) {
                outputStream.write(dst, 0, retVal);
            }
        }
    }

    public static void deleteTempFile(String tempFileName) {
        if (!TextUtils.isEmpty(tempFileName)) {
            File file = new File(tempFileName);
            // The delete result is only logged.
            boolean deleteSuccess = file.delete();
            Log.d("delete temp file " + deleteSuccess + " " + tempFileName);
        }
    }

    private static int getMp3BufferSizeToDownload(long requiredPlayTimeMs) {
        // Assume 15 KiB of MP3 data per second of audio
        int bufferSizeToDownload = (int)(15L * requiredPlayTimeMs * 1024L) / 1000;
        return bufferSizeToDownload;
    }

    private static String getTempFileName() {
        synchronized (Mp3Downloader.class) {
            sTempFileIndex++;
            // The index is advanced and wrapped inside the class lock so that concurrent downloads
            // get different names.
            if (sTempFileIndex > MAX_TEMP_FILE_COUNT) {
                //When max limit reached, reset and re-use same file names.
                sTempFileIndex = 0;
            }
            Context appContext = AppContext.get();
            File dir = appContext.getCacheDir();
            String filename = dir.getAbsolutePath() + "/streamTempMp3file" + sTempFileIndex;
            Log.d("getTempFileName " + filename);
            return filename;
        }
    }
}
