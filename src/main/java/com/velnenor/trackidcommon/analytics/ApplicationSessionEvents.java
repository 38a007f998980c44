package com.velnenor.trackidcommon.analytics;

import android.net.TrafficStats;

import com.velnenor.trackidcommon.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that collects history and network statistics for one app session. The values are held
 * until sendAppSessionClosedEvents sends them and resets them. A value of -1 means "not set this
 * session".
 */
public class ApplicationSessionEvents {

    private static final int DELAY_UNTIL_STARTUP_NETWORK_DATA_USAGE_TRACKED_MS = 2000;

    /**
     * 250 MiB = 262,144,000 bytes for a whole session and 5 MiB = 5,242,880 bytes for startup.
     * Measurements above these limits are logged and not sent.
     */
    private static final long MAX_ANALYTICS_NETWORK_USAGE_TOTAL_BYTES = 250L * 1024L * 1024L;
    private static final long MAX_ANALYTICS_NETWORK_USAGE_STARTUP_BYTES = 5L * 1024L * 1024L;

    private Timer mLogStartupNetworkConsumptionTimer;

    private int mHistorySize = -1;
    private int mMaxHistoryScrollValue = -1;
    private int mMaxHistoryOpenTrackDetailsIndex = -1;
    private long mNetworkBytesReceivedAtStart = 0;
    private long mNetworkBytesSentAtStart = 0;
    private boolean mHasSentAppStartupNetworkConsumption = false;

    // lazily initialized singleton holder
    private static class SingletonHolder {
        private static final ApplicationSessionEvents INSTANCE = new ApplicationSessionEvents();
    }

    /**
     * Creates the instance and starts measuring network usage from now.
     */
    private ApplicationSessionEvents() {

        // The network baseline is taken when getInstance is first called, so the first session
        // counts bytes from that moment.
        resetNetworkUsage();
    }

    /**
     * Returns the singleton instance of the class.
     */
    public static ApplicationSessionEvents getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stores a new candidate for the max scroll value for the current session.
     * <p>
     * Values are only stored when the topmost visible item is not the first one in the list.
     * </p>
     * 
     * @param firstVisibleItemIndex
     *            The index of the topmost visible track id in the history list.
     * @param lastVisibleItemIndex
     *            The index of the bottom visible track id in the history list.
     */
    public synchronized void setHistoryScrollValue(int firstVisibleItemIndex, int lastVisibleItemIndex) {
        if (firstVisibleItemIndex == 0) {
            // ignore while the top track is visible
            return;
        }

        // Only a larger bottom index replaces the stored one. The initial -1 lets any index of 0
        // or more through.
        if (lastVisibleItemIndex <= mMaxHistoryScrollValue) {
            // we've already tracked the active scroll value or something even more interesting.
            return;
        }

        // store as max scroll value, to be sent on session close
        mMaxHistoryScrollValue = lastVisibleItemIndex;
    }

    /**
     * Updates the size of the history list
     * 
     * @param length
     *            The new length of the history list
     */
    public void setHistorySize(int length) {
        synchronized (this) {
            mHistorySize = length;
        }
    }

    /**
     * Stores a new candidate for the max track detail open index value for the current session.
     * 
     * @param index
     *            The index of the track detail opened in the history list.
     */
    public void setHistoryOpenTrackDetailsIndex(int index) {
        synchronized (this) {
            if (index <= mMaxHistoryOpenTrackDetailsIndex) {
                // we've already tracked this index or a higher one.
                return;
            }

            // store as max open index, to be sent on session close
            mMaxHistoryOpenTrackDetailsIndex = index;

        }
    }

