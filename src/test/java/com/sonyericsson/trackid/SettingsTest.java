/*
 * Drives the settings and debug screens, each opened from a new home screen through Drawer. The
 * tests toggle the notifications switch, confirm delete-all from the menu, tap the about, legal
 * and link rows, and set the server URL in the debug preferences. Each test then checks the stored
 * preferences, the history, the sign-in state or the intents that were started. offMain lets a
 * blocking call run on a worker thread while the test thread keeps idling the main looper, so
 * answers posted there still arrive.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sonyericsson.trackid.activity.debug.DebugActivity;
import com.sonyericsson.trackid.activity.settings.ConfirmDeleteDialog;
import com.sonyericsson.trackid.activity.settings.SettingsActivity;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.login.FacebookLogin;
import com.velnenor.trackidcommon.login.Login;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** The settings screen and the debug screen, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each call opens a new home screen and a new settings activity, so a test that needs one
     * instance holds the returned activity.
     */
    private static Activity settings() {
        return Drawer.open(Drawer.home().get(), R.id.nav_settings, SettingsActivity.class).get();
    }

    @Test
    public void notificationsSwitchStoresThePreference() {
        ListView list = settings().findViewById(R.id.settings_list);
        // Row 0 of the settings list is the notifications row. Its switch is found inside the view
        // that the adapter builds for it.
        Switch notifications = list.getAdapter().getView(0, null, list).findViewById(R.id.settings_switch);
        // Notifications start out enabled.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // Each check passes a default that is the opposite of the expected value, so it passes
        // only if the click really stored a value.
        assertFalse(Settings.getBool(Settings.Feature.NOTIFICATIONS_ENABLE, true));
        notifications.performClick();
        assertTrue(Settings.getBool(Settings.Feature.NOTIFICATIONS_ENABLE, false));
    }

    @Test
    public void deleteAllEmptiesHistoryAndSignsOut() {
        FacebookLogin.setLoggedIn(true);
        History history = HistoryHolder.getHistory();
        history.add(new HistoryItem(System.currentTimeMillis(), "gn-1", "Title", "Artist", "Album"));
        Activity settings = settings();
        assertTrue(shadowOf(settings).clickMenuItem(R.id.menu_delete_history_backup));
        // The confirm dialog is a fragment added through a transaction, so the looper is idled
        // before the dialog is looked up by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag(ConfirmDeleteDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again lets any work the positive button posts to the main looper run before
        // history and sign-in are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, history.size());
        assertFalse(Login.isUserLoggedIn());
    }

    @Test
    public void aboutShowsTheVersionAndTheOtherRowsOpenLegalTermsAndPrivacy() throws Exception {
        Activity settings = settings();
        ListView list = settings.findViewById(R.id.settings_list);
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        // Row 1 shows the package's versionName formatted with the settings_version string.
        assertEquals(settings.getString(R.string.settings_version, version), ((TextView) list.getAdapter()
                .getView(1, null, list).findViewById(R.id.text2)).getText().toString());
        // Row 2 adds the legal dialog fragment. Rows 3 and 4 each start a VIEW intent whose data
        // is a web link.
        list.performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getFragmentManager().findFragmentByTag(LegalDialogFragment.TAG) != null);
        for (int row : new int[] {3, 4}) {
            list.performItemClick(null, row, 0);
            Intent link = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString().startsWith("http"));
        }
    }

    @Test
    public void serverUrlSetInDebugScreenIsUsedAfterRestart() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.data());
        try {
            Activity debug = Drawer.open(Drawer.home().get(), R.id.nav_debug, DebugActivity.class).get();
            PreferenceFragment fragment = (PreferenceFragment) debug.getFragmentManager()
                    .findFragmentById(android.R.id.content);
            ListPreference url = (ListPreference) fragment.findPreference(debug.getString(R.string.key_server_url));
            // The change listener is called directly, as a tap would call it, and it must accept
            // the URL. setValue then stores the URL as the preference.
            assertTrue(url.getOnPreferenceChangeListener().onPreferenceChange(url, server.url()));
            url.setValue(server.url());
            // The restarted app's start-up discovery.
            assertTrue(offMain(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ServerApiManager.bootstrap();
                }
            }));
            // Getting the server's URL back shows that discovery used the debug setting.
            assertEquals(server.url(), ServerApiManager.getDiscoveryUrl());
        } finally {
            server.stop();
        }
    }

    /** Runs a blocking call on a worker thread while the main looper delivers its answers. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on a plain thread while this thread idles the main looper every 5 ms. A
        // call that waits on a main-thread delivery therefore cannot hang. There is no time limit
        // here. get rethrows a failure of the call wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return task.get();
    }
}
