/*
 * Records mono 16-bit audio from the microphone through an AudioRecorder, but only once
 * BluetoothManager reports a connection to the address the constructor set. configure must run
 * first, since it reads the sample rate and builds the recorder. start then either starts the
 * recorder at once or requests a connection and blocks the calling thread for up to BT_WAIT until
 * a listener callback wakes it. stop and release ask BluetoothManager to release the connection
 * before stopping or releasing the recorder.
 */
package com.velnenor.acr.sdk.audiosources;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.velnenor.acr.sdk.AudioRecorder;
import com.velnenor.acr.sdk.api.audiosource.AbstractAudioSource;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.util.BluetoothManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Audio source implementation for retrieve recorded audio from A3 device.
 */
public class A3AudioSource extends AbstractAudioSource {
    private static final String TAG = A3AudioSource.class.getSimpleName();
    private static final List<Integer> SUPPORTED_SAMPLE_RATES = new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;
        {
            add(A3_SAMPLE_RATE);
        }
    };
    /**
     * Longest time start blocks waiting for a connection callback: 3000 ms.
     */
    private static final long BT_WAIT = TimeUnit.SECONDS.toMillis(3);
    private static final int A3_SAMPLE_RATE = 44100;

    private int mSampleRate;
    private final Object mBtLock = new Object();
    private AudioRecorder mAudioRecorder;
    private BluetoothManager mBluetoothManager;
    /**
     * True only while start waits for a connection; callbacks notify mBtLock only when it is set,
     * and closing the connection clears it.
     */
    private volatile boolean mBlocked = false;

    /**
     * All three outcomes wake a waiting start in the same way; start then judges success by
     * querying the connection state itself, not by which callback fired.
     */
    private BluetoothManager.BluetoothListener mBluetoothConnectionListener = new BluetoothManager.BluetoothListener() {
        @Override
        public void onBluetoothDisconnected() {
            if (mBlocked) {
                mBlocked = false;
                synchronized (mBtLock) {
                    mBtLock.notify();
                }
            }
        }

        @Override
        public void onBluetoothConnectionFailed() {
            if (mBlocked) {
                mBlocked = false;
                synchronized (mBtLock) {
                    mBtLock.notify();
                }
            }
        }

        @Override
        public void onBluetoothConnected() {
            if (mBlocked) {
                mBlocked = false;
                synchronized (mBtLock) {
                    mBtLock.notify();
                }
            }
        }
    };

    /**
     * Constructor.
     */
    public A3AudioSource(final Context context, final String bluetoothAddress) {
        super(context);
        Log.d(TAG, "Creating A3 Audio Source...");
        mBluetoothManager =  BluetoothManager.getInstance(context);
        mBluetoothManager.setBluetoothAddress(bluetoothAddress);
        openAudioBluetoothConnection();
    }

    private void openAudioBluetoothConnection() {
        // Skips the request when a connection is already up, so no second connection is requested.
        if (mBluetoothManager != null && !isAudioBluetoothOn()) {
            mBluetoothManager.requestBluetoothConnection(mBluetoothConnectionListener);
        }
    }

    private void closeAudioBluetoothConnection() {
        mBlocked = false;
        if (mBluetoothManager != null) {
            mBluetoothManager.requestBluetoothRelease(mBluetoothConnectionListener);
        }
    }

    private boolean isAudioBluetoothOn() {
        Log.d(TAG, "bluetoothManager = " + mBluetoothManager + (mBluetoothManager != null
                ? "bluetooth not connected" : "bluetooth is connected"));
        return mBluetoothManager != null && mBluetoothManager.isBluetoothConnected();
    }

    @Override
    public void start() throws AudioSourceException {
        // Without a configured recorder this branch does nothing and raises no error, unlike the
        // connecting branch below.
        if (isAudioBluetoothOn()) {
            Log.d(TAG, "starting...");
            if (mAudioRecorder != null) {
                mAudioRecorder.start();
            }
        } else {
            Log.d(TAG, "Connecting...");
            mBlocked = true;
            openAudioBluetoothConnection();
            synchronized (mBtLock) {
                try {
                    Log.d(TAG, "Wait for connection!");
                    // The flag is checked while holding mBtLock, and a callback must take the same
                    // lock to notify: if it already cleared the flag the wait is skipped,
                    // otherwise its notify cannot arrive before wait releases the lock.
                    if (mBlocked) {
                        mBtLock.wait(BT_WAIT);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and falls through to the connection check, so an
                    // interrupted wait ends in the same success or error path.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
                mBlocked = false;
                // Success is judged after the wait, whether it ended by callback or by timeout; an
                // unconfigured recorder also fails here, and the error goes to the listener before
                // it is thrown.
                if (!isAudioBluetoothOn() || mAudioRecorder == null) {
                    Log.e(TAG, "AudioBluetoothOn = " + isAudioBluetoothOn() + ", mAudioRecorder = " + mAudioRecorder);
                    AudioSourceException error = new AudioSourceException("Connection to the Bluetooth device failed!");
                    mListener.onError(error);
                    throw error;
                } else {
                    Log.d(TAG, "Starting after released...");
                    mAudioRecorder.start();
                }
            }
        }
    }

    @Override
    public void stop() {
        try {
            Log.d(TAG, "Stop A3AudioSource...");
            closeAudioBluetoothConnection();
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void release() {
        Log.d(TAG, "Release A3AudioSource...");
        closeAudioBluetoothConnection();
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
        }
    }

    @Override
    public long recordingStartTime() {
        return mAudioRecorder != null ? mAudioRecorder.recordingStartTime() : 0;
    }

    @Override
    public boolean isRecording() {
        return mAudioRecorder != null ? mAudioRecorder.isRecording() : false;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    public int getBitsPerSample() {
        return 16;
    }

    @Override
    public int getChannels() {
        return 1;
    }

    @Override
    public Quality getQuality() {
        return Quality.MIC;
    }

    @Override
    public void configure(Map<String, String> config) throws AudioSourceException {
        if (config != null) {
            // preferred_sample_rate_key must hold an integer string; each configure builds a new
            // AudioRecorder that replaces any earlier one.
            mSampleRate = Integer.parseInt(config.get("preferred_sample_rate_key"));
            mAudioRecorder = new AudioRecorder(mListener, mSampleRate, MediaRecorder.AudioSource.MIC);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<Integer> getSupportedSampleRates() {
        return SUPPORTED_SAMPLE_RATES;
    }

}
