package com.sonyericsson.trackid.tracking.analytics;

import com.ixdavan.gnsdk.GnException;
import com.sonyericsson.trackid.tracking.TrackingPrefs;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.tracking.audiosource.AudioSourceName;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanResponse;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.analytics.CompilationAlbumChecker;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.LookupResults;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.analytics.local.LocalAnalytics;
import com.velnenor.trackidcommon.util.Log;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A class that provides functionality for tracking different metrics
 * related to the music recognition of this application. All tracking statements
 * are kept in this one central object.
 */
public class TrackingAnalytics {

    // Constants
    /** The number of digits a number is padded to, for use in zeroPadNumber(). */
    private static final int PADDING_LENGTH = 2;


    /** The maximum time in seconds between user tries */
    private static final int MAX_SECONDS_BETWEEN_RETRIES = (int)TimeUnit.MINUTES.toSeconds(15);

    private static TrackingAnalytics sInstance = new TrackingAnalytics();

    private LookupResults mLastResult;
    private volatile long mUserEventTimestamp;
    private volatile Match mLastMatch;
    private volatile int mTries;

    /**
     * The number of recognition attempts since app start. Used to determine if a valid
     * match was intended to be one or two blocks.
     */
    private int mUserAttemptCountSinceAppstart;

    /**
     * Whether the original fingerprint (ie before boost was attempted) was null.
     */
    private boolean mOriginalFingerprintWasNull;

    /**
     * The most recent time in milliseconds that an identification was completed.
     * This field is updated each time resetMostRecentIdentificationCompleteTime()
     * is called.
     */
    private long mMostRecentIdentificationCompleteTime;

    /**
     * Use getInstance() method.
     */
    private TrackingAnalytics() {
        this.mLastResult = LookupResults.NOT_INITIATED;
        this.mUserEventTimestamp = System.currentTimeMillis();
    }

    /**
     * Returns the instance of this class.
     *
     * @return instance of TrackingAnalytics
     */
    public static TrackingAnalytics getInstance() {
        synchronized (TrackingAnalytics.class) {
            return sInstance;
        }
    }

    /*----------------------------------------------------------------------------------*/
    /* PUBLIC METHODS                                                                   */
    /*----------------------------------------------------------------------------------*/

    /**
     * Sets the time the user latency starts getting counted from.
     * */
    public void trackingHasInitialized() {
        mUserEventTimestamp = System.currentTimeMillis();
    }

