/*
 * Turns recording and lookup events into Google Analytics events, sent through the
 * GoogleAnalyticsTracker singleton, and feeds some figures to LocalAnalytics as well. Calls share
 * three pieces of state: the try counter, the last lookup result and the last match.
 * recordingStarted resets them, and identifyTriggered counts a try and reports the gap since the
 * previous trigger. lookupResult and the error methods report rates and timings and store the
 * outcome, which releaseState then turns into a final service match rate. The reporting methods
 * catch any Throwable, log it and send it with trackException, so analytics failures do not reach
 * the caller.
 */
package com.velnenor.acr.sdk.analytics;

import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.analytics.CompilationAlbumChecker;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.LookupResults;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.analytics.SdkStateProvider;
import com.velnenor.trackidcommon.analytics.local.LocalAnalytics;
import com.velnenor.trackidcommon.util.Log;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 *
 * Handles Google Analytics tracking for when the TrackID SDK is used.
 * <p>
 *     <strong>App developers should not use this class directly!</strong>
 * </p>
 */
public class SdkAnalyticsTracker {

    private static final String TAG = SdkAnalyticsTracker.class.getSimpleName();

    /**
     * Try numbers in match rate events get a fixed width of two digits, e.g. 3 becomes "TRY-03";
     * values of 100 or more are printed in full.
     */
    private static final int PADDING_LENGTH = 2;
    /**
     * 900 seconds, sent as an extra value with every LATENCY-BETWEEN-TRIES event.
     */
    private static final int MAX_SECONDS_BETWEEN_RETRIES =
            (int) TimeUnit.MINUTES.toSeconds(15);

    /**
     * Outcome of the current try, read by releaseState. NOT_INITIATED and MATCH fall to its
     * default branch, so nothing more is sent for them.
     */
    private LookupResults mLastResult = LookupResults.NOT_INITIATED;
    /**
     * Tries in the current series. recordingStarted and a match reset it to 0, and
     * identifyTriggered increments it before use, so the first try is 1.
     */
    private int mTries = 0;
    /**
     * Set by lookupResult on a match. identifyTriggered, releaseState and recordingStarted clear
     * it, so a match feeds the retry events at most once.
     */
    private Match mLastMatch;
    /**
     * Source of the trigger time, network query count and consecutive no-match count that the
     * timing labels are built from.
     */
    private SdkStateProvider mStateProvider;

    public SdkAnalyticsTracker(SdkStateProvider stateProvider) {
        this.mStateProvider = stateProvider;
    }

    /**
     * Unlike the other reporting methods, this has no catch, so a failure in the tracker reaches
     * the caller.
     */
    public void screenView(String name) {
        tracker().trackScreenView(name);
    }

    /**
     * lookupTime is a start time in milliseconds. A value of 0 or less means unknown; it gives a
     * latency of 0, which fails latencyVerified, and no warning is sent for it.
     */
    public void ixdavanPerformance(String match, String performanceLabel, long lookupTime) {
        try {
            long latency = 0;
            if (lookupTime > 0) {
                latency = System.currentTimeMillis() - lookupTime;
            }

            if (latencyVerified(latency)) {
                tracker().trackTimingEvent(
                        "PERFORMANCE - IXDAVAN",
                        latency,
                        match,
                        performanceLabel,
                        SamplingProbabilities.SAMPLE_100_PERCENT);
            } else if (lookupTime > 0) {
                // Reached only when a start time was known but the latency was zero, negative
                // (start time later than now) or 120 s or more; a warning event is sent instead of
                // the timing.
                Log.w(TAG, "GN lookup latency value '" + latency + "ms' outside limits");
                tracker().trackEvent(
                        "ANALYTICS - WARNINGS",
                        "LATENCY-OUT-OF-BOUNDS",
                        "IXDAVAN-PERFORMANCE",
                        SamplingProbabilities.SAMPLE_100_PERCENT);
            }
        } catch (Throwable t) {
            // Only the Throwable's simple class name is logged; the full Throwable goes to
            // trackException.
            Log.w(TAG, "Exception thrown when performing SDK related analytics tracking. "
                    + "Throwable = " + t.getClass().getSimpleName());
            tracker().trackException(t);
        }
    }

