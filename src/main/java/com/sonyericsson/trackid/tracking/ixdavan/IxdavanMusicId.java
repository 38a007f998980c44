/*
 * Wraps a GnMusicId to turn raw PCM audio into a fingerprint string and to look a fingerprint up
 * as an IxdavanResponse. fingerprintAndBoostIfSilent fingerprints once, then, depending on
 * TrackingPrefs, boosts the buffer and fingerprints the same array again. fingerprint runs the
 * SDK's begin, write, end and read calls in sequence. Lookup and fingerprint errors both pass
 * through handleGnException, which reports them and can restart the app.
 */
package com.sonyericsson.trackid.tracking.ixdavan;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnFingerprintType;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.sonyericsson.trackid.debug.AudioToWav;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.tracking.AudioBuffer;
import com.sonyericsson.trackid.tracking.TrackingPrefs;
import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.sonyericsson.trackid.tracking.audiosource.AudioConfig;
import com.sonyericsson.trackid.util.RestartTrackIdAppActivity;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.Log;

public class IxdavanMusicId {

    private final GnMusicId mGnMusicId;

    /**
     * The constructor is package-private, so only classes in this package can wrap a GnMusicId.
     */
    IxdavanMusicId(@NonNull GnMusicId gnMusicId) {
        mGnMusicId = gnMusicId;
    }

    /**
     * Returns null when no fingerprint could be made, even after any boost. The analytics flag is
     * cleared first, so it is only set when this call itself recovered a fingerprint.
     */
    @Nullable
    public String fingerprintAndBoostIfSilent(@NonNull byte[] audioReadyForQuery,
            int sampleRate) {
        String fingerprint;
        TrackingAnalytics analytics = TrackingAnalytics.getInstance();
        analytics.resetOriginalFingerprintWasNull();

        if (Config.debug && Debug.saveToWav()) {
            // write variables and buffer to wav file
            AudioToWav.createWavFile(sampleRate, audioReadyForQuery);
        }

        // The first pass reports SDK errors through handleGnException.
        fingerprint = fingerprint(audioReadyForQuery, sampleRate, true);
        boolean originalFingerprintWasNull = fingerprint == null;

        //Boost even if fingerprint exist?
        boolean boost = TrackingPrefs.isConfiguredToAlwaysBoost();
        // The always-boost setting wins: the buffer is boosted and fingerprinted again even when
        // the first pass already succeeded. The second fingerprint is read from the same array
        // after boostVolume.
        if (boost) {
            //boost and get fingerprint again
            long startTime = Log.performanceEnter();
            AudioBuffer.boostVolume(audioReadyForQuery);
            Log.performanceExit(startTime);
            fingerprint = fingerprint(audioReadyForQuery, sampleRate, true);
        } else if (fingerprint == null) {
            boost = TrackingPrefs.isConfiguredToBoostSilent();
            if (boost) {
                //boost and get fingerprint again since fingerprint does not exist
                Log.d("Audio was silent, boosting and trying again");
                AudioBuffer.boostVolume(audioReadyForQuery, 16);
                // Errors on this retry are not handled, so a failure on boosted silent audio goes
                // neither to analytics nor to the restart path.
                fingerprint = fingerprint(audioReadyForQuery, sampleRate, false);
            }
        }
        // This is true only when the first pass gave null and a later pass succeeded, for example
        // silent audio rescued by the silent-boost path. It also counts the always-boost path.
        if (originalFingerprintWasNull && fingerprint != null) {
            analytics.setOriginalFingerprintWasNull();
        }

        return fingerprint;
    }

    @Nullable
    private String fingerprint(@NonNull byte[] audioFormatPCM, int sampleRate,
            boolean handleException) {
        String fingerPrint = null;
        try {
            // The whole buffer is written in a single call between begin and end. Any GnException
            // skips the remaining calls and leaves fingerPrint null.
            mGnMusicId.fingerprintBegin(GnFingerprintType.kFingerprintTypeStream6,
                    sampleRate, AudioConfig.bitsPerSample(), AudioConfig.channels());
            mGnMusicId.fingerprintWrite(audioFormatPCM, audioFormatPCM.length);
            mGnMusicId.fingerprintEnd();
            fingerPrint = mGnMusicId.fingerprintDataGet();
        } catch (GnException e) {
            Log.wtf("Error fingerprinting: ", e);
            // handleException is false only for the retry on boosted silent audio.
            if (handleException) {
                handleGnException(e);
            }
        }
        Log.d("fingerprint: " + fingerPrint);
        return fingerPrint;
    }

    /**
     * Never returns null. On GnException the response carries the exception. Otherwise it carries
     * whatever setIxdavanResponse extracted, which may be nothing.
     */
    @NonNull
    IxdavanResponse query(@NonNull String fingerprint) {
        IxdavanResponse response = new IxdavanResponse();
        GnResponseAlbums gnResponse;
        Log.d();
        try {
            // The lookup uses kFingerprintTypeStream6, the same type fingerprint() uses to create
            // the string.
            gnResponse = mGnMusicId.findAlbums(fingerprint,
                    GnFingerprintType.kFingerprintTypeStream6);

            response.setIxdavanResponse(gnResponse);
        } catch (GnException e) {
            Log.wtf("Error when finding result: ", e);
            // The exception is handled first and then stored on the response, where
            // isCommunicationError reads its code.
            handleGnException(e);
            response.setGnException(e);
        }

        Log.d();
        return response;
    }

    /**
     * Communication errors are skipped here because IxdavanQuery retries them. Other errors go
     * to analytics. A description containing "dlopen failed" marks SDK init as failed and restarts
     * the app.
     */
    private static void handleGnException(@NonNull GnException e) {
        if (!IxdavanResponse.isCommunicationError(e)) {
            TrackingAnalytics.getInstance().ixdavanException(e);

            String errorDescription = e.errorDescription();
            if (!TextUtils.isEmpty(errorDescription)) {
                if (errorDescription.contains("dlopen failed")) {
                    IxdavanSdkInitializer.getInstance().ixdavanInitFailed();
                    RestartTrackIdAppActivity.restartTrackIdApp();
                }
            }
        }
    }
}
