/*
 * Covers the app's runtime permission requests. The helper opens home through Drawer, taps the
 * tracking button, checks that exactly RECORD_AUDIO was requested, and optionally grants it. It
 * then delivers the answer to the activity's callback and idles the main looper, so dialogs and
 * started screens exist before the tests inspect them. A grant must start TrackingActivity, a
 * denial must give a dialog whose positive button opens a settings screen, and location with a
 * rationale must show the rationale text before the request is made.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.sonyericsson.trackid.activity.tracking.TrackingActivity;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runtime permissions: the microphone before recognition, location with its rationale. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /** Taps the tracking button on home and answers the microphone request. */
    private static Activity tapTrackingAndAnswer(int answer) {
        Activity main = Drawer.home().get();
        main.findViewById(R.id.tracking_button_image).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Pops one queued started intent, if any, so later checks of the next started activity see
        // only what the answer itself starts.
        shadowOf(main).getNextStartedActivity();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Grants the permission in the shadow as well, so a check of the permission state
            // agrees with the result array passed below.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // Robolectric shows no system permission dialog, so the test calls the result callback
        // directly with the request's own code and permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
        // Runs work posted by the callback, such as showing a dialog or starting an activity.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after the click so the dialog's follow-up, a settings intent or a permission
        // request, has happened before any assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void microphoneGrantedStartsRecognition() {
        Drawer.start(tapTrackingAndAnswer(PackageManager.PERMISSION_GRANTED), TrackingActivity.class);
    }

    @Test
    public void microphoneDeniedLeadsToTheAppSettings() {
        Activity main = tapTrackingAndAnswer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog);
        // Only the prefix is checked, so any settings action passes.
        assertTrue(shadowOf(main).getNextStartedActivity().getAction().startsWith("android.settings."));
    }

    @Test
    public void locationIsAskedAfterItsRationale() {
        Activity main = Drawer.home().get();
        // With the rationale flag on, the request first shows an explanation dialog and asks for
        // the permission only after its positive button.
        shadowOf(main.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Permissions.request(main, Permission.LOCATION);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = dialog.findViewById(R.id.permissions_dialog2_permissions_txt);
        assertTrue(text.getText().toString().contains(main.getString(R.string.permission_rational_location)));
        click(dialog);
        // The location request is recorded only after the dialog's button has been clicked.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