    public void ixdavanMatchRate(String label,
                                   boolean isMatch) {

        try {
            // Uses the current try count, e.g. mTries 2 gives "TRY-02". The Ixdavan rate is always
            // sampled at 100 percent.
            String event = "TRY-" + zeroPadNumber(mTries, PADDING_LENGTH);

            tracker().trackRateEvent(
                    "MATCH RATE - IXDAVAN",
                     event,
                     label,
                     isMatch,
                     SamplingProbabilities.SAMPLE_100_PERCENT);
        } catch (Throwable t) {
            Log.w(TAG, "Exception thrown when performing SDK related analytics tracking. "
                    + "Throwable = " + t.getClass().getSimpleName());
            tracker().trackException(t);
        }
    }

    /**
     * Sampled at 10 percent, unlike the Ixdavan rate. The match flag is also passed to local
     * analytics, whatever the sampling result.
     */
    public void serviceMatchRate(String label, boolean isMatch) {
        try {
            String event = "TRY-" + zeroPadNumber(mTries, PADDING_LENGTH);
            tracker().trackRateEvent(
                    "MATCH RATE - SERVICE",
                    event,
                    label,
                    isMatch,
                    SamplingProbabilities.SAMPLE_10_PERCENT);

            LocalAnalytics.trackUserMatchRate(isMatch);

        } catch (Throwable t) {
            Log.w(TAG, "Exception thrown when performing SDK related analytics tracking. "
                    + "Throwable = " + t.getClass().getSimpleName());
            tracker().trackException(t);
        }
    }

    public void userPerformanceMatch(final boolean isOneBlockResult) {
        userPerformance("MATCH", isOneBlockResult, null);
    }

    public void userPerformanceNoMatch(final boolean isOneBlockResult) {
        userPerformance("NO-MATCH", isOneBlockResult, null);
    }

    public void userPerformanceError(String label) {
        userPerformance("ERROR", false, label);
    }

    /**
     * An explicit label wins. Otherwise the label comes from the state provider: ONE-BLOCK for a
     * one-block result after exactly one network query, and TWO-BLOCKS-RETRY for a multi-block
     * result after two queries and one consecutive no-match. Anything else is TWO-BLOCKS, e.g. a
     * one-block result after two queries.
     */
    public void userPerformance(String eventAction, boolean isOneBlockResult, String label) {
        try {
            // Measured from the trigger time that identifyTriggered stores in the state provider,
            // so it covers the whole try as the user sees it.
            long latency = System.currentTimeMillis() - mStateProvider.getTriggeredTime();
            String eventLabel;
            if (label != null) {
                eventLabel = label;
            } else if (isOneBlockResult && mStateProvider.getNetworkQueries() == 1) {
                eventLabel = "ONE-BLOCK";
            } else if (!isOneBlockResult
                    && mStateProvider.getNetworkQueries() == 2
                    && mStateProvider.getConsecutiveNoMatches() == 1) {
                eventLabel = "TWO-BLOCKS-RETRY";
            } else {
                eventLabel = "TWO-BLOCKS";
            }

            // Only in-range latencies reach the 10 percent sampled timing event and the local
            // latency figure; any other value gives a warning event sampled at 100 percent.
            if (latencyVerified(latency)) {
                tracker().trackTimingEvent(
                        "PERFORMANCE - USER",
                        latency,
                        eventAction,
                        eventLabel,
                        SamplingProbabilities.SAMPLE_10_PERCENT);

                LocalAnalytics.trackUserLatency(latency);

            } else {
                Log.w(TAG, "User latency value '" + latency + "ms' outside limits");
                tracker().trackEvent(
                        "ANALYTICS - WARNINGS",
                        "LATENCY-OUT-OF-BOUNDS",
                        "USER-PERFORMANCE",
                        SamplingProbabilities.SAMPLE_100_PERCENT);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Exception thrown when performing SDK related analytics tracking. "
                    + "Throwable = " + t.getClass().getSimpleName());
            tracker().trackException(t);
        }
    }

    /**
     * Clearing the last match here keeps a match from an earlier recording from producing retry
     * events in the new one.
     */
    public void recordingStarted() {
        setTries(0);

        // Start a new series of tries.
        setLastResult(LookupResults.NOT_INITIATED);
        setLastMatch(null);
    }

