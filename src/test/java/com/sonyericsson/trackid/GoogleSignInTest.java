package com.sonyericsson.trackid;

import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Google sign-in: the server grants a user token for the account's id token, the user's APIs
 * load and the history sync starts. Alone in its class: the sync listens from the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest extends AccountScreen {

    @Test
    public void googleSignInGetsTheUsersApisAndStartsHistorySync() {
        final History history = HistoryHolder.getHistory();
        history.add(new HistoryItem(System.currentTimeMillis(), "gn1001", "Paper Lanterns", "A", "B"));
        signInWithGoogle();
        StandIn.waitFor("sync", () -> !TextUtils.isEmpty(history.get("gn1001").getServerId()));
        assertTrue(StandIn.texts(mSetup.getWindow().getDecorView()).contains("local.user@localhost"));
    }
}
