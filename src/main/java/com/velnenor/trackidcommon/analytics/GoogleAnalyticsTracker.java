/*
 * Sends screen views, events, timings and exceptions through the GaGtmUtils helper, and keeps hit
 * counts and a sampling step on a single shared instance. Every tracking method does nothing until
 * init() has run. Each accepted call adds to a gross count, and only calls that survive Throttler
 * sampling add to the net count. Once the net count reaches MAX_HITS, nothing more is pushed
 * except the hard-limit warning. A delayed screen view waits two seconds in static fields, and the
 * next immediate screen view either sends it first or drops it.
 */
package com.velnenor.trackidcommon.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger.LogLevel;
import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmLog;
import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Timer;

import java.io.PrintWriter;
import java.io.StringWriter;

public class GoogleAnalyticsTracker {

    /**
     * Holder-class idiom: the instance is created when SingletonHolder is first loaded, which
     * happens on the first call here, and class initialization makes that creation happen only
     * once.
     */
    public static GoogleAnalyticsTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final String TAG_MANAGER_ACCOUNT_ID = "GTM-MM7ZFH";

    /**
     * Cap on net hits for the life of this instance; the counters are never reset in this class.
     */
    private static final int MAX_HITS = 500;
    /**
     * Number of gross hits between rate log lines, and also the hit count used as the numerator of
     * the logged rate.
     */
    private static final int LOG_INTERVAL = 60;

    private int mHitsGross = 0;
    private int mHitsNet = 0;
    /**
     * Set when the instance is constructed, so the first rate log measures time from construction.
     */
    private long mLastLogTimeStamp = System.currentTimeMillis();
    /**
     * Checked by every tracking method, and set only at the end of init().
     */
    private boolean mInitialized = false;

    public void init() {
        final Context context = AppContext.get();
        // Verbose logging for both libraries is turned on only in debug builds.
        if (Config.debug) {
            GaGtmLog.enable(true);
            GoogleAnalytics.getInstance(context).getLogger().setLogLevel(LogLevel.VERBOSE);
            TagManager tagManager = TagManager.getInstance(context);
            tagManager.setVerboseLoggingEnabled(true);
        }
        GaGtmExceptionParser.enableExceptionParsing(context);
        // Loads the container with the bundled raw resource as its default, and the listener
        // applies custom dimensions whether or not the load succeeded.
        GaGtmUtils.getInstance().init(context, TAG_MANAGER_ACCOUNT_ID,
                R.raw.default_container_v10,
                true, 2,
                new GaGtmUtils.OnContainerLoadedListener() {
                    @Override
                    public void onContainerLoaded(boolean success) {
                        Log.d("Container loaded success=" + success);
                        GoogleAnalyticsCustomDimensions.getInstance().applyCustomDimensions();
                    }
                });
        // Set as soon as init returns, not when the container callback fires, so hits can be
        // pushed before the custom dimensions are applied.
        mInitialized = true;
    }

    /**
     * When init() has not run, this only logs a warning and applies nothing.
     */
    public void sendAdvancedCustomDimensions() {
        if (isInitialized()) {
            GoogleAnalyticsCustomDimensions.getInstance().applyAdvancedDimensions();
        } else {
            Log.w("Context was null. Can not setup advanced dimension.");
        }
    }

    /**
     * Static pending state allows only one delayed screen at a time: its name and the timer that
     * will send it.
     */
    private static String sDelayedScreenEventScreenName;
    private static Timer sDelayedScreenEventTimer;

    /**
     * Any pending delayed screen is handled first. Example: with "A" pending, trackScreenView("B")
     * sends A and then B, while trackScreenView("A") drops the pending A so that A is sent only
     * once.
     */
    public void trackScreenView(String screenName) {
        sendDelayedScreenEvent(screenName);
        sendScreenEvent(screenName);
    }