    public void identifyTriggered() {
        try {
            // A try in progress is marked NOT_OBTAINED, so a releaseState call before any result
            // reports CANCEL.
            setLastResult(LookupResults.NOT_OBTAINED);
            incrementTries();

            // The previous trigger time has to be read before it is overwritten, because the gap
            // between tries is the difference of the two, e.g. 10 000 ms then 47 000 ms gives 37
            // s.
            long triggeredTime = mStateProvider.getTriggeredTime();
            mStateProvider.setTriggeredTime(System.currentTimeMillis());

            // The screen name is not zero-padded ("TRY-3"), unlike the match rate event
            // ("TRY-03").
            String screenName = "TRY-" + String.valueOf(mTries);

            String label = "TRY-";
            long triggeredTimeDiff = TimeUnit.MILLISECONDS
                    .toSeconds(mStateProvider.getTriggeredTime() - triggeredTime);

            // Scenario 1: No last match
            if (mLastMatch == null) {
                // mTries is 1 here after recordingStarted, or after a match was reset and then
                // cleared by releaseState.
                if (mTries == 1) {
                    // First try since the recording was started.
                    label = "REC-STARTED";
                } else {
                    // Retry after a previous try without a match.
                    label += String.valueOf(mTries - 1);
                }
            } else {
                // Scenario 2: The previous try gave a match, so 'label' names the try
                // of that match. If that match was less than a minute ago, track the
                // match per track, album and artist.
                label += String.valueOf(mLastMatch.getLastTry());

                // Example: a match recorded at 100 000 ms and a trigger at 130 500 ms give 30 s,
                // which is under 60, so all three retry events are sent with 30 as their value.
                long mLastMatchAgoSeconds = TimeUnit.MILLISECONDS
                        .toSeconds(mStateProvider.getTriggeredTime() - mLastMatch.getTimestamp());

                if (mLastMatchAgoSeconds < 60) {
                    tracker().trackEvent("MATCH-RETRY-TRACK",
                            mLastMatch.getTrackGnid(),
                            mLastMatch.getTrackName(),
                            mLastMatchAgoSeconds,
                            SamplingProbabilities.SAMPLE_100_PERCENT);
                    tracker().trackEvent("MATCH-RETRY-ALBUM",
                            mLastMatch.getTrackGnid(),
                            mLastMatch.getAlbumName(),
                            mLastMatchAgoSeconds,
                            SamplingProbabilities.SAMPLE_100_PERCENT);
                    tracker().trackEvent("MATCH-RETRY-ARTIST",
                            mLastMatch.getTrackGnid(),
                            mLastMatch.getArtistName(),
                            mLastMatchAgoSeconds,
                            SamplingProbabilities.SAMPLE_100_PERCENT);
                }
            }

            // Track the latency between tries.
            String latencyInterval = group(triggeredTimeDiff);
            // The gap is reported in 15-second buckets, e.g. 37 s falls in "30-45".
            Log.d(TAG, "latency interval = " + latencyInterval);

            String tryEvent = "TRY-" + String.valueOf(mTries);
            // The action joins the previous and the current try, e.g. "REC-STARTED->TRY-1" or
            // "TRY-2->TRY-3".
            tracker().trackEvent(
                    "LATENCY-BETWEEN-TRIES",
                    label + "->" + tryEvent,
                    latencyInterval,
                    triggeredTimeDiff,
                    MAX_SECONDS_BETWEEN_RETRIES,
                    SamplingProbabilities.SAMPLE_100_PERCENT);

            tracker().trackScreenView(screenName);

            // Cleared after use so that the same match cannot produce retry events on the next
            // trigger.
            setLastMatch(null);

        } catch (Throwable t) {
            Log.w(TAG, "Exception thrown when performing SDK related analytics tracking. "
                    + "Throwable = " + t.getClass().getSimpleName());
            tracker().trackException(t);
        }
    }

