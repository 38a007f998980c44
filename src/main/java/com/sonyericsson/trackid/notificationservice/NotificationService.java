/*
 * Schedules, shows and tracks engagement-prompt notifications: a played chart track, a past
 * history track, or an app-update prompt. start() waits for CountryFeatureManager to load and
 * hooks app-entry events, which call initNotificationService to start this IntentService with the
 * start action. On its worker thread, onHandleIntent either shows a notification when the interval
 * since the last interaction has passed, or sets a wake-up alarm through
 * WakeupAppBroadcastReceiver. Dismiss and tap events come back through pending intents carrying
 * the type extra or the dismiss action. Settings keys hold all state between runs: last
 * interaction times, last type, dismiss streak and last promoted version.
 */
package com.sonyericsson.trackid.notificationservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.sonyericsson.trackid.AppRequestUpdate;
import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.AppLifecycleListener;
import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.sonyericsson.trackid.google.GooglePlay;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ParameterHolder;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.Settings.Feature;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Service that is responsible for showing the notification.
 */
public class NotificationService extends IntentService {

    /**
     * Extra attached to content intents so taps can be recognised and classified; a missing extra
     * reads as -1 in isNotificationIntent and userLaunchedNotificationIntent.
     */
    private static final String EXTRA_NOTIFICATION_TYPE = "trackid-notification-type";

    /**
     * The three type values are put in the extra and also stored under
     * NOTIFICATIONS_LAST_NOTIFICATION_TYPE to pick which kind to try first next time.
     */
    private static final int NOTIFICATION_TYPE_FLASHBACK = 0;

    private static final int NOTIFICATION_TYPE_NUDGE = 1;

    private static final int NOTIFICATION_TYPE_APP_UPDATE = 2;

    /**
     * Action of the delete intent, delivered to onHandleIntent when the user swipes a notification
     * away.
     */
    private static final String ACTION_NOTIFICATION_DISMISSED = "action_notification_dismissed";

    /**
     * Action of the update notification's content intent, which routes the tap back through this
     * service so it can be logged before Google Play opens.
     */
    private static final String ACTION_NOTIFICATION_GOOGLE_PLAY_UPDATE_TRIGGERED =
            "action_notification_triggered";

    /**
     * IntentService needs a worker thread name; handling then runs one intent at a time off the UI
     * thread.
     */
    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    /**
     * Should be called when the notification logic shall start.
     */
    public static void start() {
        Log.d("start ");

        // If the manager is already loaded, app-entry events are hooked at once; otherwise hooking
        // waits for the load callback.
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();

        if (countryFeatureManager.isLoaded()) {
            listenForUserEntersApp();
        } else {
            listenForCountryFeatureManagerLoaded();
        }
    }

    private static void listenForCountryFeatureManagerLoaded() {

        final CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();

        countryFeatureManager.addListener(new CountryFeatureManager.Listener() {
            @Override
            public void onLoaded() {
                // Removing itself first makes this callback run only once, so later reloads do not
                // register more lifecycle listeners.
                countryFeatureManager.removeListener(this);
                listenForUserEntersApp();

                // The user may already be inside the app when loading completes, so the entry
                // event that would trigger initialisation has passed; start right away in that
                // case.
                if (AppLifecycleWatcher.isForeground()) {
                    initNotificationService();
                }
            }
        });
    }

    private static void listenForUserEntersApp() {
        AppLifecycleListener listener = new AppLifecycleListener() {
            @Override
            public void onUserEnterApp() {
                Log.d();
                initNotificationService();
            }
        };
        // The listener stays registered, so every app entry re-runs initNotificationService, which
        // returns early while a notification is showing.
        AppLifecycleWatcher.getInstance().registerListener(listener);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("intent " + intent);
        Log.d("threadid: " + Thread.currentThread().getId());

        // A null intent or action is ignored; unknown actions fall through the switch with no
        // effect.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "action_start_notification_service": {
                        startNotificationService();
                        break;
                    }

