/*
 * Writes a plain-text event log of a recording session. onStartRecording opens a timestamped file
 * in an ACR_DUMPS folder on external storage and writes a header line. Status and result events
 * then append one line each: a millisecond timestamp, a tab and a message. onStopRecording writes
 * a closing line, then flushes and closes the file. Events come either through the listener
 * interfaces directly or as messages to the Messenger, whose handler turns them into onStatus and
 * onResult calls. Events before onStartRecording or after onStopRecording are dropped because the
 * stream is null.
 */
package com.velnenor.acr.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.velnenor.acr.sdk.Messages;
import com.velnenor.acr.sdk.SdkStatus;
import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.IResultListener;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;
import com.velnenor.trackidcommon.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class used to receive events from SDK and logs states in a text file.
 * This file is available on the device external storage, under the following path :
 * {DEVICE_PATH}/ACR_DUMPS/LOG-{TIMESTAMP}.txt
 *
 */
public class UtilStatusLogger implements IResultListener, AudioSourceListener {
    /** Hook up that implements events listeners */
    private Messenger mMessenger;
    /** Used to write in the log file */
    private BufferedOutputStream mBos = null;
    /** Used to identify this class in logs */
    private static final String TAG = UtilStatusLogger.class.getSimpleName();

    /**
     * Creates an instance and initialize Messenger for receiving events.
     * @param context Application context.
     */
    public UtilStatusLogger(Context context) {
        // The handler is bound to the main looper, so messages sent to the messenger are handled
        // on the main thread.
        Handler handler = new ResultHandler(context.getMainLooper());
        mMessenger = new Messenger(handler);
    }

    /**
     * Allow to get access to the listeners.
     * @return Bound messenger
     */
    public Messenger getMessenger() {
        // Messages sent here with MSG_STATUS or MSG_RESULT reach onStatus or onResult.
        return mMessenger;
    }

    @Override
    public void onResult(TrackingResult result) {
        // No file is open before onStartRecording, after onStopRecording, or when opening failed;
        // the result is then only noted in the debug log.
        if (mBos != null) {
            long ts = System.currentTimeMillis();
            String match;
            // A null result is written as no match; a match line is a tab-separated timestamp
            // followed by Match (title | artist).
            if (result != null && result.isMatch()) {
                match = "Match (" + result.getTitle() + " | " + result.getAlbumArtist() + ")";
            } else {
                match = "No match...";
            }
            String s = ts + "\t" + match + "\n";
            try {
                // getBytes uses the platform default charset.
                mBos.write(s.getBytes());
            } catch (IOException e) {
                Log.e(TAG, "Log write error: ", e);
            }
        } else {
            Log.d(TAG, "Why is the file not open?");
        }
    }

    @Override
    public void onStatus(AcrStatus status) {
        // Unlike onResult, nothing is logged when no file is open.
        if (mBos != null) {
            long ts = System.currentTimeMillis();
            String s = ts + "\t" + status.getMessage() + "\n";
            try {
                mBos.write(s.getBytes());
            } catch (IOException e) {
                Log.e(TAG, "Log write error: ", e);
            }
        }
    }

    @Override
    public void onStartRecording() {
        try {
            Log.d(TAG, "- open log file");
            File dir = new File(Environment.getExternalStorageDirectory(), "/ACR_DUMPS");
            // mkdir returns false when the folder already exists; the file is opened either way,
            // and any real failure surfaces as an exception below.
            if (dir.mkdir()) {
                Log.d(TAG, "directory created");
            }
            String filename = "LOG-" + System.currentTimeMillis() + ".txt";
            File file = new File(Environment.getExternalStorageDirectory(), "/ACR_DUMPS/" +
                    filename);
            // If opening throws, mBos keeps its previous value, so with no earlier open file the
            // header and later lines are skipped.
            FileOutputStream fos = new FileOutputStream(file);
            mBos = new BufferedOutputStream(fos);
        } catch (Exception e) {
            Log.e(TAG, "Open Log File error: ", e);
        }

        if (mBos != null) {
            long ts = System.currentTimeMillis();
            // The header always records the API level as Unknown, next to the device model.
            String apiLevel = "Unknown";
            String s = ts + "\tStarting audio source (Device: " + Build.MODEL + ";" +
                    apiLevel + ")...\n";
            try {
                mBos.write(s.getBytes());
            } catch (IOException e) {
                Log.e(TAG, "Log write error: ", e);
            }
        }
    }

    @Override
    public void onAudioBytesAvailable(byte[] audioBytes) {
        // do nothing here to save IO
    }

    @Override
    public void onStopRecording() {
        // The closing line is written before the flush and close so that it reaches the file.
        if (mBos != null) {
            Log.d(TAG, "-close log file");
            long ts = System.currentTimeMillis();
            String s = ts + "\tStopping audio source...\n";
            try {
                mBos.write(s.getBytes());
            } catch (IOException e) {
                Log.e(TAG, "Log write error: ", e);
            }
        }

        if (mBos != null) {
            try {
                // close runs even if flush throws, and mBos is nulled in every case, so later
                // events are skipped and the next onStartRecording opens a new file.
                try {
                    mBos.flush();
                } finally {
                    mBos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing log file", e);
            } finally {
                mBos = null;
            }
        }
    }

    @Override
    public void onError(AudioSourceException e) {
        // do nothing
    }

    /**
     * Local handler used to communicates with SDK.
     */
    @SuppressLint("HandlerLeak")
    class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage()" + msg.what);
            // The message code is mapped to its enum; status messages carry an SdkStatus and
            // result messages a TrackingResult in obj.
            Messages messages = Messages.fromInteger(msg.what);
            switch (messages) {
                case MSG_STATUS: {
                    onStatus((SdkStatus) msg.obj);
                    break;
                }
                case MSG_RESULT: {
                    onResult((TrackingResult) msg.obj);
                    break;
                }
                default: {
                    // Any other message code goes to the default Handler behaviour.
                    super.handleMessage(msg);
                }
            }
        }
    }
}