    /**
     * MATCH is not reported here, because lookupResult already sends the service MATCH rate when
     * the match arrives.
     */
    public void releaseState() {
        try {
            switch (mLastResult) {
                case NO_MATCH:
                    serviceMatchRate("NO-MATCH", false);
                    break;
                case NOT_OBTAINED:
                    // Cancelled while a lookup result was still pending, so the
                    // Ixdavan match rate is tracked as well.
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
                case FULL_THREADPOOL:
                    serviceMatchRate("FULL-THREADPOOL", false);
                    break;
                default:
                    break;
            }

            setLastMatch(null);

        } catch (Throwable t) {
            Log.w(TAG, "Exception thrown when performing SDK related analytics tracking. "
                    + "Throwable = " + t.getClass().getSimpleName());
            tracker().trackException(t);
        }
    }

    /**
     * A null result throws on isMatch; the throw is caught below and sent as an exception event.
     */
    public void lookupResult(TrackingResult result,
            int audioBytes,
            int numAudioBlocks,
            long gnLookupTime) {
        // Only exactly one block counts as one block; any other count, including 0, is labelled
        // TWO-BLOCKS.
        boolean isOneBlockResult = numAudioBlocks == 1;
        String blocksNumberString = isOneBlockResult ? "ONE-BLOCK" : "TWO-BLOCKS";

        try {
            if (result.isMatch()) {

                // Stored before setTries(0), so the Match keeps the number of the try that
                // matched, which identifyTriggered later uses in its label.
                setLastMatch(result);

                serviceMatchRate("MATCH", true);

                ixdavanMatchRate(numAudioBlocks == 1 ? "MATCH-ONE-BLOCK" : "MATCH", true);
                ixdavanPerformance("MATCH", blocksNumberString, gnLookupTime);

                userPerformanceMatch(isOneBlockResult);

                // Detect Various Artist.
                variousArtists(result);

                // Detect Karaoke
                karaoke(result);

                // A MATCH state makes releaseState send nothing, and tries restart so the next
                // series counts from 1.
                setLastResult(LookupResults.MATCH);
                setTries(0);

            } else {
                ixdavanMatchRate("NO-MATCH", false);
                ixdavanPerformance("NO-MATCH", blocksNumberString, gnLookupTime);
                userPerformanceNoMatch(isOneBlockResult);
                // Tries are not reset here, so the next identifyTriggered is counted as a retry of
                // this one.
                setLastResult(LookupResults.NO_MATCH);
            }

        } catch (Throwable t) {
            Log.w(TAG, "Exception thrown when performing SDK related analytics tracking. "
                    + "Throwable = " + t.getClass().getSimpleName());
            tracker().trackException(t);
        }
    }

