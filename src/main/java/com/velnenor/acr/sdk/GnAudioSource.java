package com.velnenor.acr.sdk;

/**
 * The Class GnAudioSource has constants for which audio sources that can be used for specific quality.
 */
public class GnAudioSource {

    /**
     * Constants only; the private constructor blocks instantiation.
     */
    private GnAudioSource() {
    }

    /**
     * MIC is currently the only defined audio source for recognitions.
     */
    public static final int MIC = 1;

}
