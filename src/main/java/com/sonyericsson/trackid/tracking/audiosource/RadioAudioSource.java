package com.sonyericsson.trackid.tracking.audiosource;

import android.media.MediaRecorder;
import android.os.Build;

import com.velnenor.trackidcommon.util.Log;

/**
 * This class have knowledge needed to use a radio AudioSource.
 */
public class RadioAudioSource {
    private static final String TAG = RadioAudioSource.class.getSimpleName();

    /**
     * Each lookup also returns -1 on failure, so a field whose value is -1 counts as not
     * available.
     */
    public static final int NO_RADIO_AUDIO_SOURCE_AVAILABLE = -1;

    // Available from SDK 23.
    private static final String JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_API_23 = "RADIO_TUNER";
    // Added by JDM.
    private static final String JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT = "FM_RX";
    // Added by JDM.
    private static final String JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_PELICAN = "FM";
    // Added by ST ERICSSON.
    private static final String STERICSSON_FMRADIO_API_AUDIOSOURCE_CONSTANT = "FM_RADIO_RX";

    /**
     * Method for getting current radio audio source id.
     * @return id for the current radio audio source, or NO_RADIO_AUDIO_SOURCE_AVAILABLE if no
     * radio audio source exists.
     */
    public static int get() {
        // Lookups run in order ST-Ericsson, platform/JDM name, then Yukon. The first one that
        // resolves wins.
        int audioSource = NO_RADIO_AUDIO_SOURCE_AVAILABLE;

        if (notAvailable(audioSource)) {
            audioSource = createStEricssonRadioAudioSource();
        }
        if (notAvailable(audioSource)) {
            audioSource = createNewApisRadioAudioSource();
        }
        if (notAvailable(audioSource)) {
            audioSource = createYukonRadioAudioSource();
        }
        return audioSource;
    }

    private static boolean notAvailable(int audioSource) {
        return audioSource == NO_RADIO_AUDIO_SOURCE_AVAILABLE;
    }

    private static int createYukonRadioAudioSource() {
        Log.d("createYukonRadioAudioSource()");
        int audioSource = NO_RADIO_AUDIO_SOURCE_AVAILABLE;
        try {
            // Reflection is used because these fields exist only on some builds. A missing field
            // throws, and -1 is kept.
            audioSource = MediaRecorder.AudioSource.class.getField(
                    RadioAudioSource.JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_PELICAN).getInt(null);
        } catch (Throwable t) {
            Log.d("could not get yukon audio source.", t);
        }
        return audioSource;
    }

    private static int createNewApisRadioAudioSource() {
        Log.d("createNewApisRadioAudioSource()");
        int audioSource = NO_RADIO_AUDIO_SOURCE_AVAILABLE;
        try {
            String jdmNewFmRadioApiAudioSourceConstant;
            // On API 23 and later only RADIO_TUNER is tried here. FM_RX is used only below 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // New API in API 23.
                jdmNewFmRadioApiAudioSourceConstant = JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_API_23;
            } else {
                jdmNewFmRadioApiAudioSourceConstant = JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT;
            }
            audioSource = MediaRecorder.AudioSource.class.getField(
                    jdmNewFmRadioApiAudioSourceConstant).getInt(null);
        } catch (Throwable t) {
            Log.d("could not get new APIs audio source.", t);
        }
        return audioSource;
    }


    /**
     * This method returns a fm radio audio source if available on the current ST Ericsson device.
     *
     * @return The audio source if present on this device, otherwise a NO_RADIO_AUDIO_SOURCE_AVAILABLE value.
     */
    public static int createStEricssonRadioAudioSource() {
        Log.d("createStEricssonRadioAudioSource()");
        int audioSource = NO_RADIO_AUDIO_SOURCE_AVAILABLE;
        try {
            audioSource = MediaRecorder.AudioSource.class.getField(
                    RadioAudioSource.STERICSSON_FMRADIO_API_AUDIOSOURCE_CONSTANT).getInt(null);
        } catch (Throwable t) {
            Log.d("could not get ST ERICSSON audio source.", t);
        }
        return audioSource;
    }


}
