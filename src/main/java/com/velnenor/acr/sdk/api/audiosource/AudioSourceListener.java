package com.velnenor.acr.sdk.api.audiosource;

/**
 * AudioSourceListener interface; 
 * contains stub methods that all listeners must implement.
 * All of these methods MUST be non-blocking; in other words they
 * MUST return immediately. None of these methods MAY only run on 
 * a thread separate from the main thread 
 */
public interface AudioSourceListener {
    void onAudioBytesAvailable(byte[] samples);
    /**
     * When recording fails, a source must call this before its stop() returns, and before
     * rethrowing from start().
     */
    void onError(AudioSourceException error);
    void onStartRecording();
    void onStopRecording();
}