    /**
     * CompilationAlbumChecker decides from the album artist and album name; the event carries the
     * id and album name.
     */
    private void variousArtists(TrackingResult result) {
        // Compilation detection is based on the album artist and album name.
        String artist = result.getAlbumArtist();
        String album = result.getAlbumName();

        if (CompilationAlbumChecker.isCompilation(artist, album)) {
            tracker().trackEvent(
                    "MATCH-VARIOUS-ARTISTS",
                    result.getIxdavanId(),
                    result.getAlbumName(),
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * The check is case-insensitive and null fields are skipped. A null title or album artist is
     * still joined into the label as the text "null".
     */
    private void karaoke(TrackingResult result) {
        boolean isKaraoke = containsKaraoke(result.getTitle()) ||
                containsKaraoke(result.getAlbumArtist()) ||
                containsKaraoke(result.getArtist()) ||
                containsKaraoke(result.getAlbumName());

        if (isKaraoke) {
            tracker().trackEvent(
                    "MATCH-KARAOKE",
                    result.getIxdavanId(),
                    result.getTitle() + "-" + result.getAlbumArtist(),
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    private boolean containsKaraoke(String toCheck) {
        return toCheck != null && toCheck.toLowerCase().contains("karaoke");
    }

    /**
     * Changes no state and sends no user performance. The match rate label is fixed, while the
     * performance label follows the block count.
     */
    public void noMatchRetry(final int numAudioBlocks, long gnLookupTime) {
        ixdavanMatchRate("NO-MATCH-ONE-BLOCK", false);
        ixdavanPerformance("NO-MATCH", numAudioBlocks == 1 ? "ONE-BLOCK" : "TWO-BLOCKS", gnLookupTime);
    }

    /**
     * Unlike noNetworkError, this does not track Ixdavan performance.
     */
    public void noNetwork() {
        userPerformanceError("NO-NETWORK");
        setLastResult(LookupResults.NO_NETWORK);
        ixdavanMatchRate("NO-NETWORK", false);
    }

    public void noNetworkError() {
        // With 0 as the lookup time, ixdavanPerformance sends neither a timing nor a warning. The
        // same holds for threadPoolFull, ixdavanSilenceError and ixdavanUnknownError.
        ixdavanPerformance("ERROR", "NO-NETWORK", 0);
        userPerformanceError("NO-NETWORK");
        setLastResult(LookupResults.NO_NETWORK);
        ixdavanMatchRate("NO-NETWORK", false);
    }

    /**
     * The stored FULL_THREADPOOL state makes a later releaseState report FULL-THREADPOOL.
     */
    public void threadPoolFull() {
        ixdavanPerformance("ERROR", "FULL-THREADPOOL", 0);
        userPerformanceError("FULL-THREADPOOL");
        setLastResult(LookupResults.FULL_THREADPOOL);
        ixdavanMatchRate("FULL-THREADPOOL", false);
    }

    /**
     * The error text is used as both the Ixdavan performance label and the user performance label.
     * The real lookup time lets its latency be timed.
     */
    public void ixdavanError(String errorFromGN, long gnLookupTime) {
        ixdavanPerformance("ERROR", errorFromGN, gnLookupTime);
        userPerformanceError(errorFromGN);
        setLastResult(LookupResults.ERROR);
        ixdavanMatchRate("ERROR", false);
    }

    /**
     * Only the state and the Ixdavan rate are recorded here. User performance comes from
     * ixdavanSilenceError, which does not set the state.
     */
    public void silence() {
        setLastResult(LookupResults.SILENCE);
        ixdavanMatchRate("SILENCE", false);
    }

    /**
     * Sets no state, so the SILENCE outcome for releaseState only comes from silence().
     */
    public void ixdavanSilenceError() {
        ixdavanPerformance("ERROR", "SILENCE", 0);
        userPerformanceError("SILENCE");
    }

    public void ixdavanUnknownError() {
        ixdavanPerformance("ERROR", "UNKNOWN-IXDAVAN-ERROR", 0);
        userPerformanceError("UNKNOWN-IXDAVAN-ERROR");
    }

    public void setLastResult(LookupResults lastResult) {
        mLastResult = lastResult;
    }

    /**
     * The match is stamped with the current time and the current try count. Those two values drive
     * the one-minute window and the label in identifyTriggered.
     */
    public void setLastMatch(TrackingResult trackingResult) {
        if (trackingResult != null) {
            mLastMatch = new Match(
                    trackingResult,
                    System.currentTimeMillis(),
                    mTries);
        } else {
            mLastMatch = null;
        }
    }

    public void setTries(int tryNum) {
        mTries = tryNum;
    }

    public void incrementTries() {
        ++mTries;
    }

    /**
     * Builds a format such as "%02d" with a US locale so the digits are ASCII.
     */
    private static String zeroPadNumber(int numberToPad, int paddedLength) {
        return String.format(
                Locale.US,
                "%0" + paddedLength + "d", numberToPad);
    }

    /**
     * Integer division picks the bucket, e.g. x = 37 gives y = 3, then 30-45. x = 45 gives y = 4,
     * then 45-60, so a boundary value goes to the higher bucket, and 0 gives 0-15.
     */
    private static String group(long x) {
        long y = x / 15 + 1;
        long a = y * 15 - 15;
        long b = y * 15;
        return a + "-" + b;
    }

    /**
     * toSeconds truncates, so 119 999 ms (119 s) passes while 120 000 ms fails; 0 ms and negative
     * values always fail.
     */
    private static boolean latencyVerified(long latency) {
        return latency > 0
                && TimeUnit.MILLISECONDS.toSeconds(latency) < 120;
    }

    /**
     * The singleton is fetched on every call rather than kept in a field.
     */
    private static GoogleAnalyticsTracker tracker() {
        return GoogleAnalyticsTracker.getInstance();
    }
}