    private void sendDelayedScreenEvent(String requestedScreenToSend) {
        if (sDelayedScreenEventTimer != null) {
            sDelayedScreenEventTimer.cancel();
            sDelayedScreenEventTimer = null;

            // The pending name is skipped when it equals the requested screen, which stops the
            // same screen being sent twice.
            if (!TextUtils.isEmpty(sDelayedScreenEventScreenName) &&
                    !sDelayedScreenEventScreenName.equals(requestedScreenToSend)) {
                sendScreenEvent(sDelayedScreenEventScreenName);
            }
            sDelayedScreenEventScreenName = null;
        }
    }

    /**
     * A new call replaces the pending screen and restarts the two-second wait. Example: delayed A,
     * then delayed B one second later, sends only B, two seconds after B was requested.
     */
    public void trackScreenViewDelayed(String screenName) {
        sDelayedScreenEventScreenName = screenName;
        if (sDelayedScreenEventTimer != null) {
            sDelayedScreenEventTimer.cancel();
        }
        sDelayedScreenEventTimer = Timer.startTimer(2 * 1000, new Runnable() {
            @Override
            public void run() {
                // The timer is cleared before sending, so a later trackScreenView does not treat
                // this screen as still pending.
                sDelayedScreenEventTimer = null;
                sendScreenEvent(sDelayedScreenEventScreenName);
            }
        });
    }

    /**
     * Make sure we only send one screen name per event (we do not want multiple screen names).
     *
     * @param screenName The name of the screen (may be a tag or similar).
     */
    private void sendScreenEvent(final String screenName) {
        // Screen views are never sampled, so gross and net both rise, and here the quantity log
        // runs before the limit check.
        if (isInitialized()) {
            mHitsGross += 1;
            mHitsNet += 1;
            logAndTrackQuantity();
            if (!limitReached()) {
                GaGtmUtils.getInstance().pushAppView(screenName);
            }
            Log.d(screenName);
        }
    }

    public void trackEvent(String category, String action, SamplingProbabilities factor) {
        trackEvent(category, action, null, /* value */ 0, factor);
    }

    public void trackEvent(String category, String action, String label, SamplingProbabilities factor) {
        trackEvent(category, action, label, /* value */ 0, factor);
    }


    /**
     * Gross counts every call made after init, while net counts only calls that pass sampling. The
     * limit check and the quantity log follow, and throttled calls are logged but never pushed.
     */
    public void trackEvent(String category, String action, String label, long value, SamplingProbabilities factor) {
        if (isInitialized()) {
            mHitsGross += 1;
            if (!Throttler.throttle(factor)) {
                mHitsNet += 1;
                if (!limitReached()) {
                    GaGtmUtils.getInstance().pushEvent(category, action, label, value);
                }
                Log.d("trackEvent(" + category + ", " + action + ", " + label + ", " + value + ")");
            } else {
                Log.d("(" + category + ", " + action + ", " + label + ", " + value + ") was throttled.");
            }
            logAndTrackQuantity();
        }
    }

    public void trackEvent(String category, String action, String label, long value, long maxValueLimit, SamplingProbabilities factor) {
        // A value above maxValueLimit is logged as an error and not counted, so it never reaches
        // the counters.
        if (value > maxValueLimit) {
            Log.e("trackEvent too high value. Category: " + category + " label: " + label + " value: " + value);
        } else {
            trackEvent(category, action, label, value, factor);
        }
    }