                    case ACTION_NOTIFICATION_DISMISSED: {
                        dismissNotification();
                        break;
                    }
                    case ACTION_NOTIFICATION_GOOGLE_PLAY_UPDATE_TRIGGERED: {
                        // The tap is logged and the dismiss streak reset before Google Play opens,
                        // just as activity taps are handled.
                        userLaunchedNotificationIntent(intent);
                        launchGooglePlay();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Enables or disables notifications.
     *
     * @param enabled
     *            The new state.
     */
    public static void setNotificationEnabled(boolean enabled) {
        // The receiver is told of the new state before the preference changes and the service
        // starts or the notification is removed.
        WakeupAppBroadcastReceiver.userToggleNotificationSetting(enabled);

        if (enabled) {
            userEnableNotifications();
        } else {
            userDisableNotifications();
        }

        NotificationAnalytics.logNotificationsSwitch(enabled);
    }

    /**
     * Turns notifications off when on and on when off, as the settings switch does.
     */
    public static void userToggleNotificationSetting() {
        setNotificationEnabled(!isNotificationsEnabled());
    }

    /**
     * Checks if the intent is related to a notification.
     *
     * @param intent
     *            The intent.
     * @return true if the intent is from a notification.
     */
    public static boolean isNotificationIntent(Intent intent) {
        // Only notification content intents carry this extra, so any other intent yields the -1
        // default.
        int notificationType = intent.getIntExtra(EXTRA_NOTIFICATION_TYPE, -1);
        return notificationType != -1;
    }

    /**
     * Called when a user launches a intent from the notification.
     * @param intent the launched intent.
     */
    public static void userLaunchedNotificationIntent(Intent intent) {

        final int notificationType = intent.getIntExtra(EXTRA_NOTIFICATION_TYPE, -1);

        Log.d("userLaunchedNotificationIntent " + intent);
        if (notificationType != -1) {
            // Opening a notification removes it, so initNotificationService below does not see one
            // still showing.
            NotificationItem.remove();

            if (notificationType == NOTIFICATION_TYPE_FLASHBACK) {
                NotificationAnalytics.logNotificationsClickedHistory();
            } else if (notificationType == NOTIFICATION_TYPE_NUDGE) {
                NotificationAnalytics.logNotificationsClickedTrending();
            } else if (notificationType == NOTIFICATION_TYPE_APP_UPDATE) {
                NotificationAnalytics.logNotificationGooglePlay();
            }

            // A tap breaks the run of dismissals counted in dismissNotification, so the
            // auto-disable limit starts over.
            Settings.setInt(Feature.NOTIFICATIONS_DISMISS_IN_A_ROW_UNTIL_DISABLE, 0);
            initNotificationService();
        }
    }

    private static void initNotificationService() {

        boolean notificationIsShowing = NotificationItem.isShowingNotification();
        boolean userAllowNotifications = isNotificationsEnabled();

        Log.d("initNotificationService notificationIsShowing " + notificationIsShowing);
        Log.d("initNotificationService userAllowNotifications " + userAllowNotifications);

        // Starting the service only when nothing is showing and the user allows it keeps repeated
        // app entries from stacking notifications.
        if (!notificationIsShowing && userAllowNotifications) {
            Context context = AppContext.get();
            Intent intent = new Intent(context, NotificationService.class);
            intent.setAction("action_start_notification_service");
            context.startService(intent);
        }
    }

    private static void userEnableNotifications() {
        Log.d("userEnableNotifications");
        Settings.setBool(Res.string(R.string.pref_key_notifications), true);
        // Resetting the dismiss streak means a user who re-enables is not switched off again by
        // dismissals counted before.
        Settings.setInt(Feature.NOTIFICATIONS_DISMISS_IN_A_ROW_UNTIL_DISABLE, 0);
        initNotificationService();
    }

    private static void userDisableNotifications() {
        Log.d("userDisableNotifications");
        Settings.setBool(Res.string(R.string.pref_key_notifications), false);
        // Disabling also clears any visible notification; no alarm is cancelled here.
        NotificationItem.remove();
    }

    /**
     * Check if the user allows notifications.
     *
     * @return true if notifications is enabled.
     */
    public static boolean isNotificationsEnabled() {
        // With no stored preference, notifications count as enabled.
        return Settings.getBool(Res.string(R.string.pref_key_notifications), true);
    }

    private void startNotificationService() {
        Log.d("startNotificationService");

        // Either shows now or sets an alarm for the due time.
        if (timeToShowNudgeNotification()) {
            showNotification();
        } else {
            setNotificationAlarm();
        }
    }

    /**
     * The due time is the interval added to whichever is later, the user's last app entry or the
     * last show/dismiss. Example: entry at 1000, last notification interaction at 5000, interval
     * 3000 gives 8000.
     */
    private static long getNextNotificationTime() {
        long lastInteractionTime = Settings.getLong(Feature.USER_ENTER_APP_TIMESTAMP_MS);
        long lastNotificationInteractionTime =
                Settings.getLong(Feature.NOTIFICATIONS_LAST_NOTIFICATION_INTERACTION);

        long interval = CountryFeatureManager.getInstance().getDefaultNotificationInterval();
        long time = lastInteractionTime + interval;

        if (lastNotificationInteractionTime > lastInteractionTime) {
            time = lastNotificationInteractionTime + interval;
        }

        return time;
    }

    private boolean timeToShowNudgeNotification() {
        long nextNotificationTime = getNextNotificationTime();
        long time = System.currentTimeMillis();
        // The comparison is strict, so a notification exactly at the due millisecond is not yet
        // shown.
        boolean it = time > nextNotificationTime;

        Log.d("timeToShowNudgeNotification: " + it);
        return it;
    }

    private boolean showNotification() {

        Log.d("showNotification");

        boolean result = false;

        // Blocks this worker thread for up to 30 seconds while the manager loads on the UI thread.
        boolean countryFeatureLoaded = waitForCountryFeatureManagerLoaded();

        // Starts true so that a failed load still leads to the one-day retry below; only an
        // explicit server refusal stops retries.
        boolean serverAllowNotifications = true;

        if (countryFeatureLoaded) {
            serverAllowNotifications =
                    CountryFeatureManager.getInstance().getAllowNotifications();

            if (serverAllowNotifications) {

                if (shallShowAppUpdateNotification()) {
                    showNewAppVersionNotification();
                    result = true;
                } else {
                    // Alternate between the two type of notifications.
                    int lastNotificationType =
                            Settings.getInt(Feature.NOTIFICATIONS_LAST_NOTIFICATION_TYPE);

                    // The try methods store the opposite type on success: after a trending
                    // notification the stored value is 2, so history is tried first; after history
                    // it is 1, so trending is tried first. Each falls back to the other when it
                    // finds nothing.
                    if (lastNotificationType == NOTIFICATION_TYPE_APP_UPDATE) {
                        result = tryShowHistoryNotification();
                        if (!result) {
                            result = tryShowTrendingNotification();
                        }
                    } else {
                        result = tryShowTrendingNotification();

                        if (!result) {
                            result = tryShowHistoryNotification();
                        }
                    }
                }
            }
        }

        // A shown notification counts as an interaction, which pushes getNextNotificationTime
        // forward by one interval.
        if (result) {
            long time = System.currentTimeMillis();
            Settings.setLong(Feature.NOTIFICATIONS_LAST_NOTIFICATION_INTERACTION, time);
        } else if (serverAllowNotifications) {
            wakeupLaterAndRetry();
        }

        return result;
    }

    private boolean shallShowAppUpdateNotification() {

        boolean it = false;
        // validateVersion is called before shallPromoteUpdate, so the promote check follows that
        // validation.
        AppRequestUpdate.validateVersion();
        if (AppRequestUpdate.shallPromoteUpdate()) {

            String lastVersion = Settings.getString(Feature.NOTIFICATIONS_LAST_APP_UPDATE_VERSION);

            // The update prompt is shown once per application version:
            // showNewAppVersionNotification stores the current version, and the prompt returns
            // only once the version string changes or nothing is stored.
            if (lastVersion == null) {
                it = true;
            } else {
                String currentVersion = ConfigManager.getApplicationVersion();
                if (!lastVersion.equals(currentVersion)) {
                    it = true;
                }
            }
        }

        Log.d("showUpdateNotification: " + it);
        return it;
    }

    private static void wakeupLaterAndRetry() {

        Log.d("wakeupLaterAndRetry");

        // Retries one day from now regardless of the configured interval.
        long nextRetryTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        WakeupAppBroadcastReceiver.setNotificationAlarm(nextRetryTime);
    }

    private void dismissNotification() {

        Log.d("dismissNotification");

        // Counts consecutive dismissals; taps and re-enabling reset it to 0.
        int dismissCount = Settings.getInt(Feature.NOTIFICATIONS_DISMISS_IN_A_ROW_UNTIL_DISABLE);
        dismissCount++;
        Settings.setInt(Feature.NOTIFICATIONS_DISMISS_IN_A_ROW_UNTIL_DISABLE, dismissCount);
        NotificationItem.remove();

        int dismissLimitCount = CountryFeatureManager.getInstance()
                .getMaxInARowNotificationDismissCount();

        long time = System.currentTimeMillis();
        Settings.setLong(Feature.NOTIFICATIONS_LAST_NOTIFICATION_INTERACTION, time);

        // A limit of 0 means never auto-disable. Example with limit 3: dismissals one and two set
        // the next alarm, and the third makes the count 3, which is not below 3, so notifications
        // are switched off.
        if (dismissLimitCount == 0 || dismissCount < dismissLimitCount) {
            setNotificationAlarm();
        } else {
            userDisableNotifications();
        }
    }

    private boolean tryShowTrendingNotification() {
        Log.d("tryShowTrendingNotification");

        boolean trendingItemFound = false;
        // The holder receives the album art from findChartItem; the bitmap may be null here,
        // unlike the history path.
        ParameterHolder<Bitmap> albumArtBitmap = new ParameterHolder<>(null);
        Track track = NotificationItem.findChartItem(albumArtBitmap);

        if (track != null) {
            Log.d("track: " + track.trackTitle);

            String text = getString(R.string.notification_nudge_text,
                    track.trackTitle,
                    track.artist);

            launchNotification(
                    albumArtBitmap.get(),
                    track.ixdavanId,
                    text,
                    NOTIFICATION_TYPE_NUDGE);
            // Stores 2 (app update) rather than the nudge type so that showNotification tries
            // history first next time.
            Settings.setInt(Feature.NOTIFICATIONS_LAST_NOTIFICATION_TYPE, NOTIFICATION_TYPE_APP_UPDATE);
            trendingItemFound = true;
        }

        return trendingItemFound;
    }

    private boolean tryShowHistoryNotification() {

        Log.d("tryShowHistoryNotification");

        boolean historyItemFound = false;
        ParameterHolder<Bitmap> albumArtBitmap = new ParameterHolder<>(null);
        ParameterHolder<Integer> weeksBack = new ParameterHolder<>(null);

        HistoryItem item = NotificationItem.findHistoryItem(albumArtBitmap, weeksBack);
        Bitmap bitmap = albumArtBitmap.get();

        long timestamp = Settings.getLong(Feature.NOTIFICATIONS_LAST_HISTORY_TIMESTAMP);

        // A history notification needs album art and an item newer than the last history item
        // shown, so the same entry is not offered twice.
        if (item != null && bitmap != null && item.getTimeStampMs() > timestamp) {
            String text = getString(R.string.notification_flashback_text,
                    Integer.toString(weeksBack.get()),
                    item.getTrackName(),
                    item.getArtistName());

            launchNotification(
                    bitmap,
                    item.getIxdavanId(),
                    text,
                    NOTIFICATION_TYPE_FLASHBACK);
            // Stores 1 (nudge) so that showNotification tries trending first next time; the
            // timestamp marks this item as used.
            Settings.setInt(Feature.NOTIFICATIONS_LAST_NOTIFICATION_TYPE, NOTIFICATION_TYPE_NUDGE);
            Settings.setLong(Feature.NOTIFICATIONS_LAST_HISTORY_TIMESTAMP, item.getTimeStampMs());
            historyItemFound = true;
        }

        return historyItemFound;
    }

    private void showNewAppVersionNotification() {
        Context context = AppContext.get();

        Intent deleteIntent =  getDismissIntent();
        String text = context.getString(R.string.notification_update_available_text);
        String title = getString(R.string.application_name);

        // The content intent targets this service rather than an activity so the tap passes
        // through onHandleIntent for logging before Google Play opens.
        Intent intent = new Intent(this, NotificationService.class).
                setAction(ACTION_NOTIFICATION_GOOGLE_PLAY_UPDATE_TRIGGERED).
                putExtra(EXTRA_NOTIFICATION_TYPE, NOTIFICATION_TYPE_APP_UPDATE);

        // Both pending intents use request code 0, but their intents differ in action, so
        // FLAG_UPDATE_CURRENT does not make one replace the other.
        PendingIntent contentIntent = PendingIntent.getService(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingDelete = PendingIntent.getService(context,0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDeleteIntent(pendingDelete)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)).build();

        NotificationItem.show(notification);

        // Recording the version here is what stops shallShowAppUpdateNotification from offering
        // the same update again.
        Settings.setString(Feature.NOTIFICATIONS_LAST_APP_UPDATE_VERSION, ConfigManager.getApplicationVersion());
    }

    private void launchGooglePlay() {
        GooglePlay.launchTrackId();
    }

    private void launchNotification(
            Bitmap albumArtBitmap,
            String ixdavanId,
            String text,
            int notificationType) {

        Log.d("launchNotification");

        Intent intent = getTrackViewIntent(ixdavanId, notificationType);
        Intent deleteIntent =  getDismissIntent();

        Context context = AppContext.get();

        // The content intent opens an activity directly; the receiving activity is expected to
        // pass it to userLaunchedNotificationIntent, which the type extra lets it detect.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingDelete = PendingIntent.getService(context,0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setLargeIcon(albumArtBitmap)
                .setContentTitle(getString(R.string.application_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDeleteIntent(pendingDelete)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)).build();

        NotificationItem.show(notification);
    }

    private Intent getTrackViewIntent(String ixdavanId, int notificationType) {

        // The track id is appended to a fixed track URI and paired with a custom MIME type so an
        // ACTION_VIEW handler for that type can open it.
        Uri uri = Uri.parse("music://tracks.example/track/" + ixdavanId);

        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/com.velnenor.acr.music.track+json")
                .putExtra(EXTRA_NOTIFICATION_TYPE, notificationType);
    }

    /**
     * Each call builds an equal intent, so the pending dismiss intent resolves to the same service
     * action whichever notification owns it.
     */
    private Intent getDismissIntent() {
        Intent deleteIntent = new Intent(this, NotificationService.class);
        deleteIntent.setAction(ACTION_NOTIFICATION_DISMISSED);
        return deleteIntent;
    }

    private static void setNotificationAlarm() {

        Log.d("setNotificationAlarm");

        boolean notificationsEnabled = isNotificationsEnabled();

        if (notificationsEnabled) {
            // If loading times out, a one-day retry is set instead of the alarm; a loaded manager
            // that refuses notifications or has interval 0 gets no alarm at all.
            boolean countryFeatureManagerLoaded = waitForCountryFeatureManagerLoaded();

            if (countryFeatureManagerLoaded) {
                CountryFeatureManager manager = CountryFeatureManager.getInstance();
                boolean notificationAllowed = manager.getAllowNotifications();
                long interval = manager.getDefaultNotificationInterval();

                if (notificationAllowed && interval > 0) {

                    long notificiationTime = getNextNotificationTime();
                    long time = System.currentTimeMillis();

                    // If it is already time for the next notification, then the alarm should be
                    // triggered quite soon.
                    if (notificiationTime < time) {
                        notificiationTime = time + TimeUnit.SECONDS.toMillis(5);
                    }

                    WakeupAppBroadcastReceiver.setNotificationAlarm(notificiationTime);
                }
            } else {
                wakeupLaterAndRetry();
            }
        }
    }

    private static boolean waitForCountryFeatureManagerLoaded() {

        Log.d("waitForCountryFeatureManagerLoaded");

        final CountDownLatch latch = new CountDownLatch(1);

        waitForCountryFeatureManagerLoadedOnUiThread(latch);

        try {
            // The timeout or an interrupt only ends the wait; the result is whatever isLoaded
            // reports afterwards.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d("waitForCountryFeatureManagerLoaded " + e);
        }

        return CountryFeatureManager.getInstance().isLoaded();
    }

    /**
     * Registration, initialisation and refresh all run on the UI thread, while the latch lets the
     * waiting worker thread go on once onLoaded fires.
     */
    private static void waitForCountryFeatureManagerLoadedOnUiThread(final CountDownLatch latch) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CountryFeatureManager manager = CountryFeatureManager.getInstance();
                final ParameterHolder<CountryFeatureManager.Listener> listenerHolder =
                        new ParameterHolder<>(null);

                CountryFeatureManager.Listener listener = new CountryFeatureManager.Listener() {
                    @Override
                    public void onLoaded() {
                        Log.d("waitForCountryFeatureManagerLoadedOnUiThread latch countdown ");
                        latch.countDown();
                        // The listener removes itself through the holder, which is filled before
                        // addListener so it is set when onLoaded runs.
                        manager.removeListener(listenerHolder.get());
                    }
                };

                listenerHolder.set(listener);
                manager.addListener(listener);

                // Initialisation is started before refresh, so a refresh happens even if the
                // process came up from an alarm without the app being opened.
                ApplicationInitializer.start();

                manager.refresh();
            }
        });
    }
}
