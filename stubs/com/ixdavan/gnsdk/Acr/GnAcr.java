// Stand-in for the recognition SDK's ACR (SDK not available here): keeps the last seconds of audio written; a manual lookup fingerprints them with the SDK stand-in's GnMusicId and matches them against stubs/catalogue.json (or, cache only, against the local fingerprint cache, which holds none), reporting status and result to the delegate on a thread of its own.
package com.ixdavan.gnsdk.Acr;

import com.ixdavan.gnsdk.GnAlbum;
import com.ixdavan.gnsdk.GnAlbumIterator;
import com.ixdavan.gnsdk.GnFingerprintType;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnTrack;
import com.ixdavan.gnsdk.GnUserStore;
import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnSdkVersion;
import com.ixdavan.gnsdk.Manager.GnUser;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;
import com.ixdavan.gnsdk.Metadata.GnResult;
import com.ixdavan.gnsdk.MetadataVideo.GnVideoTitle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class GnAcr {

    /** Seconds of audio a lookup fingerprints, the newest written. */
    private static final int LOOKUP_SECONDS = 7;

    private final GnUser mUser;
    private final IGnAcrDelegate mDelegate;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private GnAcrAudioConfig mConfig;
    private byte[] mAudio = new byte[0];
    private int mAudioLength;
    private boolean mLookupCacheOnly;
    private String mOptimizationMode = "default";

    public GnAcr(GnUser user, IGnAcrDelegate delegate) throws GnException {
        if (user == null || delegate == null) {
            throw new GnException("No user or delegate.");
        }
        mUser = user;
        mDelegate = delegate;
    }

    public static String getVersion() {
        return GnSdkVersion.version;
    }

    public synchronized void audioInit(GnAcrAudioConfig config) throws GnException {
        if (config == null || config.mSampleFormat != GnAcrAudioConfig.SAMPLE_FORMAT_PCM16
                || config.mChannels != 1 || config.mSampleRate < 8000) {
            throw new GnException("Unsupported audio configuration.");
        }
        mConfig = config;
        mAudio = new byte[config.mSampleRate * 2 * LOOKUP_SECONDS];
        mAudioLength = 0;
    }

    public synchronized void setLookupCacheOnly(boolean cacheOnly) {
        mLookupCacheOnly = cacheOnly;
    }

    /** "speed", "accuracy" or "default"; the stand-in's fingerprint is the same for all. */
    public synchronized void setOptimizationMode(String mode) throws GnException {
        if (!"speed".equals(mode) && !"accuracy".equals(mode) && !"default".equals(mode)) {
            throw new GnException("Unknown optimization mode: " + mode);
        }
        mOptimizationMode = mode;
    }

    /** Keeps the newest LOOKUP_SECONDS of the audio written. */
    public synchronized void writeBytes(byte[] audio, long length) throws GnException {
        if (mConfig == null) {
            throw new GnException("Audio not initialized.");
        }
        if (audio == null || length < 0 || length > audio.length) {
            throw new GnException("Bad audio.");
        }
        int count = (int) length;
        if (count >= mAudio.length) {
            System.arraycopy(audio, count - mAudio.length, mAudio, 0, mAudio.length);
            mAudioLength = mAudio.length;
        } else {
            int keep = Math.min(mAudioLength, mAudio.length - count);
            System.arraycopy(mAudio, mAudioLength - keep, mAudio, 0, keep);
            System.arraycopy(audio, 0, mAudio, keep, count);
            mAudioLength = keep + count;
        }
    }

    /** Looks up the audio kept; status and result go to the delegate. */
    public void doManualLookup() throws GnException {
        final byte[] audio;
        final int sampleRate;
        final boolean cacheOnly;
        synchronized (this) {
            if (mConfig == null) {
                throw new GnException("Audio not initialized.");
            }
            audio = new byte[mAudioLength];
            System.arraycopy(mAudio, 0, audio, 0, mAudioLength);
            sampleRate = mConfig.mSampleRate;
            cacheOnly = mLookupCacheOnly;
        }
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    lookup(audio, sampleRate, cacheOnly);
                }
            });
        } catch (RejectedExecutionException e) {
            throw new GnException("ACR released.");
        }
    }

    public void release() {
        mExecutor.shutdownNow();
    }

    private void lookup(byte[] audio, int sampleRate, boolean cacheOnly) {
        status(GnAcrStatus.GnAcrStatusType.ManualLookupStarted, "Manual lookup started", 0, 0);
        try {
            GnMusicId musicId = new GnMusicId(new com.ixdavan.gnsdk.GnUser(new GnUserStore(null),
                    mUser.getClientId(), mUser.getClientTag(), mUser.getAppVersion()));
            musicId.options().resultSingle(true);
            musicId.fingerprintBegin(GnFingerprintType.kFingerprintTypeStream6, sampleRate, 16, 1);
            musicId.fingerprintWrite(audio, audio.length);
            musicId.fingerprintEnd();
            String fingerprint = musicId.fingerprintDataGet();
            if (fingerprint == null) {
                status(GnAcrStatus.GnAcrStatusType.Silence, "Silence", 1.0, 0);
            } else {
                GnResult result = new GnResult();
                // The local cache holds no fingerprints, so a cache-only lookup matches nothing.
                if (!cacheOnly) {
                    GnResponseAlbums albums = musicId.findAlbums(fingerprint,
                            GnFingerprintType.kFingerprintTypeStream6);
                    GnAlbumIterator iterator = albums.albums().getIterator();
                    for (long i = 0; i < albums.resultCount(); i++) {
                        result.childAdd(GnResult.KEY_ACR_MATCH, match(iterator.next()));
                    }
                }
                mDelegate.acrResultReady(result);
            }
        } catch (com.ixdavan.gnsdk.GnException e) {
            status(GnAcrStatus.GnAcrStatusType.Error, e.errorDescription(), 0, (int) e.errorCode());
        }
        status(GnAcrStatus.GnAcrStatusType.ManualLookupComplete, "Manual lookup complete", 0, 0);
    }

    /** A match of the matched track: its title, and the artist as subtitle. */
    private static GnMetadataObject match(GnAlbum album) {
        GnTrack track = album.trackMatched();
        return new GnMetadataObject()
                .childAdd("gnsdk_ctx_title!off", new GnMetadataObject()
                        .valueAdd(GnVideoTitle.KEY_DISPLAY, track.title().display()))
                .childAdd("gnsdk_ctx_title!subtitle", new GnMetadataObject()
                        .valueAdd(GnVideoTitle.KEY_DISPLAY, track.artist().name().display()));
    }

    private void status(GnAcrStatus.GnAcrStatusType type, String message, double value, int error) {
        mDelegate.acrStatusReady(new GnAcrStatus(type, message, value, error));
    }
}
