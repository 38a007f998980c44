package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sonyericsson.trackid.broadcast.LocalBroadcastReceivers;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.sync.HistorySync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.server.StandInServer;

/**
 * Logging in through the app's Login backs the history up on the server stand-in: local items
 * are posted, the account's server items are pulled, deletes reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {

    private StandInServer mServer;
    private String mBase;
    private Activity mMain;
    private final History mHistory = HistoryHolder.getHistory();

    @Before
    public void startHomeOnTheStandIn() throws Exception {
        mServer = StandInServer.start(StandInServer.data());
        mBase = mServer.url().replace("/discovery", "");
        StandIn.pointAppAt(mServer.url());
        mMain = HistoryTest.startHome();
        StandIn.waitFor("app start", ApplicationInitializer::isAppInitiated);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Another device of the same account: a token for its Facebook assertion. */
    private String[] otherDevice() throws Exception {
        JsonObject token = call("POST", "/auth/token", null,
                "grant_type=urn:com.sony.oauth.grant-type:user:fb&assertion=local-account-token")
                .getAsJsonObject();
        return new String[] {token.get("access_token").getAsString(), token.get("user_id").getAsString()};
    }

    private JsonElement call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mBase + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() >= 300) {
            return null;
        }
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? JsonParser.parseString(scanner.next()) : null;
    }

    /** The track ids the server holds for the account. */
    private List<String> serverTracks(String[] device) throws Exception {
        List<String> ids = new ArrayList<>();
        JsonElement page = call("GET", "/api/user/" + device[1] + "/activities", device[0], null);
        for (JsonElement activity : page.getAsJsonObject().getAsJsonArray("data")) {
            ids.add(activity.getAsJsonObject().getAsJsonObject("object").get("id").getAsString());
        }
        return ids;
    }

    private void logIn() {
        NavigationView navigation = mMain.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_back_up_history, 0);
        Activity setup = StandIn.launch(shadowOf(mMain).getNextStartedActivity());
        setup.findViewById(R.id.setup_fb_button).performClick();
    }

    @Test
    public void loginPostsLocalItemsPullsServerItemsAndDeletesReachTheServer() throws Exception {
        String[] device = otherDevice();
        call("POST", "/api/events", device[0], "{events:[{id:'s1',timestamp:'Mon, 6 Jan 2014 10:00:00 GMT',"
                + "data:{action:'listen',object:{trackId:'gn1003',track:'Copper Sky'}}}]}");
        HistoryTest.match("gn1001", "Paper Lanterns");
        final boolean[] synced = {false};
        LocalBroadcastReceivers.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter(HistorySync.BROADCAST_ACTION_HISTORY_SYNC_COMPLETE));
        synced[0] = false;

        logIn();
        StandIn.waitFor("sync", () -> synced[0] && mHistory.size() == 2);
        assertEquals("gn1003", mHistory.get(1).getIxdavanId());
        StandIn.waitFor("posted", () -> {
            try {
                return serverTracks(device).contains("gn1001") && mHistory.get(0).isAddedToServer();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        mHistory.delete(mHistory.get(1));
        StandIn.waitFor("deleted on the server", () -> {
            try {
                return !serverTracks(device).contains("gn1003");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(serverTracks(device).contains("gn1001"));
    }
}
