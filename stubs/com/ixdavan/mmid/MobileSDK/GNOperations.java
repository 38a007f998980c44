// Stand-in for the older mobile recognition SDK's operations (SDK not available here): fingerprints and matches with the recognition SDK stand-in (GnMusicId, stubs/catalogue.json) on a thread of its own and hands the result to the callback.
package com.ixdavan.mmid.MobileSDK;

import com.ixdavan.gnsdk.GnAlbum;
import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnFingerprintType;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnTrack;
import com.ixdavan.gnsdk.GnUser;
import com.ixdavan.gnsdk.GnUserStore;

public class GNOperations {

    private GNOperations() {
    }

    /** Looks up a fingerprint made before; the result goes to the callback. */
    public static void searchByFingerprint(final GNSearchResultReady callback, final GNConfig config,
            final String fingerprint) {
        run(callback, config, new Search() {
            @Override
            public String fingerprint(GnMusicId musicId) {
                return fingerprint;
            }
        });
    }

    /** Fingerprints the PCM and looks it up; the result goes to the callback. */
    public static void recognizeMIDStreamFromPcm(final GNSearchResultReady callback,
            final GNConfig config, final GNSampleBuffer sample) {
        run(callback, config, new Search() {
            @Override
            public String fingerprint(GnMusicId musicId) throws GnException {
                musicId.fingerprintBegin(GnFingerprintType.kFingerprintTypeStream6,
                        sample.mSampleRate, 16, sample.mChannels);
                musicId.fingerprintWrite(sample.mAudio, sample.mAudio.length);
                musicId.fingerprintEnd();
                return musicId.fingerprintDataGet();
            }
        });
    }

    private interface Search {
        String fingerprint(GnMusicId musicId) throws GnException;
    }

    private static void run(final GNSearchResultReady callback, final GNConfig config,
            final Search search) {
        if (callback == null) {
            return;
        }
        new Thread("GNOperations") {
            @Override
            public void run() {
                GNSearchResponse best = null;
                if (config != null) {
                    try {
                        GnMusicId musicId = new GnMusicId(new GnUser(new GnUserStore(config.mContext),
                                config.mClientId, null, null));
                        musicId.options().resultSingle(true);
                        String fingerprint = search.fingerprint(musicId);
                        if (fingerprint != null) {
                            GnResponseAlbums albums = musicId.findAlbums(fingerprint,
                                    GnFingerprintType.kFingerprintTypeStream6);
                            if (albums.resultCount() > 0) {
                                GnAlbum album = albums.albums().getIterator().next();
                                GnTrack track = album.trackMatched();
                                best = new GNSearchResponse(track.gnId(), track.title().display(),
                                        track.artist().name().display(), album.title().display(),
                                        album.artist().name().display());
                            }
                        }
                    } catch (GnException e) {
                        // Silence, no network or a bad fingerprint: no response.
                    }
                }
                callback.GNResultReady(new GNSearchResult(best));
            }
        }.start();
    }
}
