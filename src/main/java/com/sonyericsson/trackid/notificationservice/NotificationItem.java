package com.sonyericsson.trackid.notificationservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.util.ChartUtils;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.ParameterHolder;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.util.concurrent.TimeUnit;

/**
 * Class used to show and cancel the notification, and to find the items it shows.
 */
public class NotificationItem {

    private static final int NOTIFICATION_ID = 0;

    private static final String CHANNEL_ID = "trackid-notifications";

    /**
     * Number of chart tracks fetched when looking for a trending track.
     */
    private static final String CHART_SIZE = "10";

    /**
     * Cancels the notification with {@link #NOTIFICATION_ID}.
     */
    public static void remove() {
        Object notificationService = AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The instanceof check also skips the cancel when the service lookup returns null, so a
        // missing notification service is silently ignored.
        if (notificationService instanceof NotificationManager) {
            ((NotificationManager)notificationService).cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Shows the notification, replacing the one showing.
     *
     * @param notification the notification.
     */
    public static void show(Notification notification) {
        Context context = AppContext.get();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // From Android O a notification needs a channel, so it is rebuilt with ours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT));
                notification = Notification.Builder.recoverBuilder(context, notification)
                        .setChannelId(CHANNEL_ID).build();
            }
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * @return true if the notification is showing. Always false before Android M, where it cannot
     * be told.
     */
    public static boolean isShowingNotification() {
        boolean showing = false;
        NotificationManager manager = (NotificationManager) AppContext.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (StatusBarNotification notification : manager.getActiveNotifications()) {
                if (notification.getId() == NOTIFICATION_ID) {
                    showing = true;
                    break;
                }
            }
        }
        return showing;
    }

    /**
     * Finds a top chart track with album art. Blocks; not for the UI thread.
     *
     * @param albumArt receives the album art of the track.
     * @return the track, or null if none was found.
     */
    public static Track findChartItem(ParameterHolder<Bitmap> albumArt) {
        Chart chart = Chart.fetch(ChartUtils.getTopTracksUrl(CHART_SIZE));
        if (chart != null && chart.getChart() != null) {
            for (Track track : chart.getChart()) {
                Bitmap bitmap = loadImage(track.getImageLink());
                if (bitmap != null) {
                    albumArt.set(bitmap);
                    return track;
                }
            }
        }
        return null;
    }

    /**
     * Finds a history item with album art. Blocks; not for the UI thread.
     *
     * @param albumArt receives the album art of the item.
     * @param weeksBack receives how many whole weeks ago the item was recognised.
     * @return the item, or null if none was found.
     */
    public static HistoryItem findHistoryItem(ParameterHolder<Bitmap> albumArt,
            ParameterHolder<Integer> weeksBack) {
        HistoryItem item = HistoryItemFinder.getHistoryItemSynchronously();
        if (item != null) {
            albumArt.set(loadImage(item.getImageLink()));
            long age = System.currentTimeMillis() - item.getTimeStampMs();
            weeksBack.set((int) (age / TimeUnit.DAYS.toMillis(7)));
        }
        return item;
    }

    private static Bitmap loadImage(Link imageLink) {
        Bitmap bitmap = null;
        if (imageLink != null && !TextUtils.isEmpty(imageLink.href)) {
            bitmap = VolleyHelper.getMemCacheImageLoader().loadImageSynchronously(imageLink.href);
        }
        return bitmap;
    }
}
