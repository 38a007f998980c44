package com.velnenor.trackid.brooks.service.recorder;

/**
 *  Callbacks for the recording events of an audio source.
 *
 */
public interface AudioSourceListener {

    /**
     * Called when the recording has started.
     */
    void onStartRecording();
    /**
     * Receives the exception for a failure in the source, such as one raised while stopping.
     */
    void onError(AudioSourceException error);
    /**
     * Called once the recording has finished.
     */
    void onStopRecording();

}