    /**
     * Starts a network consumption measurement for App startup. The corresponding event is sent after
     * a delay. Only one measurement is started until the session is closed.
     */
    public synchronized void trackAppStartupNetworkDataUsageEvent() {
        if (mHasSentAppStartupNetworkConsumption) {
            // measurement already started. Note that this flag is reset on session close.
            return;
        }

        // The flag is set before scheduling, so repeated calls inside the 2000 ms window do not
        // start another timer.
        mHasSentAppStartupNetworkConsumption = true;

        final Timer timer = new Timer();
        mLogStartupNetworkConsumptionTimer = timer;

        // The TimerTask runs on the Timer's own thread and takes this object's lock. It
        // measures bytes since the last baseline reset, not since this call.
        mLogStartupNetworkConsumptionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (ApplicationSessionEvents.this) {
                    if (timer == mLogStartupNetworkConsumptionTimer) {
                        sendAppStartupNetworkDataUsage();
                    }
                }
            }
        }, DELAY_UNTIL_STARTUP_NETWORK_DATA_USAGE_TRACKED_MS);
    }

    /**
     * Call when getting the last inbound event for a session. This methods sends events for data that has been
     * accumulated during the session, i.e. uses it to send data that relate to the session. For example, via the called
     * internal methods, it sends (if it has corresponding data): - max history list scroll value - network data
     * consumption - history detail id open max - ...
     */
    public void sendAppSessionClosedEvents() {
        synchronized (this) {

            // Advanced custom dimensions are sent first.
            sendAdvancedCustomDimensions();

            // sendNetworkTotalUsageEvent resets the baseline, so a pending startup measurement
            // that fires afterwards counts from the new session's start.
            sendHistorySizeValue();
            sendMaxHistoryScrollValue();
            sendMaxHistoryOpenTrackDetailsIndex();
            sendNetworkTotalUsageEvent();

            // Cancels a pending App startup network measurement and allows a new one.
            resetAppStartupNetworkUsage();
        }
    }

    /**
     * Call to send permanent and dynamic advanced custom dimensions.
     */
    private void sendAdvancedCustomDimensions() {

        final GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

        tracker.sendAdvancedCustomDimensions();
    }

    /**
     * Once-off event to track which way an app instance was started from.
     * 
     * @param startFrom
     *            The way in which the app instance was started
     */
    public void trackAppStartInitiatedFrom(String startFrom) {
        synchronized (this) {
            GoogleAnalyticsTracker.getInstance().trackEvent("STARTED FROM", startFrom,
                    SamplingProbabilities.SAMPLE_10_PERCENT);
        }
    }

    /**
     * Once-off event to track which way an app instance was started from, with an additional label.
     * 
     * @param startedFrom
     *            The way in which the app instance was started
     * @param detail
     *            The label of the event
     */
    public void trackAppStartInitiatedFrom(String startedFrom, String detail) {
        synchronized (this) {
            GoogleAnalyticsTracker.getInstance().trackEvent("STARTED FROM", startedFrom, detail,
                    SamplingProbabilities.SAMPLE_10_PERCENT);
        }
    }

    /**
     * Sends the size of the track history list
     */
    private void sendHistorySizeValue() {

        if (!isHistorySizeInitiated()) {
            return;
        }

        // mHistorySize is not reset after sending, so the same size is sent again at every session
        // close until it is updated.
        final String interval = GoogleAnalyticsIntervals.getHistoryInterval(mHistorySize);

        trackEvent("HISTORY", "DEPTH", interval, mHistorySize, SamplingProbabilities.SAMPLE_10_PERCENT);
    }

    /**
     * Sends the max reached scroll value in the track history list for this session.
     */
    private void sendMaxHistoryScrollValue() {

        int maxScrolledValue = getMaxHistoryScrollValue();

        if (maxScrolledValue >= 0) {

            // Values above 999 are logged and not sent. The stored maximum is then reset.
            if (maxScrolledValue > GoogleAnalyticsIntervals.MAX_HISTORY_SIZE_VALUE) {
                Log.e("Erroneous value history scroll: " + maxScrolledValue);
                resetMaxHistoryScrollValue();
                return;
            }

            final String interval = GoogleAnalyticsIntervals.getHistoryInterval(maxScrolledValue);

            trackEvent("HISTORY", "SCROLL", interval, maxScrolledValue, SamplingProbabilities.SAMPLE_10_PERCENT);

            // resets max scroll value
            resetMaxHistoryScrollValue();
        }
    }

    /**
     * Sends the max opened track details index in the track history list for this session.
     */
    private void sendMaxHistoryOpenTrackDetailsIndex() {

        int maxOpenIndex = getMaxHistoryOpenTrackDetailsIndex();

        if (maxOpenIndex >= 0) {

            if (maxOpenIndex > GoogleAnalyticsIntervals.MAX_HISTORY_SIZE_VALUE) {
                Log.e("Erroneous value history open details: " + maxOpenIndex);
                return;
            }

            final String interval = GoogleAnalyticsIntervals.getHistoryInterval(maxOpenIndex);

            trackEvent("HISTORY", "OPEN", interval, maxOpenIndex, SamplingProbabilities.SAMPLE_10_PERCENT);

            // resets max open track details index
            resetMaxHistoryOpenTrackDetailsIndex();
        }
    }

    /**
     * Cancels a pending App startup network data consumption measurement, if any, and allows a new
     * measurement to be started.
     */
    private void resetAppStartupNetworkUsage() {

        // if the timer is still set, cancel it
        if (mLogStartupNetworkConsumptionTimer != null) {
            // cancel() discards the task if it has not run yet. A task that is already running is
            // not stopped.
            mLogStartupNetworkConsumptionTimer.cancel();

            trackAppStartupNetworkDataUsageEvent();
        }

        // Clearing the flag lets the next trackAppStartupNetworkDataUsageEvent start a new
        // measurement.
        mHasSentAppStartupNetworkConsumption = false;
    }

    /**
     * Sends the total network data usage for this session. This sums both received and sent bytes
     * via {@link TrafficStats}.
     */
    private void sendNetworkTotalUsageEvent() {

        long bytes = getNetworkUsage();

        // A negative difference, for example when the counters drop below the baseline, is also
        // rejected. When the event is dropped the baseline is still reset, so the next session's
        // total counts from now.
        if (bytes < 0L || bytes > MAX_ANALYTICS_NETWORK_USAGE_TOTAL_BYTES) {
            Log.e("Network usage exceeds limit: " + bytes);
            resetNetworkUsage();
            return;
        }

        final String interval = GoogleAnalyticsIntervals.getNetworkConsumptionInterval(bytes);

        trackEvent("NETWORK USAGE", "TOTAL", interval, bytes, SamplingProbabilities.SAMPLE_1_PERCENT);

        // resets network usage for the new session
        resetNetworkUsage();
    }

    /**
     * Sends the network data usage for App startup, if it is within the allowed limit.
     */
    private void sendAppStartupNetworkDataUsage() {
        long bytes = getNetworkUsage();

        if (bytes < 0L || bytes > MAX_ANALYTICS_NETWORK_USAGE_STARTUP_BYTES) {
            Log.e("Startup network usage exceeds limit: " + bytes);
            return;
        }

        final String interval = GoogleAnalyticsIntervals.getAppStartupNetworkConsumptionInterval(bytes);

        trackEvent("NETWORK USAGE", "STARTUP", interval, bytes, SamplingProbabilities.SAMPLE_1_PERCENT);

        // the measurement is done, drop the timer
        mLogStartupNetworkConsumptionTimer = null;
    }

    /**
     * Sends an event to GoogleAnalytics.
     * 
     * @param category
     *            Category of event
     * @param action
     *            Action of the event
     * @param label
     *            Label of the event
     * @param value
     *            Value of the event
     * @param probability
     *            Sampling probability of event
     */
    private void trackEvent(String category, String action, String label, long value,
            SamplingProbabilities probability) {
        GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value, probability);
    }

    /**
     * @return True if history size has been set for this session
     */
    private boolean isHistorySizeInitiated() {
        return mHistorySize >= 0;
    }

    /**
     * @return max scroll value in the track history list, -1 if no value has been set for this session
     */
    private int getMaxHistoryScrollValue() {
        return mMaxHistoryScrollValue;
    }

    /**
     * @return max open track detail index in the track history list, -1 if no value has been set for this session
     */
    private int getMaxHistoryOpenTrackDetailsIndex() {
        return mMaxHistoryOpenTrackDetailsIndex;
    }

    /**
     * Resets the max scroll value in the track history list.
     */
    private void resetMaxHistoryScrollValue() {
        this.mMaxHistoryScrollValue = -1;
    }

    /**
     * Resets the max index for the open track details event in the track history list.
     */
    private void resetMaxHistoryOpenTrackDetailsIndex() {
        this.mMaxHistoryOpenTrackDetailsIndex = -1;
    }

    /**
     * Adds bytes a network tracker reports to the usage of this session, on top of the bytes
     * TrafficStats counts for the app's uid.
     *
     * @param receivedBytes bytes received
     * @param sentBytes bytes sent
     */
    public synchronized void increaseNetworkUsage(long receivedBytes, long sentBytes) {
        // getNetworkUsage counts from the baselines, so lowering them adds the bytes.
        mNetworkBytesReceivedAtStart -= receivedBytes;
        mNetworkBytesSentAtStart -= sentBytes;
    }

    /**
     * @return number of bytes consumed since the last reset
     */
    private long getNetworkUsage() {

        // TrafficStats counts bytes for this app's UID since boot. Only the differences from the
        // stored baseline matter here.
        long sentBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        long receivedBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());

        // For example, baseline tx 1,000 and rx 5,000 with current tx 1,500 and rx 9,000 gives 500
        // + 4,000 = 4,500 bytes.
        return (sentBytes - mNetworkBytesSentAtStart) + (receivedBytes - mNetworkBytesReceivedAtStart);
    }

    /**
     * Consider the network usage of the old session finished and saved and consider increased usage based upon the new
     * session using the new values as base.
     */
    private void resetNetworkUsage() {

        mNetworkBytesSentAtStart = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        mNetworkBytesReceivedAtStart = TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }
}
