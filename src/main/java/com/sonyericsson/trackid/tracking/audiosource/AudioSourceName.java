package com.sonyericsson.trackid.tracking.audiosource;

import android.media.MediaRecorder;

/**
 * Can be used to get a human readable name of a audio source.
 */
public class AudioSourceName {
    public static String get(int audioSourceId) {
        String audioSourceName;
        switch (audioSourceId) {
            case MediaRecorder.AudioSource.MIC:
                audioSourceName = "MIC";
                break;
            // Every id other than MIC, including an unknown one, is reported as "RADIO".
            default:
                audioSourceName = "RADIO";
                break;
        }
        return audioSourceName;
    }
}
