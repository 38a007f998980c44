/*
 * Gets audio from broadcasts instead of recording it: start, stop and release each send a control
 * broadcast, and a receiver registered in the constructor takes AUDIO_SAMPLE_INTENT packets and
 * hands each byte array to the listener. configure works out how many packets are needed from the
 * two_blocks_audio_key size, and once that many have arrived since the last start the receiver
 * broadcasts STOP_SENDING_MESSAGES. isRecording and recordingStartTime reflect only the local
 * fields set by start and stop. release unregisters the receiver, so no samples arrive afterwards.
 */
package com.velnenor.acr.sdk.audiosources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.acr.sdk.api.audiosource.AbstractAudioSource;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Brooks audio source implementation, audio is received through broadcasts.
 */
public class BrooksAudioSource extends AbstractAudioSource {

    public static final String RELEASE_RECORDER = "com.velnenor.acr.sdk.audiosources.brooks.RELEASE_RECORDER";
    public static final String STOP_SENDING_MESSAGES = "com.velnenor.acr.sdk.audiosources.brooks.STOP_SENDING_MESSAGES";
    public static final String START_RECORDING = "com.velnenor.acr.sdk.audiosources.brooks.START_RECORDING";
    public static final String STOP_RECORDING = "com.velnenor.acr.sdk.audiosources.brooks.STOP_RECORDING";
    public static final String AUDIO_SAMPLE_INTENT = "com.velnenor.trackid.extension.brooks.AUDIO_SAMPLE";
    public static final String AUDIO_SAMPLE_INTENT_EXTRA = "AUDIO_SAMPLE_EXTRA";

    private static final String TAG = BrooksAudioSource.class.getSimpleName();
    /**
     * Packet size in bytes, used to turn the configured audio size into a packet count.
     */
    private static final int BROOKS_AUDIO_PKG_SIZE = 4096;
    private static final List<Integer> SUPPORTED_SAMPLE_RATES = new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;
        {
            add(8000);
            add(44100);
        }
    };

    private int mSampleRate;
    /**
     * Stays 0 until configure runs; since the counter is compared only after an increment, a value
     * of 0 means no stop request is sent.
     */
    private int mMaxRequiredPackages = 0;
    private int mPackagesReceivedCounter = 0;
    private boolean mIsRecording = false;
    private long mRecordingStartTime = 0;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), AUDIO_SAMPLE_INTENT)) {

                byte[] audioSamplePck = intent.getByteArrayExtra(AUDIO_SAMPLE_INTENT_EXTRA);

                if (audioSamplePck != null) {
                    mListener.onAudioBytesAvailable(audioSamplePck);
                    mPackagesReceivedCounter++;

                    // Uses == so the stop broadcast goes out once, when the count is reached
                    // exactly; later packets still go to the listener with no further stop
                    // broadcast.
                    if (mPackagesReceivedCounter == mMaxRequiredPackages) {
                        Intent stopIntent = new Intent(STOP_SENDING_MESSAGES);
                        context.sendBroadcast(stopIntent);
                    }
                }
            }
        }
    };

    /**
     * Constructor
     */
    public BrooksAudioSource(Context context) {
        super(context);
        Log.d(TAG, "Creating Brooks Audio Source...");
        IntentFilter filter = new IntentFilter();
        filter.addAction(AUDIO_SAMPLE_INTENT);
        if (mContext != null && mReceiver != null) {
            // The samples come from this app's own listener service (sent with setPackage), so
            // from TIRAMISU on the receiver is registered as not exported, as apps targeting 34
            // must say.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
        }
    }

    @Override
    public void start() throws AudioSourceException {
        Log.d(TAG, "START Brooks audio source...");
        Intent start = new Intent(START_RECORDING);
        mContext.sendBroadcast(start);
        mIsRecording = true;
        mRecordingStartTime = System.currentTimeMillis();
        // Resetting the counter lets each start session send its own STOP_SENDING_MESSAGES after
        // the configured number of packets.
        mPackagesReceivedCounter = 0;
    }

    @Override
    public void stop() {
        Log.d(TAG, "STOP Brooks audio source...");
        Intent stop = new Intent(STOP_RECORDING);
        mContext.sendBroadcast(stop);
        mIsRecording = false;
        // Zero tells callers of recordingStartTime that no recording is active.
        mRecordingStartTime = 0;
    }

    @Override
    public void release() {
        Log.d(TAG, "RELEASE Brooks audio source...");
        Intent stop = new Intent(RELEASE_RECORDER);
        mContext.sendBroadcast(stop);
        if (mContext != null && mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
           // Nulling the receiver makes a second release skip unregistering, though it still sends
           // RELEASE_RECORDER.
           mReceiver = null;
        }
    }

    @Override
    public long recordingStartTime() {
        return mRecordingStartTime;
    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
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
            // Integer division: 8192 bytes gives 2 packets, 10000 bytes also gives 2 because the
            // remainder is dropped, and a size under 4096 gives 0; both keys must hold integer
            // strings.
            mMaxRequiredPackages = Integer.valueOf(config.get("two_blocks_audio_key")) / BROOKS_AUDIO_PKG_SIZE;
            mSampleRate = Integer.valueOf(config.get("preferred_sample_rate_key"));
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
