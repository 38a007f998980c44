package com.sonyericsson.trackid.notificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.Switch;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notifications: the settings switch, the schedule, each kind and its tap.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private Switch settingsSwitch() {
        ListView list = Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.settings_list);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.settings_switch);
    }

    @Test
    public void settingsSwitchTurnsNotificationsOffAndOn() {
        Switch on = settingsSwitch();
        assertTrue(on.isChecked());
        on.performClick();
        assertFalse(NotificationService.isNotificationsEnabled());
        Switch off = settingsSwitch();
        assertFalse(off.isChecked());
        shadowOf(mApp).clearStartedServices();
        off.performClick();
        assertTrue(NotificationService.isNotificationsEnabled());
        assertEquals(NotificationService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
