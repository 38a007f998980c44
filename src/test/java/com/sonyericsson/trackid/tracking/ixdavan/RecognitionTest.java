/*
 * Drives recognition end to end under Robolectric, with one StandInServer started for the class
 * from sData. Audio built from stubs/catalogue.json, or noise, or silence is fed to
 * ShadowAudioRecord. Home is reached through WidgetHandlerActivity, and consent is given when
 * onboarding appears. Tests tap the tracking button and then poll with waitFor, letting
 * main-looper work and background threads run, until a no-match screen, a history row, a track
 * page or a pending search appears. Tracking, the SDK initializer and the network state outlive a
 * test, so tearDown resets them.
 */
package com.sonyericsson.trackid.tracking.ixdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdavan.gnsdk.GnUser;
import com.ixdavan.gnsdk.GnUserStore;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.StandIn;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.activity.onboarding.OnBoardingActivity;
import com.sonyericsson.trackid.activity.tracking.NoMatchFragment;
import com.sonyericsson.trackid.activity.pendingsearch.PendingSearchActivity;
import com.sonyericsson.trackid.activity.tracking.TrackingActivity;
import com.sonyericsson.trackid.activity.tracking.TrackingFragment;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.tracking.Tracking;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * Recognition from the tracking button on home: audio the test makes reaches the app through the
 * host's AudioRecord; the recognition SDK stand-in fingerprints it and looks it up. The server
 * stand-in serves the same catalogue (track pages, suggestions).
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    /**
     * Samples per second of the 16-bit mono audio that audio builds, so eight seconds of it take
     * RATE * 2 * 8 = 705600 bytes.
     */
    private static final int RATE = 44100;
    private ActivityController<MainActivity> mMain;
    private ActivityController<TrackingActivity> mTracking;
    /**
     * The JsonObject the server was started with, which serverAudioSearch edits in place to change
     * what the server serves.
     */
    private static JsonObject sData;
    private static StandInServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = StandInServer.data();
        sServer = StandInServer.start(sData);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void pointAppAtServer() {
        StandIn.pointAppAt(sServer.url());
    }

    @After
    public void tearDown() {
        // Tracking is released before the tracking screen is destroyed. The SDK initializer is
        // then set back to failed, so a test that never calls sdkInitialized starts with the
        // licence refused, and the network is put back online.
        Tracking.release();
        if (mTracking != null) {
            mTracking.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        IxdavanSdkInitializer.getInstance().ixdavanInitFailed();
        online(true);
    }

    /** Audio of a catalogue track (its tones as sine waves), or noise, or silence (null). */
    public static byte[] audio(String trackId) throws Exception {
        // Null and "noise" both give eight seconds of bytes: left zero for silence, or filled from
        // a Random seeded with 1 so the noise is the same on every run.
        if (trackId == null || trackId.equals("noise")) {
            byte[] bytes = new byte[RATE * 2 * 8];
            if (trackId != null) {
                new Random(1).nextBytes(bytes);
            }
            return bytes;
        }
        // A track's tones are pairs of hertz and milliseconds played loops times over, and an id
        // missing from the catalogue fails with an AssertionError naming it.
        JSONArray tracks = catalogue();
        for (int t = 0; t < tracks.length(); t++) {
            JSONObject track = tracks.getJSONObject(t);
            if (track.getString("id").equals(trackId)) {
                JSONArray tones = track.getJSONArray("tones");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int loop = 0; loop < track.getInt("loops"); loop++) {
                    for (int i = 0; i < tones.length(); i++) {
                        double hz = tones.getJSONArray(i).getDouble(0);
                        // Samples per tone are milliseconds * RATE / 1000, so a 250 ms tone gives
                        // 11025 samples, which is 22050 bytes.
                        for (int n = 0; n < tones.getJSONArray(i).getInt(1) * RATE / 1000; n++) {
                            // An amplitude of 12000 stays inside the signed 16-bit range, and each
                            // sample is written low byte first, since out.write keeps only the
                            // lowest eight bits of its argument.
                            int v = (int) (12000 * Math.sin(2 * Math.PI * hz * n / RATE));
                            out.write(v);
                            out.write(v >> 8);
                        }
                    }
                }
                return out.toByteArray();
            }
        }
        throw new AssertionError(trackId);
    }

    private static JSONArray catalogue() throws Exception {
        // The path is relative to the directory the tests run in, the file is read as UTF-8, and
        // only its tracks array is used.
        return new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/catalogue.json")), "UTF-8")).getJSONArray("tracks");
    }

    /** The microphone plays the audio in a loop, about eight times faster than real time. */
    public static void playIntoMic(final byte[] audio) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Read position kept across calls, which the modulo below wraps back to the audio's
            // start so the source never runs out.
            int mPosition;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = audio[mPosition++ % audio.length];
                }
                try {
                    // One millisecond pause per read keeps the recorder thread from spinning, and
                    // every read returns the full size asked for.
                    Thread.sleep(1);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
    }

    /** Starts the app through its launcher (or another) intent, consents when asked, returns home. */
    private MainActivity home() {
        Context context = RuntimeEnvironment.getApplication();
        return home(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private MainActivity home(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<WidgetHandlerActivity> launcher =
                Robolectric.buildActivity(WidgetHandlerActivity.class, intent).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // When consent is still missing the launcher starts onboarding first, so the positive
        // button is tapped and its result handed back to the launcher, which then starts the next
        // screen.
        if (next.getComponent().getClassName().equals(OnBoardingActivity.class.getName())) {
            Activity consent = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
            consent.findViewById(R.id.onboarding_positive_button).performClick();
            shadowOf(launcher.get()).receiveResult(next, shadowOf(consent).getResultCode(), null);
            next = shadowOf(launcher.get()).getNextStartedActivity();
        }
        // Kept in mMain so that tapTrackingButton can pause home and recordOffline can resume it.
        mMain = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mMain.get();
    }

    /** Taps the tracking button on home and opens the tracking screen it starts. */
    private TrackingActivity tapTrackingButton(Activity main) {
        main.findViewById(R.id.tracking_button).findViewById(R.id.tracking_button_image).performClick();
        // Runs the main-thread work the click posted, so the tracking start has been made before
        // it is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), intent.getComponent().getClassName());
        // Home is paused as it would be when the tracking screen comes on top, and mTracking is
        // kept for tearDown to destroy.
        mMain.pause();
        mTracking = Robolectric.buildActivity(TrackingActivity.class, intent).setup();
        return mTracking.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 40 seconds, and each pass runs main-looper tasks due in the next 20 ms
        // and then sleeps 20 ms so background work such as the SDK lookup can move on.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Hands the app's initializer what a successful licence check would have made. */
    public static void sdkInitialized() {
        // Tests that call this get a working SDK user, and tearDown marks initialization failed
        // again afterwards.
        IxdavanSdkInitializer.getInstance().setGnUser(new GnUser(
                new GnUserStore(RuntimeEnvironment.getApplication()), "id", "tag", "1"));
    }

    private static Fragment shown(AppCompatActivity activity) {
        // The fragment in content_frame shows the tracking state on screen: TrackingFragment while
        // listening, NoMatchFragment after a miss.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void online(boolean online) {
        ConnectivityManager app = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the app's ConnectivityManager and the one NetworkMonitor keeps in its
        // connectivityManager field are set, so both report the same state, and offline means no
        // active network at all.
        for (ConnectivityManager manager : new ConnectivityManager[] {app,
                ReflectionHelpers.getField(NetworkMonitor.getInstance(), "connectivityManager")}) {
            shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED) : null);
        }
    }

    private static int pendingRows() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("pending_search.db");
        // A missing database file means nothing was ever queued, so 0 is returned instead of
        // opening the file read-only, which needs it to exist.
        if (!file.exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Rows are counted straight from the file, apart from PendingSearchHolder's count, and
            // the database is closed even if the query throws.
            return (int) DatabaseUtils.queryNumEntries(db, "pending_search");
        } finally {
            db.close();
        }
    }

    /** Offline, a song is recorded: its fingerprint is kept and "identify later" is shown. */
    private MainActivity recordOffline(String trackId) throws Exception {
        MainActivity main = home();
        sdkInitialized();
        online(false);
        playIntoMic(audio(trackId));
        // Counts are taken before recording so that the checks below expect exactly one more, both
        // in memory and in the database.
        int pending = PendingSearchHolder.getInstance().getCount();
        int rows = pendingRows();
        TrackingActivity tracking = tapTrackingButton(main);
        waitFor(() -> tracking.getFragmentManager().findFragmentByTag("NoNetworkIdentifyLater") != null);
        assertEquals(pending + 1, PendingSearchHolder.getInstance().getCount());
        // The row is polled for rather than asserted, since it may be written after the in-memory
        // count has grown.
        waitFor(() -> pendingRows() == rows + 1);
        mMain.resume();
        return main;
    }

    @Test
    public void sdkLicenceRefusedFromStartEndsInNoMatch() throws Exception {
        // There is no sdkInitialized call here, so with the licence refused the recording ends in
        // no match and nothing is added to history.
        MainActivity main = home();
        playIntoMic(audio("gn1001"));
        TrackingActivity tracking = tapTrackingButton(main);
        waitFor(() -> shown(tracking) instanceof NoMatchFragment);
        assertNull(HistoryHolder.getHistory().get("gn1001"));
    }

    @Test
    public void songIsIdentifiedOpensItsTrackPageAndAddsHistoryRow() throws Exception {
        MainActivity main = home();
        sdkInitialized();
        playIntoMic(audio("gn1002"));
        TrackingActivity tracking = tapTrackingButton(main);
        waitFor(() -> HistoryHolder.getHistory().get("gn1002") != null);
        assertEquals("Northbound", HistoryHolder.getHistory().get("gn1002").getTrackName());
        Intent[] next = new Intent[1];
        // The track page start is polled for after the history row appears, since it may come
        // later.
        waitFor(() -> (next[0] = shadowOf(tracking).getNextStartedActivity()) != null);
        Activity details = StandIn.launch(next[0]);
        assertEquals(DetailsActivity.class, details.getClass());
        waitFor(() -> StandIn.texts(details.getWindow().getDecorView()).contains("Northbound"));
    }

    @Test
    public void noiseShowsNoMatchWithSuggestionsAndTryAgain() throws Exception {
        MainActivity main = home();
        sdkInitialized();
        playIntoMic(audio("noise"));
        TrackingActivity tracking = tapTrackingButton(main);
        waitFor(() -> shown(tracking) instanceof NoMatchFragment);
        View noMatch = shown(tracking).getView();
        // Rows of the tracks the server has now (or its chart): title and artist from its catalogue.
        ViewGroup list = noMatch.findViewById(R.id.list_items_root);
        waitFor(() -> list.getChildCount() > 0);
        // The first row's text must appear as a quoted string in the catalogue JSON, such as a
        // title or an artist.
        assertTrue(catalogue().toString().contains("\"" + StandIn.texts(list).get(0) + "\""));
        // Try again on the no-match screen goes back to listening in the same activity, so
        // TrackingFragment is shown again.
        noMatch.findViewById(R.id.tracking_button_image).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(tracking) instanceof TrackingFragment);
    }

    @Test
    public void silenceEndsInNoMatch() throws Exception {
        MainActivity main = home();
        sdkInitialized();
        playIntoMic(audio(null));
        TrackingActivity tracking = tapTrackingButton(main);
        waitFor(() -> shown(tracking) instanceof NoMatchFragment);
    }

    @Test
    public void audioSearchClosedInCountryShowsServiceClosed() throws Exception {
        MainActivity main = home();
        // With audio search closed everywhere, the tap shows the closed dialog instead of starting
        // TrackingActivity, and the finally block opens search again for later tests of the class.
        serverAudioSearch(false);
        try {
            main.findViewById(R.id.tracking_button).findViewById(R.id.tracking_button_image).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertNotNull(main.getFragmentManager().findFragmentByTag("ServiceIsClosedErrorMessageDialog"));
        } finally {
            serverAudioSearch(true);
        }
    }

    /** The server opens or closes audio search in its countries; the app reloads its country. */
    private static void serverAudioSearch(boolean open) throws Exception {
        for (java.util.Map.Entry<String, JsonElement> country : sData.getAsJsonObject("countries").entrySet()) {
            country.getValue().getAsJsonObject().getAsJsonObject("enablers").getAsJsonObject("features")
                    .addProperty("musicAudioSearch", open);
        }
        // Waits for the first country load before refreshing, then waits until the refreshed flag
        // equals the wanted state.
        waitFor(() -> CountryFeatureManager.getInstance().isLoaded());
        CountryFeatureManager.getInstance().refresh();
        waitFor(() -> CountryFeatureManager.getInstance().isMusicAudioSearchAvailable() == open);
    }

    @Test
    public void offlineRecordingIsKeptAsPendingSearchAndShownInDrawer() throws Exception {
        MainActivity main = recordOffline("gn1003");
        TextView badge = main.findViewById(R.id.badger);
        // The badge shows the full pending count, which can include searches kept by earlier
        // tests.
        assertEquals(String.valueOf(PendingSearchHolder.getInstance().getCount()),
                badge.getText().toString());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Runs a second of posted main-thread work so the drawer has opened before its menu is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_pending_items).isVisible());
        menu.performIdentifierAction(R.id.nav_pending_items, 0);
        assertEquals(PendingSearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingSearchesAreIdentifiedLaterAndSavedToHistory() throws Exception {
        MainActivity main = recordOffline("gn1004");
        // The app is put back online before identify-all is tapped, so the pending lookups can go
        // through.
        online(true);
        main.findViewById(R.id.identify_all_pending_items_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PendingSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity pending = Robolectric.buildActivity(PendingSearchActivity.class, intent).setup().get();
        View ok = pending.findViewById(R.id.pending_items_ok_button);
        // The OK button turning visible marks that identification has finished, and at least one
        // result must then be listed.
        waitFor(() -> ok.getVisibility() == View.VISIBLE);
        RecyclerView found = pending.findViewById(R.id.pending_items_result_list);
        assertTrue(found.getAdapter().getItemCount() > 0);
        ok.performClick();
        assertTrue(pending.isFinishing());
        assertEquals("Glass Garden", HistoryHolder.getHistory().get("gn1004").getTrackName());
        assertEquals(0, PendingSearchHolder.getInstance().getCount());
    }

    @Test
    public void liveKeyOnLockedScreenWakesAndStartsRecognition() {
        // Restricted input mode makes the keyguard read as locked, so the live key start counts as
        // one from the locked screen.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        MainActivity main = home(new Intent("com.sonyericsson.extras.livekey")
                .setClass(RuntimeEnvironment.getApplication(), WidgetHandlerActivity.class)
                .putExtra("com.sonyericsson.extras.livekey.state", 0));
        // The screen is woken through a wake lock that is still held, and tracking starts at once
        // without a button tap.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(Tracking.startedFromLockedScreen());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), intent.getComponent().getClassName());
        // The locked-screen flag is cleared here because tearDown does not reset it.
        Tracking.unflagAsStartedFromLockedScreen();
    }
}
