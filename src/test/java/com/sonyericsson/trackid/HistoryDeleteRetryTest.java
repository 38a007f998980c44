/*
 * Writes two deleted items with server ids and earlier failed tries into history.db, logs a user
 * in through stored preferences, and posts two events to the server from another device. The test
 * then waits until the server keeps only gn1003, no deleted rows remain locally, and the local
 * history holds just the pulled server item.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.db.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.login.FacebookLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Server deletes that failed in an earlier run wait in history.db with their tries and are sent
 * again at the next start of a logged-in user; the third failure gives one up.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDeleteRetryTest extends ServerHistory {

    /**
     * Saves a deleted item straight to the database, with its server id and failedTries increments
     * of the delete attempt count, so that a pending delete exists before the app starts. A value
     * of 2 leaves one try before the give-up limit in the class comment.
     */
    private static void pendingDelete(String id, String serverId, int failedTries) {
        // The time is fixed because the test's checks do not depend on it.
        HistoryItem item = new HistoryItem(1400000000000L, id, id, "A", "B");
        item.setServerId(serverId);
        item.markItemAsDeleted();
        for (int i = 0; i < failedTries; i++) {
            item.increaseDeleteAttemptCount();
        }
        new HistoryDatabaseHelper().save(item);
    }

    /**
     * Seeds state only, through preferences, history.db and the server API.
     */
    @Override
    protected void beforeStart() throws Exception {
        // What an earlier run of a logged-in user left: the sign-in and two deletes that failed.
        FacebookLogin.setLoggedIn(true);
        // The token is committed synchronously, so it is on disk before anything reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("facebook_stand_in",
                Context.MODE_PRIVATE).edit().putString("token", "local-account-token").commit();
        // gn1002 has one failed try and its server id s2 is posted below, so the retry has a
        // server event to remove.
        pendingDelete("gn1002", "s2", 1);
        // gn1004 has two failed tries, and no server event is posted for s9.
        pendingDelete("gn1004", "s9", 2);
        String[] device = otherDevice();
        // Each pair is a server event id and a track id, so the server starts with s2 and s3.
        for (String[] activity : new String[][] {{"s2", "gn1002"}, {"s3", "gn1003"}}) {
            call("POST", "/api/events", device[0], "{events:[{id:'" + activity[0] + "',timestamp:"
                    + "'Mon, 6 Jan 2014 10:00:00 GMT',data:{action:'listen',object:{trackId:'"
                    + activity[1] + "'}}}]}");
        }
    }

    @Test
    public void failedDeletesAreRetriedAtTheNextStart() throws Exception {
        String[] device = otherDevice();
        // Both conditions must hold at once: s2 is gone from the server and no deleted rows remain
        // in history.db.
        StandIn.waitFor("retried delete", () -> {
            try {
                return serverTracks(device).equals(Arrays.asList("gn1003"))
                        && new HistoryDatabaseHelper().findAllDeleted().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The one local item is gn1003, pulled from the server, since neither pending delete is
        // listed.
        StandIn.waitFor("server item pulled", () -> mHistory.size() == 1);
        assertEquals("gn1003", mHistory.get(0).getIxdavanId());
        assertTrue(new HistoryDatabaseHelper().findAll().size() == 1);
    }
}
