package com.velnenor.acr.sdk.analytics;

import android.net.TrafficStats;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Performs logging of application session specific events about how the app is used, such as usage
 * of the history, and keeps track of network usages.
 */
public class ApplicationSessionEvents {
    private static final String TAG = GoogleAnalyticsTracker.class.getSimpleName();

    /**
     * Upper bounds for plausible byte counts. A measured value outside [0, bound] is logged as an
     * error and not sent. 5 * 1024 * 1024 = 5,242,880 bytes for the startup window and 50 * 1024 *
     * 1024 = 52,428,800 bytes for a whole session.
     */
    private static final long MAX_ANALYTICS_NETWORK_USAGE_STARTUP_BYTES = 5 * 1024 * 1024;
    private static final int DELAY_UNTIL_STARTUP_NETWORK_DATA_USAGE_TRACKED_MS = 2000;
    private static final long MAX_ANALYTICS_NETWORK_USAGE_TOTAL_BYTES = 50 * 1024 * 1024;

    private Timer mLogStartupNetworkConsumptionTimer;

    private int mMaxHistoryScrollValue;
    private int mHistorySize;
    private int mMaxHistoryOpenTrackDetailsIndex;
    private long mNetworkBytesReceivedAtStart;
    private long mNetworkBytesSentAtStart;
    private boolean mHasSentAppStartupNetworkConsumption;

    /**
     * -1 marks a history value as not set. The send methods skip anything below 0, so a session
     * that never touched the history reports nothing. The network baselines are captured here, so
     * usage counts from when the singleton is first used.
     */
    private ApplicationSessionEvents() {
        mHistorySize = -1;
        mMaxHistoryScrollValue = -1;
        mMaxHistoryOpenTrackDetailsIndex = -1;
        mNetworkBytesReceivedAtStart = 0;
        mNetworkBytesSentAtStart = 0;
        mHasSentAppStartupNetworkConsumption = false;
        resetNetworkUsage();
    }

