/*
 * Posts a server event from another device, matches one track locally and listens for the
 * sync-complete broadcast, then logs in. The test checks that both items appear in memory and on
 * the History tab, that a tap on the pulled row's details starts DetailsActivity for gn1003, and
 * that the local match is posted. Deleting the pulled item then removes only it from the server.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.broadcast.LocalBroadcastReceivers;
import com.sonyericsson.trackid.history.sync.HistorySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in through the app's Login backs the history up on the server stand-in: local items
 * are posted, the account's server items are pulled, deletes reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest extends ServerHistory {

    @Test
    public void loginPostsLocalItemsPullsServerItemsAndDeletesReachTheServer() throws Exception {
        String[] device = otherDevice();
        // The server event, with id s1 and track gn1003, exists before login, so the sync has
        // something to pull.
        call("POST", "/api/events", device[0], "{events:[{id:'s1',timestamp:'Mon, 6 Jan 2014 10:00:00 GMT',"
                + "data:{action:'listen',object:{trackId:'gn1003',track:'Copper Sky'}}}]}");
        HistoryTest.match("gn1001", "Paper Lanterns");
        // A one-element array lets the anonymous receiver set a flag that the wait lambda reads.
        final boolean[] synced = {false};
        LocalBroadcastReceivers.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter(HistorySync.BROADCAST_ACTION_HISTORY_SYNC_COMPLETE));
        synced[0] = false;

        logIn();
        // Both must hold: the broadcast came, and the list holds the local and the pulled item.
        StandIn.waitFor("sync", () -> synced[0] && mHistory.size() == 2);
        // The pulled item, dated 2014, sorts after the fresh local match, so it is at index 1.
        assertEquals("gn1003", mHistory.get(1).getIxdavanId());
        HistoryTest.awaitTitles(mMain, "Paper Lanterns", "Copper Sky");
        View row = HistoryTest.rows(mMain).get(1);
        // A down and an up on the details view make a tap on the second row, which is the pulled
        // item.
        HistoryTest.touch(row, row.findViewById(R.id.list_item_details), MotionEvent.ACTION_DOWN);
        HistoryTest.touch(row, row.findViewById(R.id.list_item_details), MotionEvent.ACTION_UP);
        StandIn.waitFor("details page", () -> {
            // Peeking leaves the intent in place, so the check can run again on each poll without
            // using it up.
            Intent next = shadowOf(mMain).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(DetailsActivity.class.getName())
                    && next.getStringExtra("url").contains("gn1003");
        });
        StandIn.waitFor("posted", () -> {
            try {
                // The local item must be on the server and flagged as added, so the delete below
                // runs on a synced history.
                return serverTracks(device).contains("gn1001") && mHistory.get(0).isAddedToServer();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Index 1 is gn1003, the item pulled from the server.
        mHistory.delete(mHistory.get(1));
        StandIn.waitFor("deleted on the server", () -> {
            try {
                return !serverTracks(device).contains("gn1003");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Only the deleted item left the server; gn1001 is still there.
        assertTrue(serverTracks(device).contains("gn1001"));
    }
}
