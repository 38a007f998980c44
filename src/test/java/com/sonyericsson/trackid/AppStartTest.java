/*
 * Checks each non-launcher way to start the app: the manifest must resolve the intent to
 * WidgetHandlerActivity, and that activity then starts the next screen. The before step accepts
 * the disclaimer, grants RECORD_AUDIO and clears the auto-start flag. A true shouldAutoStart can
 * therefore only come from the start under test. The recognition cases build MainActivity from the
 * forwarded intent and expect it to start TrackingActivity. The live key cases also cover the wake
 * lock and the ignored key release.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;

import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.activity.tracking.TrackingActivity;
import com.sonyericsson.trackid.tracking.Tracking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The ways the app starts besides the launcher: each action, resolved through the manifest,
 * reaches its screen through WidgetHandlerActivity and its start strategy.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application mApp;
    /**
     * Kept so that a test can drive the handler's later lifecycle, as the wake lock test does with
     * pause.
     */
    private ActivityController<WidgetHandlerActivity> mHandler;

    @Before
    public void consented() {
        mApp = RuntimeEnvironment.getApplication();
        ApplicationInitializer.getInstance().storeDisclaimerAccepted();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Tracking.flagAutoStart(false);
    }

    /** Starts the app with the intent as the system would and returns the next screen's intent. */
    private Intent start(Intent intent) {
        assertEquals(WidgetHandlerActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        mHandler = Robolectric.buildActivity(WidgetHandlerActivity.class, intent).setup();
        // Null when the handler started nothing, as for the live key release.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private Activity home(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private void assertRecognitionStarts(Intent next) {
        assertTrue(Tracking.shouldAutoStart());
        home(next);
        // With auto-start set, MainActivity's own next started activity must be TrackingActivity.
        Intent tracking = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
    }

    @Test
    public void fmRadioStartsRecognition() {
        assertRecognitionStarts(start(new Intent("com.sonyericsson.trackid.intent.action.LAUNCH")));
    }

    @Test
    public void liveKeyOnLockedScreenHoldsWakeLockAndStartsRecognition() {
        // Restricted input mode makes the keyguard report a locked screen.
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        Intent next = start(new Intent("com.sonyericsson.extras.livekey")
                .putExtra("com.sonyericsson.extras.livekey.state", 0));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertTrue(Tracking.startedFromLockedScreen());
        assertRecognitionStarts(next);

        // Cancelling clears only the locked-screen flag; the wake lock stays held until the
        // handler pauses.
        LocalBroadcastManager.getInstance(mApp).sendBroadcastSync(
                new Intent("com.velnenor.acr.ACTION_RECOGNITION_CANCELED"));
        assertFalse(Tracking.startedFromLockedScreen());
        mHandler.pause();
        assertFalse(lock.isHeld());
    }

    @Test
    public void liveKeyReleaseIsIgnored() {
        assertNull(start(new Intent("com.sonyericsson.extras.livekey")
                .putExtra("com.sonyericsson.extras.livekey.state", 1)));
    }

    @Test
    public void liveTracksLinkOpensLiveTab() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("music://tracks.example/tracks/live"),
                "application/com.velnenor.acr.music.tracks.live+json");
        Activity main = home(start(view));
        // Idling runs the queued main-thread work before the selected tab is read; the live tracks
        // link must select tab index 2.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getSelectedTabPosition());
    }
}
