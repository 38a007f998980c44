/*
 * Opens a recording AudioRecord at a given sample rate, using the FM radio input on Sony devices
 * while the radio plays and its source can be started, otherwise the microphone. create runs init,
 * which picks the source id, probes it with a throwaway MediaRecorder, then builds and starts the
 * AudioRecord; create returns null if no recorder results. A static attempt counter is shared by
 * all instances: it grows on each construction try, resets on success, and once it reaches four a
 * failure triggers the app restart. Callers read PCM with readAudio and call release to stop and
 * free the recorder.
 */
package com.sonyericsson.trackid.tracking.audiosource;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;

import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.sonyericsson.trackid.util.BuildUtils;
import com.sonyericsson.trackid.util.RestartTrackIdAppActivity;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.Log;

/**
 * A wrapper around AudioRecord that selects the audio source to record from
 * (microphone or radio) and initializes the recording.
 */
@SuppressWarnings("all")
public class AudioSource {
    private static final int DEFAULT_AUDIO_SOURCE_ID = MediaRecorder.AudioSource.MIC;
    /**
     * Static so that failed tries across separate create calls add up. Example: three failed
     * creates, then a fourth that starts, leaves the counter at 4 at the check below, so a
     * retry-success event is sent before the reset to 0.
     */
    private static int sNumberOfAudioRecordCreateAttempts;

    private int mAudioSourceId;
    private AudioRecord mAudioRecord;

    private AudioSource() {
    }

    /** Create a wrapped AudioSource.
     * @param sampleRate The audio sample rate used.
     *
     * @return A wrapped AudioSource, or null if it could not be initialized.
     */
    public static AudioSource create(int sampleRate) {
        long startTime = Log.performanceEnter();
        AudioSource audioSource = new AudioSource();
        audioSource.init(sampleRate);
        AudioSource returnAudioSource;
        // Null is returned if the source probe failed, the buffer size was rejected, or
        // construction or start threw, since each of these leaves mAudioRecord null.
        returnAudioSource = (audioSource.isInitialized() ? audioSource : null);
        Log.performanceExit(startTime);
        return returnAudioSource;
    }

    /**
     * Sends the used audio source with Google analytics.
     */
    public void sendAnalyticsAudioSource() {
        analytics().usedAudioSource(mAudioSourceId);
    }

    public void readAudio(@NonNull byte[] buffer, int offsetInBytes,
                          int sizeInBytes) {
        // The field is null after release or a failed init, and then the buffer is left untouched;
        // the byte count from read is not returned to the caller.
        if (mAudioRecord != null) {
            try {
                mAudioRecord.read(buffer, offsetInBytes, sizeInBytes);
            } catch (Throwable t) {
                GoogleAnalyticsTracker.getInstance().trackException(t);
            }
        }
    }

    public void release() {
        if (mAudioRecord != null) {
            try {
                // The recorder is stopped before release; the field is only nulled if both calls
                // succeed, which makes a second release a no-op.
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            } catch (Throwable t) {
                //Ignore
            }
        }
    }

    private void init(int sampleRate) {
        selectAudioSourceId();
        // The chosen id is probed here even if it is the mic, so every id gets checked before an
        // AudioRecord is built.
        if (isAudioSourceAvailable(mAudioSourceId)) {
            createAudioRecorderSafe(sampleRate);
        }
    }

    private boolean isInitialized() {
        return mAudioRecord != null;
    }

    private void selectAudioSourceId() {
        int audioSourceId = DEFAULT_AUDIO_SOURCE_ID;
        // Radio is only considered on Sony devices while it plays, and its id must exist and pass
        // the start probe; every other path keeps the mic default.
        if (BuildUtils.isSonyDevice() && Radio.isPlaying()) {
            int radioAudioSourceId = RadioAudioSource.get();
            if (radioAudioSourceId != RadioAudioSource.NO_RADIO_AUDIO_SOURCE_AVAILABLE
                    && isAudioSourceAvailable(radioAudioSourceId)) {
                Log.d("Using radio audio source.");
                audioSourceId = radioAudioSourceId;
            } else {
                Log.d("Using mic audio source"); // No radio audio source available -> use mic
            }
        } else {
            Log.d("Using mic audio source");
        }
        mAudioSourceId = audioSourceId;
    }

    /**
     * This method will try to create an AudioRecord instance.
     * The input audio source will be tried.
     */
    private void createAudioRecorderSafe(int sampleRate) {
        Log.d();
        try {
            int audioFormat = AudioConfig.getAudioFormat();
            final int recorderBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                                                                        AudioFormat.CHANNEL_IN_DEFAULT,
                                                                        audioFormat);

            // For unsupported parameters getMinBufferSize returns ERROR_BAD_VALUE; no attempt is
            // then counted and mAudioRecord stays null.
            if (recorderBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                sNumberOfAudioRecordCreateAttempts++;
                mAudioRecord = new AudioRecord(mAudioSourceId,
                                               sampleRate,
                                               AudioFormat.CHANNEL_IN_DEFAULT,
                                               audioFormat,
                                               recorderBufferSize);
                // The constructor can return an object that is not initialized; throwing sends it
                // to the catch block, which releases it.
                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException();
                }
                mAudioRecord.startRecording();
                // A count above 1 means earlier tries failed before this one started.
                if (sNumberOfAudioRecordCreateAttempts > 1) {
                    sendAnalyticsRetrySuccess();
                }
                sNumberOfAudioRecordCreateAttempts = 0;
            } else {
                Log.e("recorderBufferSize = AudioRecord.ERROR_BAD_VALUE");
            }
        } catch (Throwable e) {
            // Clearing the field makes isInitialized report false, so create returns null.
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            sendAnalyticsAudioRecordFailure();
            // At four or more counted tries, the failure is reported and the app restarts.
            if (sNumberOfAudioRecordCreateAttempts >= 4) {
                audioRecordCreateTotalFailure();
            }
        }
    }

    /**
     * Checks if an Audio source is available to record from.
     *
     * @param audioSourceId The audio source id to check.
     * @return True if recording from the audio source could be started, otherwise false.
     */
    private boolean isAudioSourceAvailable(int audioSourceId) {
        Log.d("isAudioSourceAvailable: " + audioSourceId);
        boolean isAudioSourceAvailable = true;
        MediaRecorder recorder = null;
        try {
            // A real recording to /dev/null is started as a probe; an exception at any setup step
            // marks the source unavailable.
            recorder = new MediaRecorder();
            recorder.setAudioSource(audioSourceId);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile("/dev/null");
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            isAudioSourceAvailable = false;
            Log.e("Media recorder not available.", e);
        }
        // The probe is stopped and released in every case; stop throws if start never ran, and
        // that is ignored so release still happens.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {
            } finally {
                recorder.release();
            }
        }
        return isAudioSourceAvailable;
    }

    private void sendAnalyticsAudioRecordFailure() {
        analytics().audioRecordCreateFailure(mAudioSourceId, sNumberOfAudioRecordCreateAttempts);
    }

    private void sendAnalyticsRetrySuccess() {
        analytics().audioRecordReCreateSuccess(mAudioSourceId, sNumberOfAudioRecordCreateAttempts);
    }

    private void audioRecordCreateTotalFailure() {
        analytics().audioRecordCreateTotalFailure(mAudioSourceId);
        RestartTrackIdAppActivity.restartTrackIdApp();
    }

    private TrackingAnalytics analytics() {
        return TrackingAnalytics.getInstance();
    }
}
