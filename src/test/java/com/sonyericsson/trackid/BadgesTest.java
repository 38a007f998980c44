/*
 * Checks that a pending search count reaches both badges. A launcher is registered for the
 * MAIN/HOME intent, one pending search is stored, and the home screen is started. The test then
 * waits until the latest broadcast carries the store's current count. It checks that broadcast's
 * action and package extra, and that the drawer badge shows the same count as a visible, non-zero
 * value.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.pendingsearch.PendingItem;
import com.sonyericsson.trackid.pendingsearch.PendingSearch;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pending search count on the drawer icon and on the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    @Test
    public void pendingSearchCountShowsOnDrawerAndLauncherIcons() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.sec.android.app.launcher";
        launcher.activityInfo.name = "Launcher";
        launcher.activityInfo.applicationInfo = new ApplicationInfo();
        // Any MAIN/HOME query now resolves to this launcher, with its activityInfo and
        // applicationInfo filled so code reading them meets no nulls.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);

        // A search stored while offline: the home screen shows it once the store has read it back.
        final PendingSearch pending = PendingSearchHolder.getInstance();
        pending.add(new PendingItem("pending-1", new byte[] {1, 2, 3}, System.currentTimeMillis()));
        // dataUpdated follows add so that the store's listeners are told of the new item before
        // the home screen starts.
        pending.dataUpdated();
        Activity main = Drawer.home().get();
        final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Reads only the latest broadcast, with -1 as the default when badge_count is missing, so
        // the wait ends only when the count sent matches the store's count.
        Drawer.await(() -> !broadcasts.isEmpty() && pending.getCount()
                == broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));

        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        TextView drawerBadge = main.findViewById(R.id.badger);
        assertEquals(String.valueOf(pending.getCount()), drawerBadge.getText().toString());
        assertEquals(View.VISIBLE, drawerBadge.getVisibility());
        // Checked last, so that an empty store whose count of 0 matches the broadcast and the
        // drawer badge still fails the test.
        assertTrue(pending.getCount() > 0);
    }
}
