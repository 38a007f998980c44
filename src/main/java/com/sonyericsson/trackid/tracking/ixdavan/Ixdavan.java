package com.sonyericsson.trackid.tracking.ixdavan;

import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnFingerprintType;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnUser;

/**
 * {@link GnMusicId}er
 */
public class Ixdavan {

    private final GnUser gnUser;
    private final GnMusicId musicId;
    private final long sampleRate;
    private final long bitsPerSample;
    private final long channels;
    /**
     * -1 means no query has been made yet. latestQueryTime() returns it until query() runs.
     */
    private long latestQueryTime = -1;

    private Ixdavan(GnUser gnUser, GnMusicId musicId, long sampleRate, long bitsPerSample, long channels) {
        this.gnUser = gnUser;
        this.musicId = musicId;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    /**
     * Create a new {@link GnMusicId}er
     *
     * @param sampleRate the sample rate the {@link GnMusicId}er should assume the audio has.
     * @param bitsPerSample bits per sample the {@link GnMusicId}er should expect to receive.
     * @param channels audio channels the {@link GnMusicId}er should expect to receive.
     * @return a new {@link GnMusicId}er
     * @throws GnException on errors
     */
    public static Ixdavan create(long sampleRate, long bitsPerSample, long channels) throws GnException {
        GnUser gnUser = IxdavanSdkInitializer.getGnUser();
        GnMusicId musicId = new GnMusicId(gnUser);
        // Asks for a single best match rather than a list of candidate albums.
        musicId.options().resultSingle(true);
        return new Ixdavan(gnUser, musicId, sampleRate, bitsPerSample, channels);
    }

    /**
     * Get the unique fingerprint from an audio byte array.
     *
     * @param audioBytes a byte[] with captured audio
     * @return the fingerprint
     * @throws GnException on errors
     */
    public String fingerprint(byte[] audioBytes) throws GnException {
        // Each call starts a new fingerprint session using the format given to create(), so the
        // bytes must match that sample rate, sample size and channel count. The Stream6 type here
        // must match the one passed to findAlbums in query().
        musicId.fingerprintBegin(GnFingerprintType.kFingerprintTypeStream6, sampleRate, bitsPerSample, channels);
        // The whole array is written in one call, with its length as the byte count.
        musicId.fingerprintWrite(audioBytes, audioBytes.length);
        musicId.fingerprintEnd();
        return musicId.fingerprintDataGet();
    }

    /**
     * Query Ixdavan for information about the fingerprint.
     *
     * @param fingerprint unique fingerprint created from {@link #fingerprint(byte[])}.
     * @return a {@link GnResponseAlbums} object
     * @throws GnException on errors
     */
    public GnResponseAlbums query(String fingerprint) throws GnException {
        // The time is stamped before the lookup, so it records when the query started even if
        // findAlbums throws.
        latestQueryTime = System.currentTimeMillis();
        return musicId.findAlbums(fingerprint, GnFingerprintType.kFingerprintTypeStream6);
    }

    /**
     * Get the time in milliseconds when the latest query was done with
     * {@link #query(String)}.
     *
     * @return time in milliseconds
     */
    public long latestQueryTime() {
        return latestQueryTime;
    }
}
