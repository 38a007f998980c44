/*
 * Starts the app against one shared StandInServer, with previews played on the host, and opens the
 * Discover tab until the "Copper Sky" preview can be found. One test feeds a song into the
 * microphone while a preview plays during a recognition, expects no match for two seconds, then
 * pauses the preview and waits for the match. The other checks that the data warning appears once
 * on mobile data and that the previews go on after it. tearDown releases tracking, stops previews
 * and clears the microphone source so each test starts without the last one's state.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.tracking.ixdavan.RecognitionTest;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * What a preview of the Discover page does to a running recognition, and the data warning the
 * mini player gives on mobile data.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewRecordingTest {

    private static StandInServer sServer;
    private Activity mMain;
    private View mPlayer;
    /**
     * The player singleton, taken when each test instance is made; tearDown stops it.
     */
    private final MusicStreamPlayer mPreviews = MusicStreamPlayer.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start(StandInServer.data());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void pointAppAtServer() {
        StandIn.pointAppAt(sServer.url());
        StandIn.hostPlaysPreviews();
    }

    @After
    public void tearDown() {
        Tracking.release();
        mPreviews.stop();
        ShadowAudioRecord.clearSource();
    }

    /** Starts the app (consenting if asked) and opens the Discover tab until its previews are there. */
    private void discover() {
        mMain = StandIn.startAndAccept();
        mPlayer = mMain.findViewById(R.id.mini_music_player);
        ((TabLayout) mMain.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Waits for the preview that both tests start from; PreviewTest.find scrolls lists between
        // polls until it appears.
        StandIn.waitFor("previews", () -> preview("Copper Sky") != null);
    }

    private View preview(String track) {
        return PreviewTest.find(mMain.getWindow().getDecorView(), "Play " + track);
    }

    private void waitForPreview(String track) {
        // Waits until the player plays and the mini player shows the title, so a playing state
        // left from an earlier track does not count.
        StandIn.waitFor(track, () -> mPreviews.isPlaying() && StandIn.texts(mPlayer).contains(track));
    }

    /** As on a device, SystemClock.sleep waits; the host's clock moves on with its main looper. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class DeviceSleep extends ShadowPausedSystemClock {
        /**
         * Replaces the paused clock's sleep with a real Thread.sleep; an interrupt is caught and
         * the flag set again so callers can still see it.
         */
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    @Config(shadows = DeviceSleep.class)
    public void previewMutesTheRecordingOfARecognitionUntilItIsPaused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A null name gives audio with no song in it, so the recognition hears nothing before the
        // preview starts.
        RecognitionTest.playIntoMic(RecognitionTest.audio(null));
        discover();
        RecognitionTest.sdkInitialized();
        mMain.findViewById(R.id.tracking_button).findViewById(R.id.tracking_button_image).performClick();
        // Launches the screen that the tracking tap started, which runs the recognition.
        StandIn.launch(StandIn.nextStarted());
        preview("Copper Sky").performClick();
        waitForPreview("Copper Sky");
        // A song plays in the room; while the preview plays the recognition hears none of it.
        RecognitionTest.playIntoMic(RecognitionTest.audio("gn1002"));
        // Two seconds of wall-clock time, since recognition runs on real time while the
        // Robolectric clock is paused.
        long end = System.currentTimeMillis() + 2000;
        StandIn.waitFor("2 s", () -> System.currentTimeMillis() > end);
        // No history entry for the song yet proves the recording heard none of it while the
        // preview played.
        assertNull(HistoryHolder.getHistory().get("gn1002"));
        mPlayer.findViewById(R.id.play_pause_button_container).performClick();
        StandIn.waitFor("match", () -> HistoryHolder.getHistory().get("gn1002") != null);
    }

    @Test
    public void dataWarningShowsOnceOnMobileDataAndThePreviewsPlayOn() {
        // A new install: the warning has not been shown yet.
        ReflectionHelpers.setStaticField(DataConsumptionDialogFragment.class, "sHasShownDataConsuptionDialog", false);
        discover();
        // On Wi-Fi the first preview plays without any warning.
        network(ConnectivityManager.TYPE_WIFI);
        preview("Copper Sky").performClick();
        waitForPreview("Copper Sky");
        assertNull(warning());
        // Switching to mobile data makes the next skip raise the warning.
        network(ConnectivityManager.TYPE_MOBILE);
        mPlayer.findViewById(R.id.go_next_song_button).performClick();
        StandIn.waitFor("warning", () -> warning() != null);
        AlertDialog dialog = (AlertDialog) warning().getDialog();
        assertEquals(mMain.getString(R.string.live_warning_large_data_consumption),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor("dismissed", () -> warning() == null);
        // After the positive button the skipped-to preview still plays.
        waitForPreview("Glass Garden");
        mPlayer.findViewById(R.id.go_next_song_button).performClick();
        waitForPreview("Paper Lanterns");
        // A second skip on mobile data gives no warning, so it shows once.
        assertNull(warning());
    }

    private DialogFragment warning() {
        return (DialogFragment) mMain.getFragmentManager().findFragmentByTag("DataConsumptionDialogFragment");
    }

    private static void network(int type) {
        // Changes the network on the ConnectivityManager that NetworkMonitor holds, read by
        // reflection, so the app's own monitor sees the new type.
        shadowOf((ConnectivityManager) ReflectionHelpers.getField(NetworkMonitor.getInstance(), "connectivityManager"))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
