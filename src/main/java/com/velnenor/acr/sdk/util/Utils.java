/*
 * Static helpers that probe the device: whether a network is up, whether the microphone can record
 * at a given sample rate, whether a MediaRecorder audio source can start, and which region the
 * network operator's mobile country code falls in. Each probe creates and releases its own system
 * objects and keeps no state between calls; the only shared data are the constant code tables.
 */
package com.velnenor.acr.sdk.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Log;

/**
 * Collection of common utilities.
 */
public class Utils {

    public static final String TAG = "AcrUtils";

    /**
     * Codes are compared with the first three characters of the network operator string, checked
     * in the order China, Korea, Japan.
     */
    private static final String MCC_CHINA[] = {"460", "461"};

    private static final String MCC_KOREA[] = {"450", "467"};

    private static final String MCC_JAPAN[] = {"440"};

    public enum Country {
        GLOBAL,
        CHINA,
        KOREA,
        JAPAN,
    }

    /**
     * Gets whether the phone has a data connection or not. Requires
     * ACCESS_NETWORK_STATE permission.
     *
     * @param context The context needed to check network state
     * @return true if there is a data connection, false otherwise
     */
    public static final boolean hasNetwork(Context context) {
        // A null context returns false instead of throwing.
        boolean hasNetwork = false;
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A network that is still connecting also counts; when there is no active network,
            // getActiveNetworkInfo returns null and the result is false.
            hasNetwork =  (ni != null && ((ni.isConnectedOrConnecting())));
        }
        return hasNetwork;
    }

    /**
     * Gets if the sample rate provided is supported in current phone.
     * @param sampleRate sample rate needs to test
     * @return boolean value for if the sample rate is supported
     */
    public static boolean supportsSampleRate(int sampleRate) {
        Log.d(TAG, "supportsSampleRate");
        boolean supportsMic = false;
        AudioRecord audioRecord = null;
        try {
            // For an unsupported rate this can return a negative error code, and the constructor
            // below then throws or leaves the record uninitialized, so the result is false either
            // way.
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is five times the minimum, e.g. a 1280-byte minimum gives 6400 bytes.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 5
                    * minBufferSize);

            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                Log.d(TAG, "AudioRecord.STATE_INITIALIZED");
                supportsMic = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "supportsSampleRate(" + sampleRate + ") error: ", e);
        } finally {
            // Releasing in finally frees the microphone on success and on failure, so a later
            // recording is not blocked.
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        return supportsMic;
    }

    /**
     * Check whether the given audio source is available and can be used.
     * @param source the audio source to test
     * @return true means the audio source is available, false if not.
     */
    public static boolean isAudioSourceAvailable(int source) {
        MediaRecorder recorder = null;
        boolean available = true;

        try {
            // The source is only counted as available if the full configure, prepare and start
            // sequence succeeds. Output goes to /dev/null so nothing is kept.
            recorder = new MediaRecorder();
            recorder.setAudioSource(source);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile("/dev/null");
            recorder.prepare();
            recorder.start();
        } catch (RuntimeException exception) {
            Log.e(TAG, "Media recorder not available.", exception);
            available = false;
        } catch (Exception e) {
            available = false;
        }
        // The recorder is stopped and released even when start failed; stop on a recorder that
        // never started throws, which is ignored, and release still runs in finally.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // No processing needed.
            } finally {
                recorder.release();
            }
        }
        return available;
    }

    public static Country getClientRegion(Context context) {

        try {
            TelephonyManager tel = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            // An empty code matches no table entry, so a missing operator string gives GLOBAL.
            String mcc = "";

            if (!TextUtils.isEmpty(networkOperator)) {
                // For example "46001" gives "460" and CHINA, and "45005" gives "450" and KOREA; a
                // non-empty operator string shorter than three characters throws and ends in
                // GLOBAL.
                mcc = networkOperator.substring(0, 3);
            }
            for (int i = 0; i < MCC_CHINA.length; i++) {
                if (MCC_CHINA[i].equals(mcc)) {
                    return Country.CHINA;
                }
            }

            for (int i = 0; i < MCC_KOREA.length; i++) {
                if (MCC_KOREA[i].equals(mcc)) {
                    return Country.KOREA;
                }
            }

            for (int i = 0; i < MCC_JAPAN.length; i++) {
                if (MCC_JAPAN[i].equals(mcc)) {
                    return Country.JAPAN;
                }
            }
        } catch (Exception e) {
        }
        // Any exception, such as a null context or a missing telephony service, also falls through
        // to GLOBAL.
        return Country.GLOBAL;
    }

    /**
     * Checked exception with the four usual Throwable constructors; nothing in this class throws
     * it.
     */
    public static class MicrophoneException extends Exception {
        private static final long serialVersionUID = 8899519514652389968L;

        public MicrophoneException() {
        }

        public MicrophoneException(String detailMessage) {
            super(detailMessage);
        }

        public MicrophoneException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public MicrophoneException(Throwable throwable) {
            super(throwable);
        }
    }
}
