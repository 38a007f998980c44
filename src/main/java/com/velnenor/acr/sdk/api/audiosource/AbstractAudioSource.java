package com.velnenor.acr.sdk.api.audiosource;

import android.content.Context;

import com.velnenor.trackidcommon.util.Log;

import java.util.List;
import java.util.Map;

/**
 * An abstract audio source that provides audio samples to a callback interface 
 * (see @AudioSourceListener for details) at a given sample rate. 
 * Derived classes must implement the configure(), 
 * start() and stop() methods. The release() method might also be called; it 
 * should assume the same contract as Object.finalize(); the system guarantees 
 * that no other methods will be invoked after it has been called.
 * The state of an audio source is not set in stone after object construction;
 * the configure() method can be called multiple times and all configuration
 * would be done there (basically the constructor could be considered as empty).
 * 
 * start() and stop() must be blocking operations!
 * If a listener is set in start() and it is found out after stop() has been called ( 
   * or even while start() is running ) that the recording could not start in some way ( 
   * i.e. output stream not created for whatever reason ), the listener's onError()
   * method must be called _before_ stop() returns! 
   * If an error occurs, it is not allowed for stop() to be non-blocking to
   * notify the caller about the error!
   * If the error is caught and thrown during start() , the listener must still
   * first be notified about the error, and then the error must be
   * thrown from start().
 */
public abstract class AbstractAudioSource {

    private static final String TAG = AbstractAudioSource.class.getSimpleName();

    /**
     * The context is stored exactly as passed to the constructor, which does not check it for
     * null.
     */
    protected Context mContext;

    /**
     * Listener instance to which the audio source will notify
     * the user about recording events.
     */
    protected AudioSourceListener mListener;

    /**
     * This method is final so subclasses cannot bypass the null check. A null listener throws
     * IllegalArgumentException and leaves any previous listener in place. mListener stays null
     * until this is called, so subclasses must not assume a listener exists in configure() or
     * start().
     */
    public final void setListener(AudioSourceListener listener) {
        Log.d(TAG, "Setting listener to " + listener);
        if (listener == null) {
            throw new IllegalArgumentException("'listener' MUST NOT be null");
        }
        // Each call replaces the previous listener, and only the most recent one receives
        // recording events.
        this.mListener = listener;
    }
    
    /**
     * Constructor
     */
    protected AbstractAudioSource(Context context) {
        // The constructor does nothing else; all setup belongs in configure(), which can be called
        // more than once.
        this.mContext = context;
    }

    /**
     * Get a list of all supported sample rates
     * @return The list of supported sample rates; if the list is either empty or null
     * the tracker assumes that all sample rates are supported. If a sample rate is set which
     * isn't supported by the tracking backend, an exception will be thrown on start().
     */
    public abstract List<Integer> getSupportedSampleRates();
    
    /**
     * 
     * @return True if currently recording audio, false otherwise
     */
    public abstract boolean isRecording();
    
    /**
     * Get whether this audio source is available for recording.
     * 
     * Example: If a line recorder expected a bluetooth connection,
     * a request would be sent in the isAvailable() method to the
     * connecting module through his ServiceConnection, waiting for 
     * a response (e.g. through a callback method) and returning
     * true if a headset was found, false otherwise.
     */
    public abstract boolean isAvailable();
    
    /**
     * Apply the configuration of this audio source.
     * @param configuration A map that may or may not contain any
     * values of interest to the audio source. Should be a bit more
     * self-documentable than a TypedArray.
     */
    public abstract void configure(Map<String, String> configuration) throws AudioSourceException;
    
    /**
     * Start recording audio; this is a blocking operation.
     * If the audio source ends up throwing an exception, it 
     * MUST ensure that all recording related resources 
     * (both android resources like audio player and things 
     * like file streams) have been cleaned up and closed
     * before returning (since no more methods other than
     * release() will be called after an exception has been 
     * thrown).
     */
    public abstract void start() throws AudioSourceException;
    
    /**
     * Stop recording audio; this is a blocking operation.
     */
    public abstract void stop();

    /**
     * Release all resources currently used by this audio source.
     * NOTE: This method will not necessarily be called! It can be 
     * called if the audio source is used at all, or not. No methods
     * except release() will be called after that method is called.
     */
    public abstract void release();
    
    /**
     * Get the bits per sample used in this audio source; if unknown/unused,
     * return -1 to indicate "unused" which will cause recognition to use the
     * default value.
     */
    public abstract int getBitsPerSample();
    
    /**
     * Get the number of channels used in this audio source; if unknown/unused,
     * return -1 to indicate "unused" which will cause recognition to use the
     * default value.
     */
    public abstract int getChannels();
    
    /**
     * An indicator of which "class" this audio source comes from.
     * <b>Do not throw an exception here; if Quality is unknown, then
     * return Quality.MIC.</b> Recognition will use this to set which sample
     * rate gives the best results depending on this parameter.
     */
    public abstract Quality getQuality();
    
    /**
     * An indicator of the time when recording started. The implementation
     * contract here is quite flexible; DO NOT send in times from System.currentTimeMillis()!
     * This method requires a relative time which represents the time passed
     * from the start of the recording to the current time. If unknown or unused,
     * return -1 to indicate "unused" which will cause recognition to use the
     * default value.
     */
    public abstract long recordingStartTime();
    
    /**
     * The actual audio sample rate used; if unused/unknown, 
     * return -1 to indicate "unused" which will cause recognition to use the
     * default value.
     */
    public abstract int getSampleRate();
    
    /**
     * MIC is the required fallback when the source cannot tell its quality, since getQuality()
     * must never throw. Recognition picks a sample rate based on this value.
     */
    public enum Quality {
        MIC,
        LINE
    }
}
