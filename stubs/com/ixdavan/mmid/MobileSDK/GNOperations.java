// Stand-in for the older mobile recognition SDK's operations (SDK not available here): fingerprints with the recognition SDK stand-in (GnMusicId) on a thread of its own; its service refuses every client id (a licence check), so the callback gets no response.
package com.ixdavan.mmid.MobileSDK;

import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnFingerprintType;
import com.ixdavan.gnsdk.GnMusicId;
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
                if (config != null) {
                    try {
                        GnMusicId musicId = new GnMusicId(new GnUser(new GnUserStore(config.mContext),
                                config.mClientId, null, null));
                        search.fingerprint(musicId);
                    } catch (GnException e) {
                        // Silence or a bad recording: nothing to look up.
                    }
                }
                // The recognition service refuses every client id here, as GnManager refuses every
                // licence: no lookup is answered, so no response comes back.
                GNSearchResponse best = null;
                callback.GNResultReady(new GNSearchResult(best));
            }
        }.start();
    }
}
