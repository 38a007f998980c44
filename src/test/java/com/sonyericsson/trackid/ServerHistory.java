/*
 * Base for tests that need home running on a StandInServer. Before each test it starts a server,
 * points the app at it, runs the beforeStart hook, starts home through HistoryTest and waits until
 * the app counts as initiated. After each test it stops the server. Subclasses act as a second
 * device of the same account through call, otherOne, serverTracks and logIn.
 */
package com.sonyericsson.trackid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sonyericsson.trackid.activity.setup.AccountSetupActivity;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.server.StandInServer;

/**
 * Home started on the server stand-in, with the server calls of another device of the same
 * account and the app's own login (the Facebook sign-in stand-in).
 */
abstract class ServerHistory {

    private StandInServer mServer;
    private String mBase;
    protected Activity mMain;
    protected History mHistory;

    @Before
    public void startHomeOnTheStandIn() throws Exception {
        mServer = StandInServer.start(StandInServer.data());
        // The base for direct calls: a URL ending in "/discovery" loses that suffix, so
        // "/auth/token" and "/api/..." attach to the server root.
        mBase = mServer.url().replace("/discovery", "");
        StandIn.pointAppAt(mServer.url());
        // Runs after the app is pointed at the server and before home starts, so subclasses can
        // set up what the app finds on its first start.
        beforeStart();
        mMain = HistoryTest.startHome();
        // Read after home has started, from the app's history holder.
        mHistory = HistoryHolder.getHistory();
        StandIn.waitFor("app start", ApplicationInitializer::isAppInitiated);
    }

    /** What the app finds when it starts. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Another device of the same account: a token for its Facebook assertion. */
    protected String[] otherDevice() throws Exception {
        // A form-encoded token request; the returned pair holds the access token at index 0 and
        // the user id at index 1, the order serverTracks reads.
        JsonObject token = call("POST", "/auth/token", null,
                "grant_type=urn:com.sony.oauth.grant-type:user:fb&assertion=local-account-token")
                .getAsJsonObject();
        return new String[] {token.get("access_token").getAsString(), token.get("user_id").getAsString()};
    }

    /**
     * Sends one request with an optional bearer token and UTF-8 body. It returns null for any
     * status of 300 or more and for an empty body, otherwise the body parsed as JSON.
     */
    protected JsonElement call(String method, String path, String token, String body) throws Exception {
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
        // Reading the response code sends the request and waits for its answer.
        if (connection.getResponseCode() >= 300) {
            return null;
        }
        // The "\A" delimiter makes the whole stream a single token, so next() reads the full body.
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? JsonParser.parseString(scanner.next()) : null;
    }

    /** The track ids the server holds for the account. */
    protected List<String> serverTracks(String[] device) throws Exception {
        List<String> ids = new ArrayList<>();
        // Expects an object whose "data" array holds activities, each with an object id; a null
        // result from call would fail here.
        JsonElement page = call("GET", "/api/user/" + device[1] + "/activities", device[0], null);
        for (JsonElement activity : page.getAsJsonObject().getAsJsonArray("data")) {
            ids.add(activity.getAsJsonObject().getAsJsonObject("object").get("id").getAsString());
        }
        return ids;
    }

    /** Logs in from the drawer's back-up screen, which is returned (still open). */
    protected ActivityController<? extends Activity> logIn() {
        NavigationView navigation = mMain.findViewById(R.id.nav_view);
        // Opening the back-up item queues the account setup intent, which is then built into a
        // live activity.
        navigation.getMenu().performIdentifierAction(R.id.nav_back_up_history, 0);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        ActivityController<AccountSetupActivity> setup =
                Robolectric.buildActivity(AccountSetupActivity.class, intent).setup();
        // The returned controller is still open, so the caller can drive and finish the login
        // screen.
        setup.get().findViewById(R.id.setup_fb_button).performClick();
        return setup;
    }
}
