/*
 * Finds the first history item with a non-empty image link that is not a bookmark, for use in a
 * notification, while a background caller blocks until the lookup finishes.
 * getHistoryItemSynchronously posts the lookup to the UI thread and waits up to 30 seconds on a
 * one-count latch. On the UI thread the history is scanned at once if it is loaded; otherwise a
 * listener scans it on the first history change. The result comes back through a shared
 * ParameterHolder, which stays null if nothing matches or the wait times out.
 */
package com.sonyericsson.trackid.notificationservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ParameterHolder;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to find a suitable HistoryItem to show in a notification.
 */
public class HistoryItemFinder {
    public static HistoryItem getHistoryItemSynchronously() {
        // Calling this on the main thread would deadlock until timeout, since the latch is counted
        // down by work posted to that same thread.
        ThreadUtils.raiseExceptionIfMainThread();
        final ParameterHolder<HistoryItem> ref = new ParameterHolder<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        getItemOnUiThread(ref, latch);

        try {
            // The timeout result is ignored, so after 30 seconds without history this returns
            // whatever the holder has, normally null.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d("getHistoryItemSynchronously " + e);
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        }

        return ref.get();
    }

    /**
     * The history is accessed and listened to on the UI thread.
     */
    private static void getItemOnUiThread(final ParameterHolder<HistoryItem> ref,
            final CountDownLatch latch) {
        Log.d("getItemOnUiThread");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean loaded = HistoryHolder.getHistory().isHistoryLoaded();
                if (loaded) {
                    getHistoryItem(ref);
                    latch.countDown();
                } else {
                    // The holder gives the listener and the timeout runnable the same reference,
                    // so either can unregister it.
                    final ParameterHolder<History.Listener> listener = new ParameterHolder<>(null);
                    History.Listener l = new History.Listener() {

                        @Override
                        public void onHistoryItemCreated() {
                        }

                        @Override
                        public void onHistoryChanged() {
                            Log.d("getItemOnUiThread - onHistoryChanged");
                            getHistoryItem(ref);
                            latch.countDown();
                            HistoryHolder.getHistory().removeListener(listener.get());
                        }
                    };
                    listener.set(l);
                    HistoryHolder.getHistory().addListener(l);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A count above zero means no history change arrived in 30 seconds, so
                            // the unused listener is removed.
                            if (latch.getCount() > 0) {
                                HistoryHolder.getHistory().removeListener(listener.get());
                            }
                        }
                    }, TimeUnit.SECONDS.toMillis(30));
                }
            }
        });
    }

    /**
     * Loops through the history elements until finding one that can be used
     * (has an image, and is not a bookmark)
     * @param ref the parameter holder that will contain the found item.
     */
    private static void getHistoryItem(final ParameterHolder<HistoryItem> ref) {
        for (int i = 0; i < HistoryHolder.getHistory().size(); i++) {
            HistoryItem item = HistoryHolder.getHistory().get(i);
            Link imageLink = item.getImageLink();
            // For items [bookmark with image, item without image, item with image], only the third
            // passes, and the loop stops there.
            if (imageLink != null && !TextUtils.isEmpty(imageLink.href) && !item.isBookmark()) {
                ref.set(item);
                break;
            }
        }
    }
}
