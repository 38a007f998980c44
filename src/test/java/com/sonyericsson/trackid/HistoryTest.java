/*
 * Drives the History tab by sending recognition broadcasts and running bookmark actions. The test
 * reads the rows back from each HistoryCard's RecyclerView and the ids from history.db. The static
 * helpers (await, startHome, match, rows, titles, stored, awaitTitles, touch) are shared with the
 * other history tests. Each test starts from a home whose history is loaded and then cleared
 * locally.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.broadcast.LocalBroadcast;
import com.sonyericsson.trackid.flux.actions.NativeActions;
import com.sonyericsson.trackid.flux.cards.HistoryCard;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.db.HistoryDatabaseHelper;
import com.sonyericsson.trackid.tracking.TrackingResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The History tab: matches and bookmarks newest first, the duplicate rule, delete one.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The home activity created before each test; the rows and the bookmark action use it.
     */
    private Activity mMain;

    /** Idles the main looper until the condition holds (history work runs on its own thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each sleep, so a condition that already holds returns at
        // once. It fails with "timed out" after about ten seconds, and each round idles the main
        // looper so that callbacks posted there run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Stores the consent and starts home, as the launcher does once it is given. */
    static Activity startHome() {
        // The consent is stored first, so setup runs home instead of the consent flow.
        ApplicationInitializer.getInstance().storeDisclaimerAccepted();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits for the history load before deleting, so the test starts from an empty local history.
     */
    @Before
    public void clearHistory() throws Exception {
        mMain = startHome();
        final History history = HistoryHolder.getHistory();
        await(history::isHistoryLoaded);
        history.deleteAllLocally();
    }

    /**
     * Builds a matched TrackingResult with an artist derived from the title and sends it as a
     * local recognition-success broadcast.
     */
    static void match(String id, String title) throws InterruptedException {
        TrackingResult result = new TrackingResult();
        result.setIxdavanId(id);
        result.setTitle(title);
        result.setArtist("Artist " + title);
        result.setIsMatch(true);
        LocalBroadcast.send(new Intent("com.velnenor.acr.ACTION_RECOGNITION_SUCCEED")
                .putExtra("result", result));
        // The 3 ms pause keeps back-to-back matches apart in time, so their times differ.
        Thread.sleep(3);
    }

    /**
     * The action's JSON carries the id and the track title, and the test requires that run reports
     * the bookmark action as handled.
     */
    private void bookmark(String id, String title) throws Exception {
        JSONObject action = new JSONObject("{type:'bookmark',parameters:{id:'" + id + "',track:'"
                + title + "',artist:'A',album:'B'}}");
        assertTrue(NativeActions.run(mMain, null, new JSONObject(), action));
    }

    /** The rows the History tab shows, as TrackItemViews. */
    static List<View> rows(Activity main) {
        List<View> rows = new ArrayList<>();
        for (HistoryCard card : findAll(main.getWindow().getDecorView(), HistoryCard.class)) {
            RecyclerView list = card.findViewById(R.id.recycler_view);
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Reads each row's title view in list order, so the list shows both order and count.
     */
    static List<String> titles(Activity main) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(main)) {
            titles.add(((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
        }
        return titles;
    }

    /** The ids stored in history.db (not deleted). */
    static List<String> stored() {
        List<String> ids = new ArrayList<>();
        for (HistoryItem item : new HistoryDatabaseHelper().findAll()) {
            ids.add(item.getIxdavanId());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add((T) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Each poll asks for a layout so the list binds new data before the titles are read. Called
     * with no titles, it waits for an empty list.
     */
    static void awaitTitles(Activity main, String... titles) throws Exception {
        final List<String> expected = java.util.Arrays.asList(titles);
        await(() -> {
            main.getWindow().getDecorView().requestLayout();
            return expected.equals(titles(main));
        });
    }

    private void awaitTitles(String... titles) throws Exception {
        awaitTitles(mMain, titles);
    }

    /**
     * The bookmark made last is the newest, so it leads the list and is item 0 of the history.
     */
    @Test
    public void matchesAndBookmarkShowNewestFirst() throws Exception {
        match("g1", "First");
        match("g2", "Second");
        bookmark("g3", "Marked");
        awaitTitles("Marked", "Second", "First");
        assertTrue(HistoryHolder.getHistory().get(0).isBookmark());
    }

    @Test
    public void sameIdWithinFiveMinutesIsADuplicate() throws Exception {
        match("g1", "First");
        match("g1", "First");
        match("g2", "Second");
        awaitTitles("Second", "First");
    }

    /**
     * Sends a single-pointer event of the given action at the centre of at, in screen coordinates,
     * to the target view.
     */
    static void touch(View target, View at, int action) {
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f, 0));
    }

    /**
     * A down on the details view, two seconds of idle time and then an up make a long press. The
     * test then taps the trash bin on the same row, which is Second.
     */
    @Test
    public void trashBinDeletesOneRow() throws Exception {
        match("g1", "First");
        match("g2", "Second");
        awaitTitles("Second", "First");
        View row = rows(mMain).get(0);
        View details = row.findViewById(R.id.list_item_details);
        touch(row, details, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        touch(row, details, MotionEvent.ACTION_UP);
        View bin = row.findViewById(R.id.feed_item_trash_bin);
        touch(row, bin, MotionEvent.ACTION_DOWN);
        touch(row, bin, MotionEvent.ACTION_UP);
        // Only First is left on screen, and the wait below also requires that only g1 remains in
        // history.db.
        awaitTitles("First");
        await(() -> stored().equals(java.util.Arrays.asList("g1")));
    }
}
