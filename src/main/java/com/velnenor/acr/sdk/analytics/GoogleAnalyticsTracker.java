package com.velnenor.acr.sdk.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmLog;
import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.ixdavan.acr.R;
import com.velnenor.trackidcommon.Config;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class wraps the logic for contacting Google Analytics to track and log screen views
 */
public class GoogleAnalyticsTracker {

    private static final String TAG = GoogleAnalyticsTracker.class.getSimpleName();
    // log traffic 1/LOG_INTERVAL
    private static final int LOG_INTERVAL = 60;
    /**
     * A hard limit of the number of hits to send to Google Analytics over the lifetime of the
     * tracker.
     */
    private static final int MAX_HITS = 500;
    /**
     * The account id of Google Tag Manager
     */
    private static final String TAG_MANAGER_ACCOUNT_ID = "GTM-XXXXXX";

    /**
     * Counts every tracking call made while initialized, including calls that sampling later
     * drops.
     */
    private int mHitsGross = 0;
    /**
     * Counts only calls that passed sampling; MAX_HITS is checked against this count.
     */
    private int mHitsNet = 0;
    /**
     * Starts the first rate window at construction, not at init.
     */
    private long mLastLogTimeStamp = System.currentTimeMillis();

    private Context mContext;

    public static GoogleAnalyticsTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    }

    /**
     * Initializes the tracker with a context.
     *
     * @param context Context to initialize the tracker with
     */
    public void init(Context context) {
        mContext = context;
        // Verbose GA, GTM and helper logging are turned on only in debug builds.
        if (Config.sDebug) {
            GaGtmLog.enable(true);
            GoogleAnalytics.getInstance(mContext).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            TagManager tagManager = TagManager.getInstance(context);
            tagManager.setVerboseLoggingEnabled(true);
        }
        GaGtmExceptionParser.enableExceptionParsing(context);
        GaGtmUtils.getInstance().init(context,
                                      TAG_MANAGER_ACCOUNT_ID,
                                      R.raw.default_container_v8,
                                      true,
                                      2,
                                      new GaGtmUtils.onContainerLoadedListener() {
                                          @Override
                                          public void onContainerLoaded(boolean success) {
                                              Log.d(TAG, "Container loaded success="+success);
                                              // Dimensions are applied even when the container
                                              // failed to load.
                                              GoogleAnalyticsCustomDimensions.getInstance().applyCustomDimensions();
                                          }
                                      });
    }

    public void sendAdvancedCustomDimensions() {
        // This checks the tracker's own context, while the dimensions read the context given to
        // GoogleAnalyticsCustomDimensions.init.
        if (isInitialized()) {
            GoogleAnalyticsCustomDimensions.getInstance().applyAdvancedDimensions();
        } else {
            Log.w(TAG, "Context was null. Can not setup advanced dimension.");
        }
    }


    /**
     * Logs a screen view with the given name.
     * The view is pushed to Google Tag Manager unless the hit limit is reached.
     *
     * @param screenName Name of the fragment/activity
     */
    public void trackScreenView(String screenName) {
        // All tracking methods do nothing until init has been called with a non-null context.
        if (isInitialized()) {
            mHitsGross += 1;
            mHitsNet += 1;
            // Screen views and exceptions skip sampling and are counted before the limit check; if
            // a GA-HITS warning fires here, it is counted before this view is checked.
            logAndTrackQuantity();
            if (!limitReached()) {
                GaGtmUtils.getInstance().pushAppView(screenName);
            }
            Log.d(TAG, "tracking screen view = " + screenName);
        }
    }

    /**
     * trackEvent calls the complete variant with the null label and value set to zero
     */
    public void trackEvent(String category,
                           String action,
                           SamplingProbabilities probability) {
        trackEvent(category, action, null, 0, probability);
    }

    /**
     * trackEvent calls the complete variant with the value set to zero
     */
    public void trackEvent(String category,
                           String action,
                           String label,
                           SamplingProbabilities probability) {
        trackEvent(category, action, label, 0, probability);
    }

    /**
     * Logs an event using Google Analytics.
     * This method is a convenience wrapper for GaGtmUtils using
     * only basic values.
     *
     * @param category    the category of the event
     * @param action      the action of the event
     * @param label       the label of the event
     * @param value       the value of the event
     * @param probability probability to let through
     */
    public void trackEvent(String category,
                           String action,
                           String label, long value,
                           SamplingProbabilities probability) {
        if (isInitialized()) {
            mHitsGross += 1;
            // The gross count rises even for throttled events, so gross minus net shows how much
            // sampling dropped.
            if (!Throttler.throttle(probability)) {
                mHitsNet += 1;
                if (!limitReached()) {
                    GaGtmUtils.getInstance().pushEvent(category, action, label, value);
                }
                Log.d(TAG, "trackEvent(" + category
                        + ", " + action
                        + ", " + label
                        + ", " + value + ")");

            } else {
                Log.d(TAG, "(" + category
                        + ", " + action
                        + ", " + label
                        + ", " + value + ")"
                        + " was throttled.");
            }
            logAndTrackQuantity();
        }

    }

    /**
     * Made for events with value that should not exceed a certain threshold
     */
    public void trackEvent(String category,
                           String action,
                           String label, long value, long maxValue, SamplingProbabilities probability) {
        // An event is dropped only when the value is strictly above maxValue, and a dropped event
        // is not counted in either total.
        if (value > maxValue) {
            Log.e(TAG, "trackEvent too high value. Category: "
                    + category
                    + " label: "
                    + label
                    + " value: "
                    + value);
        } else {
            trackEvent(category, action, label, value, probability);
        }
    }

    /**
     * Tracks the rate of occurrences of a certain event. In order to measure the percentage
     * of certain type of something happening (e.g. a match), true should be selected as
     * positive.
     * This will make it possible to distinguish the number of occurrences of the event
     * through the number of hits and taking the average of the event value which will
     * correspond to the percentage for the event.
     *
     * @param category    category of the event
     * @param action      action of the event
     * @param label       label of the event
     * @param positive    if the event should be recorded as a positive instance or not
     * @param probability probability to let through
     */
    public void trackRateEvent(String category,
                               String action,
                               String label,
                               boolean positive, SamplingProbabilities probability) {
        // Sending 100 or 0 makes the GA average of the value equal the percentage of positives.
        // For example, 3 positives out of 4 events average 75.
        long value;
        if (positive) {
            value = 100;
        } else {
            value = 0;
        }
        if (isInitialized()) {

            mHitsGross += 1;

            if (!Throttler.throttle(probability)) {
                mHitsNet += 1;
                if (!limitReached()) {
                    GaGtmUtils.getInstance().pushEvent(category, action, label, value);
                }
                Log.d(TAG, "trackRateEvent -> trackEvent(" + category
                        + ", " + action
                        + ", " + label
                        + ", " + value + ")");

            } else {
                Log.d(TAG, "(" + category
                        + ", " + action
                        + ", " + label
                        + ", " + value + ") was throttled");

            }
            logAndTrackQuantity();
        }

    }

    /**
     * Logs a timing with the given parameters using Google Analytics
     *
     * @param category    the category of the event
     * @param intervalMs  the interval or value of the event
     * @param name        the name of the event
     * @param label       the label of the event
     * @param probability probability to let through
     */
    public void trackTimingEvent(String category,
                                 long intervalMs,
                                 String name,
                                 String label, SamplingProbabilities probability) {
        if (isInitialized()) {

            mHitsGross += 1;
            if (!Throttler.throttle(probability)) {
                mHitsNet += 1;
                if (!limitReached()) {
                    GaGtmUtils.getInstance().pushTiming(category, intervalMs, name, label);
                }
                Log.d(TAG, "trackTiming(" + category
                        + ", " + intervalMs
                        + ", " + name
                        + ", " + label + ")");

            } else {
                Log.d(TAG, "(" + category
                        + ", " + intervalMs
                        + ", " + name
                        + ", " + label + ") was throttled");
            }
            logAndTrackQuantity();
        }

    }

    /**
     * Tracks an exception using google analytics and logcat.
     *
     * @param throwable exception to log
     */
    public void trackException(Throwable throwable) {
        if (isInitialized()) {
            String description = "class = " + throwable.getClass().getName()
                    + ", message = " + throwable.getMessage()
                    + ", stack trace = "
                    + getStackTrace(throwable);
            mHitsGross += 1;
            mHitsNet += 1;
            logAndTrackQuantity();
            if (!limitReached()) {
                GaGtmUtils.getInstance().pushException(description);
            }
            Log.d(TAG, "trackException(" + description + ")");
        }
    }


    /**
     * The quantity of events for a limited number of log cases
     */
    private void logAndTrackQuantity() {
        // Logs once per LOG_INTERVAL gross hits.
        if (mHitsGross % LOG_INTERVAL == 0) {
            double seconds = (System.currentTimeMillis() - mLastLogTimeStamp) / 1000.0d;
            // The rate is based on LOG_INTERVAL gross hits. For example, 60 hits over 30 seconds
            // gives 2.0.
            double netHitsPerSecond = LOG_INTERVAL / seconds;
            Log.d(TAG, "Number of hits, gross = " + mHitsGross + ", net = " + mHitsNet + " at a mean rate of " + netHitsPerSecond + " (hits/s)");
            mLastLogTimeStamp = System.currentTimeMillis();
        }

        // Every 150 net hits, a GA-HITS warning is sent. The warning itself adds one to both
        // counters, so 150 becomes 151, and the limit therefore arrives one hit sooner each time.
        if (mHitsNet > 0 && (mHitsNet % 150) == 0) {
            Log.d(TAG, "Hits (net value) = " + mHitsNet + ". Event sent to Google Analytics");
            if (!limitReached()) {
                GaGtmUtils.getInstance().pushEvent("ANALYTICS - WARNINGS", "GA-HITS", Integer.toString(mHitsNet), 1);
            }
            mHitsGross++;
            mHitsNet++;
        }
    }


    /**
     * Retrieves an exception stack trace.
     *
     * @param throwable exception to get the stack trace from.
     * @return the stack trace as a String, or null if it could not be written
     */
    private static String getStackTrace(Throwable throwable) {
        // Returns null if writing the trace throws, and the exception description then reads
        // "stack trace = null".
        String stackTrace = null;
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer, true);
            throwable.printStackTrace(printer);
            stackTrace = writer.getBuffer().toString();
        } catch (Throwable t) {
        }
        return stackTrace;
    }

    /**
     * @return True if GA tracker has been initialized. False otherwise.
     */
    private boolean isInitialized() {
        return mContext != null;
    }

    /**
     * takes care of the hard limit of number of events sent to Google Analytics
     */

    private synchronized boolean limitReached() {
        // The count is raised before this check, so the hit that brings the net count to MAX_HITS
        // is the first one blocked. Every later hit is blocked too.
        boolean throttled;
        if (mHitsNet < MAX_HITS) {
            throttled = false;
        } else {
            com.velnenor.acr.sdk.util.Log.w(TAG, "Google Analytics event throttled due to net hits ("
                    + mHitsNet + ") exceeding " + MAX_HITS);
            // The HARD-LIMIT-REACHED event is pushed only when the count equals MAX_HITS, so later
            // calls above the limit do not repeat it.
            if (mHitsNet == MAX_HITS) {
                com.velnenor.acr.sdk.util.Log.w(TAG, "Sending analytics event [HARD-LIMIT-REACHED]");
                GaGtmUtils.getInstance().pushEvent("ANALYTICS - WARNINGS", "HARD-LIMIT-REACHED", String.valueOf(MAX_HITS),0);
            }
            throttled = true;
        }
        return throttled;
    }
}
