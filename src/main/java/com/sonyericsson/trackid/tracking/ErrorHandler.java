package com.sonyericsson.trackid.tracking;

import com.ixdavan.gnsdk.GnException;
import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.sonyericsson.trackid.tracking.broadcast.Broadcast;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Analyze and broadcast error messages.
 */
public class ErrorHandler {
    /**
     * These are compared with GnException.errorCode() in processEdgeCases(). errorCode() gives
     * the code unsigned (a long), so the constants are longs: as ints they would be negative and
     * never equal it.
     */
    private static final long GN_NO_AUDIO_ERROR = 0x90810207L;
    private static final long FAILED_TO_COMMUNICATE_WITH_SERVERS = 0x90800400L;

    /**
     * Track the occurrence of silence.
     */
    public static void processSilence() {
        // silence() also tracks the user performance of the silence error.
        analytics().silence();
        // Silence carries no fingerprint, so it is broadcast as no match.
        broadcastError(null);
    }

    /**
     * Analyze the result, report it to analytics and broadcast the error.
     *
     * @param fingerPrint the fingerprint.
     * @param e exception if Ixdavan threw an exception.
     * @param timeStamp the timestamp when query started.
     */
    public static void processEdgeCases(String fingerPrint, GnException e, long timeStamp) {
        // A fingerprint passed to broadcastError() becomes a pending search, and null becomes no
        // match. The no-audio code sends recognitionError instead and reaches neither.
        if (e != null) {
            if (e.errorCode() == GN_NO_AUDIO_ERROR) {
                analytics().ixdavanSilenceError();
                Broadcast.recognitionError();
            } else if (e.errorCode() == FAILED_TO_COMMUNICATE_WITH_SERVERS) {
                analytics().noNetworkError();
                broadcastError(fingerPrint);
            } else {
                analytics().ixdavanMatchRate("ERROR", false);
                String errorCode = Long.toString(e.errorCode());
                Log.d("Unknown gn error: " + errorCode);
                analytics().ixdavanError(errorCode, timeStamp);
                broadcastError(fingerPrint);
            }
        } else if (hasNetwork()) {
            analytics().ixdavanError("ixdavanError", timeStamp);
            broadcastError(null);
        } else {
            analytics().noNetwork();
            broadcastError(fingerPrint);
        }
    }

    private static void broadcastError(String fingerPrint) {
        // A non-null fingerprint is broadcast for a pending search instead of a no-match.
        if (fingerPrint != null) {
            Broadcast.pendingSearch(fingerPrint);
        } else {
            Broadcast.noMatch();
        }
    }

    private static boolean hasNetwork() {
        return NetworkMonitor.getInstance().isOnline();
    }

    private static TrackingAnalytics analytics() {
        return TrackingAnalytics.getInstance();
    }
}
