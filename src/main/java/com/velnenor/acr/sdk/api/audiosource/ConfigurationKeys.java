package com.velnenor.acr.sdk.api.audiosource;

/**
 * Static store of keys used for passing configuration values to the user provided
 * audio source. The values are accessed via a Map from derived classes 
 * of AbstractAudioSource. @see AbstractAudioSource
 */
public class ConfigurationKeys {
        
    /**
     * The sample rate preferred by the application; the recommended
     * way to read this when getting it is: 
     * int defaultSampleRate = Integer.valueOf(configuration.get(AUDIO_PREFERRED_SAMPLE_RATE));
     */
    public static final String AUDIO_PREFERRED_SAMPLE_RATE = "preferred_sample_rate_key";
    
    /**
     * The number of bytes in one block of audio samples.
     * The recommended way to read this when getting it is:
     * int oneBlockAudioLength = Integer.valueOf(configuration.get(AUDIO_BYTES_ONE_BLOCK));
     */
    public static final String AUDIO_BYTES_ONE_BLOCK = "one_block_audio_key";
    
    /**
     * The total number of bytes in the audio buffer; this includes the values for
     * AUDIO_BYTES_ONE_BLOCK as well as a second block. It is up to the
     * derived class to manage the details of the buffer and how it is utilized.
     * The recommended way to read this when getting it is: 
     * int twoBlocksAudioLength = Integer.valueOf(configuration.get(AUDIO_BYTES_TWO_BLOCKS));
     */
    public static final String AUDIO_BYTES_TWO_BLOCKS = "two_blocks_audio_key";
    
}
