/*
 * Holds the outcome of one lookup: a TrackingResult parsed from the album response, the
 * GnException thrown by the lookup, or a flag that the lookup was not allowed. A communication
 * error comes from matching the exception's code against a fixed list, and a match comes from the
 * TrackingResult. A response with none of these set is neither a match nor a communication error,
 * so isNoMatch counts it as no match.
 */
package com.sonyericsson.trackid.tracking.ixdavan;

import android.support.annotation.Nullable;

import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.velnenor.trackidcommon.util.Log;

public class IxdavanResponse {

    private TrackingResult mTrackingResult;
    private GnException mGnException;
    private boolean mIxdavanCommunicationPrevented;

    /**
     * False when no exception was stored.
     */
    public boolean isCommunicationError() {
        return isCommunicationError(mGnException);
    }

    /**
     * Empty when there is no exception. Otherwise the decimal form of the SDK error code.
     */
    public String getErrorCode() {
        String responseCode = "";
        if (mGnException != null) {
            responseCode = Long.toString(mGnException.errorCode());
        }

        return responseCode;
    }

    /**
     * False when no TrackingResult was parsed, for example after an exception or when the SDK gave
     * zero results.
     */
    public boolean isMatch() {
        boolean result = false;
        if (mTrackingResult != null) {
            result = mTrackingResult.isMatch();
        }

        return result;
    }

    /**
     * A null response gives false. A response holding an exception whose code is not on the
     * communication list, or one that was prevented or empty, gives true.
     */
    public static boolean isNoMatch(IxdavanResponse ixdavanResponse) {
        return ixdavanResponse != null && !ixdavanResponse.isMatch() &&
                !ixdavanResponse.isCommunicationError();
    }

    public boolean wasIxdavanCommunicationPrevented() {
        return mIxdavanCommunicationPrevented;
    }

    public void ixdavanCommunicationPrevented() {
        mIxdavanCommunicationPrevented = true;
    }

    /**
     * The error code is converted to a decimal string and compared with the listed values. Only
     * the first group of cases returns true. The second group and any unlisted code fall through
     * to the same break and return false.
     */
    static boolean isCommunicationError(GnException e) {
        boolean result = false;
        if (e != null) {
            String errorCode = Long.toString(e.errorCode());
            Log.d("errorCode: " + errorCode);
            switch (errorCode) {
                // Error codes treated as communication errors
                case "2424308736":
                case "2424374272":
                case "2424439808":
                case "2424570880":
                case "2424636416":
                case "2424701952":
                case "2424898560":
                case "2426536960":
                case "2426799104":
                case "2426864640":
                case "2426930176":
                case "2427651072":
                    result = true;
                    break;
                // Known error codes that are not communication errors
                case "2424307844":
                case "2424373380":
                case "2424438916":
                case "276955268":
                case "2424569988":
                case "2424635524":
                case "2424701060":
                case "2424897668":
                case "2426536068":
                case "2426667140":
                case "2426863748":
                case "2427650180":
                case "280166532":
                case "2427846788":
                case "2427912324":
                case "2426863755":
                default:
                    break;
            }
        }

        Log.d("isCommunicationError: " + result);

        return result;
    }

    public TrackingResult trackingResult() {
        return mTrackingResult;
    }

    void setGnException(GnException e) {
        this.mGnException = e;
    }

    /**
     * A TrackingResult is only built when there is at least one result. A GnException while
     * parsing goes to analytics and leaves mTrackingResult null, which log reports as a library
     * error.
     */
    void setIxdavanResponse(@Nullable GnResponseAlbums gnResponse) {
        try {
            if (gnResponse != null && gnResponse.resultCount() > 0) {

                mTrackingResult = TrackingResult.fromGnResponseAlbums(gnResponse);
            }
        } catch (GnException e) {
            TrackingAnalytics.getInstance().ixdavanException(e);
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order, so a communication error is logged before the prevented
     * flag or the result state is looked at.
     */
    public void log() {
        if (isCommunicationError()) {
            Log.d("Error in communication with server");
        } else if (mIxdavanCommunicationPrevented) {
            Log.d("Ixdavan communication was prevented");
        } else if (mTrackingResult == null) {
            Log.d("Error in Ixdavan libs");
        } else if (!mTrackingResult.isMatch()) {
            Log.d("No Match");
        } else {
            Log.d("artist = " + mTrackingResult.getArtist());
            Log.d("title = " + mTrackingResult.getTitle());
            Log.d("gnid = " + mTrackingResult.getIxdavanId());
        }
    }
}