    /**
     * Sends info to track how quickly a GN Query completed.
     *
     * @param timeElapsed The time in milliseconds that the query
     *     took from beginning to end.
     * @param numberOfBlocks The number of audio blocks used in the query.
     * @param gnResponse The response object from the Ixdavan query
     */
    public void ixdavanQueryPerformance(long timeElapsed, int numberOfBlocks,
            IxdavanResponse gnResponse) {
        String mResult;
        if (gnResponse == null || gnResponse.isCommunicationError()) {
            mResult = gnResponse != null ? gnResponse.getErrorCode()
                    : "NULL";
            tracker().trackTimingEvent("PERFORMANCE - IXDAVAN",
                    timeElapsed, "ERROR", mResult,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        } else {
            if (gnResponse.isMatch()) {
                mResult = "MATCH";
            } else {
                mResult = "NO-MATCH";
            }
            String timeSpanUsed = numberOfBlocks == 1 ? "ONE-BLOCK"
                    : "TWO-BLOCKS";
            tracker().trackTimingEvent("PERFORMANCE - IXDAVAN",
                    timeElapsed, mResult, timeSpanUsed,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * The prefix string used to determine which try that was valid.
     */
    private static final String TRY = "TRY-";

    /**
     * Calculates the Ixdavan match rate per try.
     *
     * @param rate A string representing the result of the try.
     * @param valid True indicates that the try resulted in a match.
     */
    public void ixdavanMatchRate(String rate, boolean valid) {
        String attempt = TRY + zeroPadNumber(this.mTries, PADDING_LENGTH);
        tracker().trackRateEvent(
                "MATCH RATE - IXDAVAN", attempt, rate, valid);
    }

    /**
     * The string that the NowAPI prediction success rate gets filed under.
     */
    private static final String NOW_API_PREDICTIONS_SUCCESS_RATE = "PREDICTION SUCCESS RATE";

    /**
     * Tracks the success rate of the NowAPI prediction, and whether its Ixdavan ID
     * matched the final result.
     * @param returned Whether the NowAPI contained a result
     * @param gnIdMatch Whether the NowAPI Ixdavan ID was correct
     */
    public void nowApiPredictionSuccess(boolean returned, boolean gnIdMatch) {
        String reason = gnIdMatch ? "CORRECT GNID" : "INCORRECT GNID";
        tracker().trackRateEvent("NOW API", NOW_API_PREDICTIONS_SUCCESS_RATE, reason,
                returned);
    }

    /** Load times from this value and up are not tracked. */
    private static final long MAX_LOADING_TIME = TimeUnit.SECONDS.toMillis(20);

    /**
     * Tracks the load time rounded down to whole seconds, as long as it is less than
     * MAX_LOADING_TIME. Longer durations are not tracked.
     * @param nextLoadingTimeInMillis the time in milliseconds it took to load
     */
    public void nowLoadTime(long nextLoadingTimeInMillis) {
        if (nextLoadingTimeInMillis < MAX_LOADING_TIME) {
            int num_of_seconds = (int)(nextLoadingTimeInMillis / 1000);
            String eventLabel = String.format(Locale.US, ">%d sec", num_of_seconds);
            tracker().trackEvent("NOW API",
                    "LOAD TIME",
                    eventLabel,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * Calculate the rate at which a valid match was found for that specific try, from the
     * service's point of view. Also reported to the local analytics.
     *
     * @param match A string representing what type of match result there was.
     * @param valid True if the client got a valid match result.
     */
    private void serviceMatchRate(String match, boolean valid) {
        String attempt = TRY + zeroPadNumber(this.mTries, PADDING_LENGTH);
        tracker().trackRateEvent("MATCH RATE - SERVICE", attempt, match, valid);
        LocalAnalytics.trackUserMatchRate(valid);
    }

    /**
     * Calculate a performance value called latency that measures the time consumed since the
     * last user event.
     *
     * @param lookup - the type of the recognition result.
     * @param one - true if one block was used, false if two
     * @param errorType - the label to use; if null, the number of blocks is used instead.
     */
    private void userPerformance(String lookup, boolean one, String errorType) {
        long currentTime = System.currentTimeMillis();
        long latency = currentTime - mUserEventTimestamp;
        errorType = errorType == null ? (one ? "ONE-BLOCK" : "TWO-BLOCKS") : errorType;
        if (latencyVerified(latency)) {
            tracker().trackTimingEvent("PERFORMANCE - USER",
                    latency, lookup, errorType,
                    SamplingProbabilities.SAMPLE_10_PERCENT);
            LocalAnalytics.trackUserLatency(latency);
        } else {
            Log.w("User latency value '" + latency + "ms' outside limits");
            tracker().trackEvent("ANALYTICS - WARNINGS", "LATENCY-OUT-OF-BOUNDS",
                    "USER-PERFORMANCE", SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * When recording of a track starts. Reset the state.
     */
    public void recordingStarted() {
        // At this point there is no lastMatch or lastResult that may have occured on last
        // try so these values are reset.
        setTries(0);
        setLastResult(LookupResults.NOT_INITIATED);
        setLastMatch(null);
    }
    /**
     * Calculate how long it took between the previous try and this one, and track a retry
     * of a recent match.
     */
    public void trackUserLatency() {
        String triedString;
        setLastResult(LookupResults.NOT_OBTAINED);
        long oldUserEventTimeStamp = mUserEventTimestamp;
        mUserEventTimestamp = System.currentTimeMillis();
        if (this.mLastMatch != null) {
            triedString = TRY + String.valueOf(this.mLastMatch.getLastTry());
            long delta = TimeUnit.MILLISECONDS.toSeconds(
                    mUserEventTimestamp - this.mLastMatch.getTimestamp());
            if ((delta < TimeUnit.MINUTES.toSeconds(1))) {
                tracker().trackEvent("MATCH-RETRY-TRACK",
                        this.mLastMatch.getTrackGnid(),
                        this.mLastMatch.getTrackName(),
                        delta,
                        SamplingProbabilities.SAMPLE_100_PERCENT);
            }
        } else {
            triedString = mTries == 1 ? "REC-STARTED"
                    : TRY + String.valueOf(mTries - 1);
        }
        long delta = TimeUnit.MILLISECONDS.toSeconds(mUserEventTimestamp - oldUserEventTimeStamp);
        String delegatePartition = group(delta);
        Log.d("latency interval = " + delegatePartition);
        String tryPath = TRY + mTries;
        tracker().trackEvent("LATENCY-BETWEEN-TRIES",
               triedString + "->" + tryPath, // eventAction
               delegatePartition, // event Label
               delta, // eventValue
               MAX_SECONDS_BETWEEN_RETRIES, // maxValue
               SamplingProbabilities.SAMPLE_100_PERCENT);
        String tryProp = TRY + mTries;
        tracker().trackScreenView(tryProp);
        setLastMatch(null);
    }

    /**
     * Tracks the match rate for the last result, unless it was a match (which is tracked
     * in match()), and clears the last match.
     */
    public void releaseState() {
        switch (this.mLastResult) {
            case NO_MATCH:
                serviceMatchRate("NO-MATCH", false);
                break;
            case NOT_OBTAINED:
                ixdavanMatchRate("CANCEL", false);
                serviceMatchRate("CANCEL", false);
                break;
            case NO_NETWORK:
                serviceMatchRate("NO-NETWORK", false);
                break;
            case SILENCE:
                serviceMatchRate("SILENCE", false);
                break;
            case ERROR:
                serviceMatchRate("ERROR", false);
                break;
            default: break;
        }
        setLastMatch(null);
    }

    /**
     * Labels for the Ixdavan match rate depending on the number of blocks.
     */
    private static final String MATCH_ONE_BLOCK = "MATCH-ONE-BLOCK";
    private static final String MATCH_TWO_BLOCKS = "MATCH-TWO-BLOCKS";

    /**
     * Tracks a match and saves it for comparison on the next attempt.
     *
     * @param trackingResult a trackingResult is returned on a match
     * @param tries - number of blocks used
     * @param lastStoredMatchIsValidated - whether this match came from a no match retry
     */
    public void match(TrackingResult trackingResult, int tries, boolean lastStoredMatchIsValidated) {
        boolean one = tries == 1;
        setLastMatch(trackingResult);
        serviceMatchRate("MATCH", true);
        boolean lastAttemptWithinUserAttemptCount;
        if (mUserAttemptCountSinceAppstart <= TrackingPrefs.numberOfUserAttmeptsThatMayContainNoMatchRetry()) {
            lastAttemptWithinUserAttemptCount = lastStoredMatchIsValidated;
        } else {
            lastAttemptWithinUserAttemptCount = tries == 2;
        }
        String match;
        if(lastAttemptWithinUserAttemptCount) {
            match = "MATCH";
        } else {
            match = tries == 1 ? MATCH_ONE_BLOCK : MATCH_TWO_BLOCKS;
        }
        ixdavanMatchRate(match, true);

        userPerformance("MATCH", one, null);

        // Track additional info if it is various artists
        variousArtists(trackingResult);
        // Track additional info if it is karaoke
        karaoke(trackingResult);
        setLastResult(LookupResults.MATCH);
        setTries(0);
        logBoostVolumeResult(true);
    }

    /**
     * Tracks a no match result.
     *
     * @param tries the number of blocks used
     */
    public void noMatch(int tries) {
        boolean oneBlock = tries == 1;
        ixdavanMatchRate("NO-MATCH", false);
        userPerformance("NO-MATCH", oneBlock, null);
        setLastResult(LookupResults.NO_MATCH);
        logBoostVolumeResult(false);
    }

    public void progressiveFingerPrintStart() {
        ixdavanMatchRate("NO-MATCH-ONE-BLOCK", false);
    }

    /**
     * Tracks that a no match retry was started.
     */
    public void noMatchRetryStart() {
        ixdavanMatchRate("NO-MATCH-TWO-BLOCKS", false);
    }

    /**
     * The event category used for matches on compilation albums.
     */
    private static final String VA = "MATCH-VARIOUS-ARTISTS";

    /**
     * Check if the album is a compilation album and track it if so.
     * @param trackingResult TrackingResult object based on which both validations and tracking is done.
     */
    private void variousArtists(TrackingResult trackingResult) {
        String albumArtistName = trackingResult.getAlbumArtist();
        String albumName = trackingResult.getAlbumName();
        if (CompilationAlbumChecker.isCompilation(albumArtistName, albumName)) {
            tracker().trackEvent(VA,
                    trackingResult.getIxdavanId(),
                    trackingResult.getAlbumName(),
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * The event category used for karaoke matches.
     */
    private static final String KARAOKE = "MATCH-KARAOKE";

    /**
     * Check if this match representing a karaoke track or not
     * @param trackingResult TrackingResult object based on which both validations and tracking is done.
     */
    private void karaoke(TrackingResult trackingResult) {
        boolean karaokeMatch = false;
        if(containsKaraoke(trackingResult.getTitle())) {
            karaokeMatch = true;
        } else if(containsKaraoke(trackingResult.getAlbumArtist())) {
            karaokeMatch = true;
        } else if(containsKaraoke(trackingResult.getArtist())){
            karaokeMatch = true;
        } else if(containsKaraoke(trackingResult.getAlbumName())){
            karaokeMatch = true;
        }
        if (karaokeMatch) {
            tracker().trackEvent(KARAOKE,
                    trackingResult.getIxdavanId(),
                    trackingResult.getTitle() + "-" + trackingResult.getAlbumArtist(),
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * Checks that string contains karaoke or not.
     * @param s String
     * @return boolean
     */
    private boolean containsKaraoke(String s) {
        if (s != null && s.toLowerCase().contains("karaoke")) {
            return true;
        }
        return false;
    }

    /**
     * Tracks a recognition that failed because there was no network.
     */
    public void noNetwork() {
        userPerformance("ERROR", false, "NO-NETWORK");
        setLastResult(LookupResults.NO_NETWORK);

        ixdavanMatchRate("NO-NETWORK", false);
    }

    /**
     * Tracks a recognition that failed because of silence.
     */
    public void silence() {
        userPerformance("ERROR", false, "SILENCE");
        setLastResult(LookupResults.SILENCE);

        ixdavanMatchRate("SILENCE", false);
    }

    /**
     * Tracks a recognition that was cancelled by the user.
     */
    public void userCancel() {
        userPerformance("ERROR", false, "CANCEL");

        ixdavanMatchRate("CANCEL", false);
    }

    /**
     * Tracks the user latency of a recognition that ended in an error.
     *
     * @param label the kind of error.
     */
    public void userPerformanceError(String label) {
        userPerformance("ERROR", false, label);
    }

    /**
     * Tracks a silence error of the Ixdavan SDK (no audio to fingerprint).
     */
    public void ixdavanSilenceError() {
        ixdavanErrorPerformance("SILENCE", 0);
        userPerformanceError("SILENCE");
    }

    /**
     * Tracks a lookup that failed to communicate with the Ixdavan servers.
     */
    public void noNetworkError() {
        ixdavanErrorPerformance("NO-NETWORK", 0);
        userPerformanceError("NO-NETWORK");
        setLastResult(LookupResults.NO_NETWORK);
        ixdavanMatchRate("NO-NETWORK", false);
    }

    /**
     * Tracks an error of the Ixdavan lookup.
     *
     * @param error the error (code) of the lookup.
     * @param lookupTime the time the lookup started, 0 when unknown.
     */
    public void ixdavanError(String error, long lookupTime) {
        ixdavanErrorPerformance(error, lookupTime);
        userPerformanceError(error);
        setLastResult(LookupResults.ERROR);
        ixdavanMatchRate("ERROR", false);
    }

    /**
     * Tracks the latency of a failed Ixdavan lookup since its start (0 when unknown).
     */
    private void ixdavanErrorPerformance(String label, long lookupTime) {
        long latency = 0;
        if (lookupTime > 0) {
            latency = System.currentTimeMillis() - lookupTime;
        }
        if (latencyVerified(latency)) {
            tracker().trackTimingEvent("PERFORMANCE - IXDAVAN", latency, "ERROR", label,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        } else if (lookupTime > 0) {
            Log.w("GN lookup latency value '" + latency + "ms' outside limits");
            tracker().trackEvent("ANALYTICS - WARNINGS", "LATENCY-OUT-OF-BOUNDS",
                    "IXDAVAN-PERFORMANCE", SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * Tracks the number of failures before the GN create succeeded.
     *
     * @param retries The number of failures to be tracked.
     */
    public void ixdavanCreateRetrySuccess(int retries) {
        tracker().trackEvent("IXDAVAN", "RETRY SUCCESS",
                Integer.toString(retries), SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Tracks the number of failures when the GN create fails.
     *
     * @param failures The number of failures.
     */
    public void ixdavanCreateFailure(int failures) {
        tracker().trackEvent("IXDAVAN", "CREATE FAILURE",
                Integer.toString(failures), SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Logs a Ixdavan exception with its class, message, error code and stack trace.
     *
     * @param e The exception caught and to be reported.
     */
    public void ixdavanException(GnException e) {
        if (e != null) {
            String eClassName = null;
            if (e.getClass() != null) { eClassName = e.getClass().getName(); }
            String stack = Log.messageFromThrowable(e);
            String error = "class = " + eClassName + ", " +
                    "message = " + e.getMessage() + ", " +
                    "error code = " + e.errorCode() + ", " +
                    "stack trace = " + stack;
            tracker().trackEvent("IXDAVAN",
                    "EXCEPTION",
                    error,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * Tracks which audio source is being used.
     *
     * @param audioSourceValue The audio source value that was successfully recorded with.
     */
    public void usedAudioSource(int audioSourceValue) {
        String audioSource = AudioSourceName.get(audioSourceValue);
        tracker().trackEvent("AUDIO SOURCE", audioSource,
                Integer.toString(audioSourceValue), SamplingProbabilities.SAMPLE_10_PERCENT);
    }

    /**
     * When the creation of an AudioRecord failed. Notify that an AudioRecord with audio
     * source failed to be created for the n:th time.
     *
     * @param audioSourceValue The audio source value that was failed to be recorded with.
     * @param attemptNumber What attempt number this failure was. 1 means first failure,
     *     2 means second failure, etc.
     */
    public void audioRecordCreateFailure(int audioSourceValue, int attemptNumber) {
        String audioSource = AudioSourceName.get(audioSourceValue);
        String number = Integer.toString(attemptNumber);
        tracker().trackEvent("AUDIO SOURCE", "CREATE FAILED",
                audioSource + " " + number,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * When the creation of an AudioRecord succeeded. Notify that an AudioRecord with audio
     * source succeeded to be created at the n:th attempt.
     *
     * @param audioSourceValue The audio source value that was succesfully recorded with.
     * @param attemptNumber What attempt number this was.
     */
    public void audioRecordReCreateSuccess(int audioSourceValue, int attemptNumber) {
        String audioSource = AudioSourceName.get(audioSourceValue);
        String number = Integer.toString(attemptNumber);
        tracker().trackEvent("AUDIO SOURCE", "RECREATE SUCCESS",
                audioSource + " " + number,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * When creation attempts of an AudioRecord totally failed, i.e. after everything has been
     * tried.
     *
     * @param audioSourceValue The audio source value that was last tried to create an
     *     AudioRecord with.
     */
    public void audioRecordCreateTotalFailure(int audioSourceValue) {
        String audioSource = AudioSourceName.get(audioSourceValue);
        tracker().trackEvent("AUDIO SOURCE", "CREATE FAILED - RESTART",
                audioSource, SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Tracks whether a fingerprint obtained by boosting the volume gave a match.
     *
     * @param matched Whether this was a match or not.
     */
    private void logBoostVolumeResult(boolean matched) {
        if (this.mOriginalFingerprintWasNull) {
            String rate = "MATCH";
            tracker().trackRateEvent("IXDAVAN",
                    "BOOST GAVE FINGERPRINT",
                    rate,
                    matched,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * Track attempts at resending fingerprints to Ixdavan.
     *
     * @param result The response from the last Ixdavan call.
     * @param retries Number of attempts to resend.
     */
    public void badNetworkRetryAttempts(IxdavanResponse result, int retries) {
        String label;
        String action = "BAD_COMMUNICATION_RETRY_(SAMPLED)_" + result.getErrorCode();
        if (result.isMatch()) {
            label = Integer.toString(retries) + "_match";
        } else {
            label = Integer.toString(retries);
        }
        SamplingProbabilities errorSampleValue = SamplingProbabilities.SAMPLE_10_PERCENT;
        if (Config.debug) {
            errorSampleValue = SamplingProbabilities.SAMPLE_100_PERCENT;
        }
        tracker().trackEvent("IXDAVAN", action, label, errorSampleValue);
    }

    public void queryResendThreadWins(IxdavanResponse gnResponse) {
        String label;
        if (gnResponse != null && gnResponse.isMatch()) {
            label = "MATCH";
        } else {
            label = "NO MATCH";
        }

        tracker().trackEvent("IXDAVAN", "RESEND THREAD WIN", label,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /*----------------------------------------------------------------------------------*/
    /* PRIVATE METHODS                                                                  */
    /*----------------------------------------------------------------------------------*/

    /**
     * Stores the last lookup result.
     *
     * @param value The result to store.
     */
    private void setLastResult(LookupResults value) {
        this.mLastResult = value;
    }

    /**
     * Sets the last collected match, together with the current time and try.
     * @param trackingResult The TrackingResult from a lookup, or null to clear the last match.
     */
    private void setLastMatch(TrackingResult trackingResult) {
        if (trackingResult != null) {
            this.mLastMatch = new Match(trackingResult, System.currentTimeMillis(), this.mTries);
        } else {
            this.mLastMatch = null;
        }
    }

    /**
     * Sets the number of user tries. To reset the tries, pass 0.
     * @param tries The number of tries
     */
    private void setTries(int tries) {
        this.mTries = tries;
    }

    /** The time in milliseconds after the last identification completion after which
     * the try counter is reset. */
    private static final long MAX_IDENTIFICATION_COMPLETE_TIME_DELTA_FOR_USER_TRY_TO_BE_VALID_MILLIS
            = TimeUnit.SECONDS.toMillis(30);

    /**
     * Increments the number of user tries and user attempts since app start.
     * If more than MAX_IDENTIFICATION_COMPLETE_TIME_DELTA_FOR_USER_TRY_TO_BE_VALID_MILLIS milliseconds
     * have elapsed since the last known identification completion, the try counter will be
     * reset to 0 before it is incremented.
     */
    public void incrementUserTries() {
        long timeSinceLastIdentification = System.currentTimeMillis() - mMostRecentIdentificationCompleteTime;
        if (timeSinceLastIdentification > MAX_IDENTIFICATION_COMPLETE_TIME_DELTA_FOR_USER_TRY_TO_BE_VALID_MILLIS) {
            setTries(0);
        }
        this.mTries++;
        resetMostRecentIdentificationCompleteTime();
        mUserAttemptCountSinceAppstart++;
    }

    /**
     * Used to revert increment operation.
     */
    public void decrementUserTries() {
        this.mTries--;
        this.mUserAttemptCountSinceAppstart--;
    }

    /*----------------------------------------------------------------------------------*/
    /* AUXILIARY METHODS                                                                */
    /*----------------------------------------------------------------------------------*/

    /**
     * Sets the mostRecentIdentificationCompleteTime to the current timestamp.
     */
    public void resetMostRecentIdentificationCompleteTime() {
        mMostRecentIdentificationCompleteTime = System.currentTimeMillis();
    }

    /**
     * Pads a number with leading zeroes to the given number of digits.
     * E.g. (if minDigits = 2) 7 -> 07.
     * @param number The number to pad.
     * @param minDigits The minimum number of digits.
     * @return The padded number.
     */
    private static String zeroPadNumber(int number, int minDigits) {
        return String.format(Locale.US, "%0" + minDigits + "d", number);
    }

    /**
     * Calculate the group name for an index. The group name is formatted according
     * to this template.
     * Group Name              Index Range
     * "0-15"                  0-14
     * "15-30"                 15-29
     * "30-45"                 30-44
     * etc.
     *
     * @param index Non negative index
     * @return the group name
     */
    private static String group(long index) {
        long end = (index / 15 + 1) * 15;
        long start = end - 15;
        return start + "-" + end;
    }

    private static boolean latencyVerified(long latency) {
        return latency > 0
                && TimeUnit.MILLISECONDS.toSeconds(latency) < 120;
    }

    /**
     * Return the only instance of GoogleAnalyticsTracker.
     *
     * @return GoogleAnalyticsTracker
     */
    private static GoogleAnalyticsTracker tracker() {
        return GoogleAnalyticsTracker.getInstance();
    }

    /**
     * Returns the number of:
     * <ul>
     *  <li/>user recording attempts since app launch
     * </ul>
     * @return An int of user attempts since app launch.
     */
    public int userAttemptCountSinceAppstart() { return mUserAttemptCountSinceAppstart; }

    /**
     * Resets the number of user recording attempts since app launch.
     */
    public void resetUserAttemptCountSinceAppstart() { mUserAttemptCountSinceAppstart = 0; }

    /**
     * Reset the status of OriginalFingerprintWasNull to false.
     */
    public void resetOriginalFingerprintWasNull() { mOriginalFingerprintWasNull = false; }

    /**
     * Set the status of OriginalFingerprintWasNull to true.
     * If already true, nothing happens.
     */
    public void setOriginalFingerprintWasNull() { mOriginalFingerprintWasNull = true; }

    /**
     * @return True if the original fingerprint was determined to be null, false otherwise.
     */
    public boolean wasOriginalFingerprintNull() {
        return mOriginalFingerprintWasNull;
    }
}