    public void trackRateEvent(String category, String action, String label, boolean rate) {
        trackRateEvent(category, action, label, rate, SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public void trackRateEvent(String category, String action, String label, boolean rate, SamplingProbabilities factor) {
        // true becomes 100 and false becomes 0, so the average of the values is the percentage of
        // true.
        long value = rate ? 100 : 0;
        if (isInitialized()) {
            mHitsGross += 1;
            if (!Throttler.throttle(factor)) {
                mHitsNet += 1;
                if (!limitReached()) {
                    GaGtmUtils.getInstance().pushEvent(category, action, label, value);
                }
                Log.d("trackRateEvent -> trackEvent(" + category + ", " + action + ", " + label + ", " + value + ")");
            } else {
                Log.d("(" + category + ", " + action + ", " + label + ", " + value + ") was throttled");
            }
            logAndTrackQuantity();
        }
    }

    public void trackTimingEvent(String category, long interval, String name, String label, SamplingProbabilities factor) {
        if (isInitialized()) {
            mHitsGross += 1;
            if (!Throttler.throttle(factor)) {
                mHitsNet += 1;
                if (!limitReached()) {
                    GaGtmUtils.getInstance().pushTiming(category, interval, name, label);
                }
                Log.d("trackTiming(" + category + ", " + interval + ", " + name + ", " + label + ")");
            } else {
                Log.d("(" + category + ", " + interval + ", " + name + ", " + label + ") was throttled");
            }
            logAndTrackQuantity();
        }
    }

    public void trackException(Throwable throwable) {
        if (isInitialized()) {
            // The pushed text combines the class name, the message (possibly "null") and the full
            // stack trace.
            String exceptionMessage = "class = " + throwable.getClass().getName()
                    + ", message = " + throwable.getMessage()
                    + ", stack trace = " + getStackTrace(throwable);
            mHitsGross += 1;
            mHitsNet += 1;
            logAndTrackQuantity();
            if (!limitReached()) {
                GaGtmUtils.getInstance().pushException(exceptionMessage);
            }
            Log.d("trackException(" + exceptionMessage + ")");
        }
    }

    private void logAndTrackQuantity() {
        // Worked example: with 60 gross hits in 30 s, diff is 30.0 and the logged rate is 60 /
        // 30.0 = 2.0 hits/s, measured since the last log or since construction.
        if (mHitsGross % LOG_INTERVAL == 0) {
            double diff = (System.currentTimeMillis() - mLastLogTimeStamp) / (double) 1000;
            double rate = (double) LOG_INTERVAL / diff;
            Log.d("Number of hits, gross = " + mHitsGross + ", net = " + mHitsNet + " at a mean rate of " + rate + " (hits/s)");
            mLastLogTimeStamp = System.currentTimeMillis();
        }
        // Report the number of net hits to analytics every 150 hits
        if (mHitsNet > 0 && mHitsNet % 150 == 0) {
            Log.d("Hits (net value) = " + mHitsNet + ". Event sent to Google Analytics");
            if (!limitReached()) {
                GaGtmUtils.getInstance().pushEvent("ANALYTICS - WARNINGS", "GA-HITS", Integer.toString(mHitsNet), 1);
            }
            mHitsGross += 1;
            mHitsNet += 1;
        }

    }

    /**
     * Given an exception, get its stack trace as a string.
     *
     * @param throwable the throwable exception.
     * @return the stack trace of the exception.
     */
    private static String getStackTrace(final Throwable throwable) {
        // Stays null if printing the trace throws, and the caller then adds "null" to the message.
        String stackTrace = null;
        try {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors, true);
            throwable.printStackTrace(pw);
            stackTrace = errors.getBuffer().toString();
        } catch (Throwable localThrowable) {
        }
        return stackTrace;
    }

    private boolean isInitialized() {
        return mInitialized;
    }


    /**
     * @return True if the hits limit is reached or exceeded, false otherwise.
     */
    private synchronized boolean limitReached() {
        if (mHitsNet < MAX_HITS) {
            return false;
        } else {
            Log.w("Google Analytics event throttled due to net hits (" + mHitsNet + ") exceeding " + MAX_HITS);

            if (mHitsNet == MAX_HITS) {
                Log.w("Sending analytics event [HARD-LIMIT-REACHED]");
                GaGtmUtils.getInstance().pushEvent("ANALYTICS - WARNINGS", "HARD-LIMIT-REACHED", String.valueOf(MAX_HITS), 0);
            }
            return true;
        }
    }

    /**
     * Nested holder, so the instance is not created before getInstance() is first called.
     */
    private static class SingletonHolder {
        private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    }

}