    public static ApplicationSessionEvents getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees this happens once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final ApplicationSessionEvents
                INSTANCE = new ApplicationSessionEvents();
    }

    /**
     * Sets the index in the history to which the history has been scrolled. Used for logging how
     * deep in the history the user has been scrolling.
     *
     * @param firstVisibleIndex The first visible index that is visible on the screen.
     * @param lastVisibleIndex The last visible index that is visible on the screen.
     */
    public synchronized void setHistoryScrollValue(int firstVisibleIndex, int lastVisibleIndex) {
        // Only remember when the user has actually scrolled away from the top of the list.
        if (firstVisibleIndex != 0) {
            // Keeps only the deepest last-visible index since the last send. A smaller value never
            // lowers it.
            if (lastVisibleIndex > mMaxHistoryScrollValue) {
                mMaxHistoryScrollValue = lastVisibleIndex;
            }
        }
    }

    /**
     * Sets the index of the deepest history marker that has been viewed by the user this session.
     *
     * @param index The index of the history item.
     */
    public synchronized void setHistoryOpenTrackDetailsIndex(int index) {
        if (index > mMaxHistoryOpenTrackDetailsIndex) {
            mMaxHistoryOpenTrackDetailsIndex = index;
        }
    }

    /**
     * Sets the total size of the cache's history file.
     *
     * @param size The number of markers saved in the history file.
     */
    public synchronized void setHistorySize(int size) {
        mHistorySize = size;
    }

    /**
     * Tracks the total network data usage (sent and received bytes) once,
     * {@code DELAY_UNTIL_STARTUP_NETWORK_DATA_USAGE_TRACKED_MS} ms after this is called.
     */
    public synchronized void trackAppStartupNetworkDataUsageEvent() {
        // The flag allows only one scheduled measurement until resetAppStartupNetworkUsage clears
        // it.
        if (!mHasSentAppStartupNetworkConsumption) {
            mHasSentAppStartupNetworkConsumption = true;
            // Timer runs the task on its own background thread after 2000 ms; the task takes
            // this object's lock and only acts if its timer is still the current one.
            final Timer timer = new Timer();
            mLogStartupNetworkConsumptionTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (ApplicationSessionEvents.this) {
                        if (mLogStartupNetworkConsumptionTimer == timer) {
                            sendAppStartupNetworkDataUsage();
                        }
                    }
                }
            }, DELAY_UNTIL_STARTUP_NETWORK_DATA_USAGE_TRACKED_MS);
        }
    }

    /**
     * Called when the application is closed. Sends history + network information to the server.
     */
    public synchronized void acrServiceClosed() {
        // Each history value is read before its send method resets it. The network total is sent
        // and rebaselined before the startup timer state is reset.
        sendAdvancedCustomDimensions();
        sendHistorySizeValue();
        sendMaxHistoryScrollValue();
        sendMaxHistoryOpenTrackDetailsIndex();
        sendNetworkTotalUsageEvent();
        resetAppStartupNetworkUsage();
    }

    /**
     * Logs a state representing how the app was started to Google Analytics.
     *
     * @param appStartedFromState The Google Analytics state name that should be sent to the server.
     */
    public synchronized void trackAppStartInitiatedFrom(String appStartedFromState) {
        GoogleAnalyticsTracker.getInstance().trackEvent(
                GoogleAnalyticsConstants.CATEGORY_STARTED_FROM,
                appStartedFromState,
                SamplingProbabilities.SAMPLE_10_PERCENT);
    }

    /**
     * Sends advanced custom dimensions to Google Analytics.
     */
    private void sendAdvancedCustomDimensions() {
        GoogleAnalyticsTracker analyticsTracker = GoogleAnalyticsTracker.getInstance();
        analyticsTracker.sendAdvancedCustomDimensions();
    }

    /**
     * Sends information about the history file size to the server.
     */
    private void sendHistorySizeValue() {
        if (isHistorySizeInitiated()) {
            // Track the history depth at the end of this user session.
            String label = GoogleAnalyticsIntervals.getHistoryInterval(mHistorySize);
            trackEvent(Constants.HISTORY_CATEGORY,
                    Constants.HISTORY_SIZE_EVENT,
                    label, mHistorySize,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * Sends the maximum index of the history list to where the user has scrolled to the server.
     */
    private void sendMaxHistoryScrollValue() {
        int maxHistoryScrollValue = getMaxHistoryScrollValue();
        if (maxHistoryScrollValue >= 0) {
            // Values above 999 are logged and dropped, and the stored maximum is reset.
            if (maxHistoryScrollValue > 999) {
                Log.e(TAG, "Erroneous value history scroll: " + maxHistoryScrollValue);
                resetMaxHistoryScrollValue();
            } else {
                String label = GoogleAnalyticsIntervals.getHistoryInterval(maxHistoryScrollValue);
                trackEvent(Constants.HISTORY_CATEGORY,
                        Constants.HISTORY_ACTION_SCROLL_TO_ITEM,
                        label, maxHistoryScrollValue,
                        SamplingProbabilities.SAMPLE_100_PERCENT);

                // The value is reset after a send, so the next session starts again from -1.
                resetMaxHistoryScrollValue();
            }
        }
    }

    /**
     * Sends the deepest maximum index of the history list that the user has opened to the server.
     */
    private void sendMaxHistoryOpenTrackDetailsIndex() {
        int maxHistoryItemClickValue = getMaxHistoryOpenTrackDetailsIndex();
        if (maxHistoryItemClickValue >= 0) {
            if (maxHistoryItemClickValue > 999) {
                Log.e(TAG, "Erroneous value history open details: " +
                        maxHistoryItemClickValue);
            } else {
                String label = GoogleAnalyticsIntervals
                        .getHistoryInterval(maxHistoryItemClickValue);

                trackEvent(Constants.HISTORY_CATEGORY,
                        Constants.HISTORY_ACTION_OPEN_ITEM,
                        label, maxHistoryItemClickValue,
                        SamplingProbabilities.SAMPLE_100_PERCENT);

                resetMaxHistoryOpenTrackDetailsIndex();
            }
        }
    }

    /**
     * Resets the timers that are used to track app startup network consumption.
     */
    private void resetAppStartupNetworkUsage() {
        // A non-null timer means the startup event has not been sent yet, so it is cancelled. The
        // flag is still true here, so the following call schedules nothing.
        if (mLogStartupNetworkConsumptionTimer != null) {
            mLogStartupNetworkConsumptionTimer.cancel();
            trackAppStartupNetworkDataUsageEvent();
        }
        // Clearing the flag lets the next trackAppStartupNetworkDataUsageEvent schedule a new
        // measurement.
        mHasSentAppStartupNetworkConsumption = false;
    }

    /**
     * Sends the total number of network bytes transmitted during the application session.
     */
    private void sendNetworkTotalUsageEvent() {
        long totalConsumption = getNetworkUsage();
        // Negative or oversized totals are logged and not sent. The baseline is reset either way,
        // so the next total counts from now.
        if (totalConsumption >= 0 && totalConsumption <= MAX_ANALYTICS_NETWORK_USAGE_TOTAL_BYTES) {
            String label = GoogleAnalyticsIntervals.getNetworkConsumptionInterval(totalConsumption);
            trackEvent(Constants.NETWORK_CATEGORY,
                    Constants.NETWORK_ACTION_TOTAL,
                    label, totalConsumption,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
            resetNetworkUsage();
        } else {
            Log.e(TAG, "Network usage exceeds limit: " + totalConsumption);
            resetNetworkUsage();
        }
    }

    /**
     * Sends the network data usage during a {@code DELAY_UNTIL_STARTUP_NETWORK_DATA_USAGE_TRACKED_MS}
     * ms period from when the application started.
     */
    private void sendAppStartupNetworkDataUsage() {
        long networkUsage = getNetworkUsage();
        if (networkUsage >= 0 && networkUsage <= MAX_ANALYTICS_NETWORK_USAGE_STARTUP_BYTES) {
            String label = GoogleAnalyticsIntervals.
                    getAppStartupNetworkConsumptionInterval(networkUsage);
            trackEvent(Constants.NETWORK_CATEGORY,
                    Constants.NETWORK_ACTION_STARTUP,
                    label, networkUsage, SamplingProbabilities.SAMPLE_100_PERCENT);
            // A null reference tells resetAppStartupNetworkUsage there is nothing left to cancel.
            // On an out-of-range value the reference stays set.
            mLogStartupNetworkConsumptionTimer = null;
        } else {
            Log.e(TAG, "Startup network usage exceeds limit: " + networkUsage);
        }
    }

    /**
     * Sends a Google Analytics event.
     *
     * @param category The event's category.
     * @param action The event's action.
     * @param label The event's label.
     * @param value The event's value.
     * @param samplingProbability The probability of sending the event.
     */
    private void trackEvent(String category, String action, String label, long value,
            SamplingProbabilities samplingProbability) {
        GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value,
                samplingProbability);
    }

    /**
     * Whether the history size has been set already.
     *
     * @return True if set, otherwise false.
     */
    private boolean isHistorySizeInitiated() {
        return mHistorySize >= 0;
    }

    /**
     * Gets the maximum index where user has scrolled in the history list.
     *
     * @return maximum scroll index.
     */
    private int getMaxHistoryScrollValue() {
        return mMaxHistoryScrollValue;
    }

    /**
     * Returns the maximum index of the history item that the user has opened previously.
     *
     * @return The history index.
     */
    private int getMaxHistoryOpenTrackDetailsIndex() {
        return mMaxHistoryOpenTrackDetailsIndex;
    }

    /**
     * Resets the maximum scroll value. Called after it been sent to the server.
     */
    private void resetMaxHistoryScrollValue() {
        mMaxHistoryScrollValue = -1;
    }

    /**
     * Resets the maximum history index value that the user has opened previously.
     */
    private void resetMaxHistoryOpenTrackDetailsIndex() {
        mMaxHistoryOpenTrackDetailsIndex = -1;
    }

    /**
     * Gets the number of bytes sent and received by the application since the last reset.
     *
     * @return number of sent and received bytes.
     */
    private long getNetworkUsage() {
        // TrafficStats gives cumulative counters for this app's UID, so subtracting the stored
        // baselines gives usage since the last reset. Example: sent 1,500 with baseline 500 and
        // received 4,000 with baseline 1,000 gives 1,000 + 3,000 = 4,000.
        long totalBytesSent = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        long totalBytesRec = TrafficStats.getUidRxBytes(android.os.Process.myUid());

        totalBytesSent -= mNetworkBytesSentAtStart;
        totalBytesRec -= mNetworkBytesReceivedAtStart;

        return totalBytesSent + totalBytesRec;
    }

    /**
     * Resets the traffic stats.
     */
    private void resetNetworkUsage() {
        // Stores the current counters as the baselines that getNetworkUsage subtracts.
        mNetworkBytesReceivedAtStart = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        mNetworkBytesSentAtStart = TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }
}
