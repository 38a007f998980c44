/*
 * Backs up a local match to the server as a logged-in user, then deletes all history from the
 * settings menu. The test checks that local rows and stored items are gone, that the user is
 * logged out, and that the server list is empty. The helpers come from ServerHistory and
 * HistoryTest.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sonyericsson.trackid.activity.settings.SettingsActivity;
import com.velnenor.trackidcommon.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Delete all from the settings of a logged-in user clears the local and the server history and
 * logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDeleteAllTest extends ServerHistory {

    @Test
    public void deleteAllClearsLocalHistoryAndLogsOut() throws Exception {
        // serverTracks(device) is used to read the server's list for the account.
        String[] device = otherDevice();
        HistoryTest.match("gn1001", "Paper Lanterns");
        ActivityController<? extends Activity> setup = logIn();
        // The server must hold gn1001 before the delete, or an empty server list afterwards would
        // prove nothing.
        StandIn.waitFor("posted", () -> {
            try {
                return serverTracks(device).contains("gn1001");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The activity that logIn returned is torn down before settings start.
        setup.pause().stop().destroy();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The menu item must exist, since clickMenuItem on a missing id would not show the
        // confirmation dialog.
        assertNotNull(shadowOf(settings).getOptionsMenu().findItem(R.id.menu_delete_history_backup));
        shadowOf(settings).clickMenuItem(R.id.menu_delete_history_backup);
        // Idling the looper lets the dialog show, so getLatestDialog returns it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no titles given, this waits until the History tab shows no rows.
        HistoryTest.awaitTitles(mMain);
        HistoryTest.await(() -> HistoryTest.stored().isEmpty());
        StandIn.waitFor("logged out", () -> !Login.isUserLoggedIn());
        assertFalse(Login.isUserLoggedIn());
        // Polls the server separately, because clearing the server history is its own step.
        StandIn.waitFor("server history deleted", () -> {
            try {
                return serverTracks(otherDevice()).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
