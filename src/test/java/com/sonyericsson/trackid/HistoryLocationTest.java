/*
 * Turns on sendLocationData for SE, grants fine location, enables GPS and starts home. It then
 * matches before any fix, feeds a fix, and matches again. The first match starts with latitude 0
 * and takes the later fix, and the second match stores the known position. The stored helper reads
 * items straight from history.db.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.db.HistoryDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import standin.server.StandInServer;

/**
 * Where the country allows location data and the user allows location, a match keeps the known
 * position, and a fix that arrives just after a match goes to that newest item.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryLocationTest {

    @Test
    public void matchesKeepTheDevicePosition() throws Exception {
        JsonObject data = StandInServer.data();
        // Only the SE entry gains the flag, so this test relies on the app using the SE country
        // settings.
        data.getAsJsonObject("countries").getAsJsonObject("SE").getAsJsonObject("enablers")
                .getAsJsonObject("features").addProperty("sendLocationData", true);
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            // The permission is granted on the application before home starts.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE));
            // Without an enabled provider, the simulated fix below could not reach the app.
            device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            HistoryTest.startHome();
            // Matching before the history finishes loading could race with the load, so the test
            // waits for it.
            HistoryTest.await(HistoryHolder.getHistory()::isHistoryLoaded);

            HistoryTest.match("gn1001", "Paper Lanterns");
            HistoryTest.await(() -> stored("gn1001") != null);
            // No fix has arrived yet, so the item is stored with latitude 0.
            assertEquals(0, stored("gn1001").getLatitude(), 0);

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(59.33);
            fix.setLongitude(18.07);
            fix.setAccuracy(500);
            fix.setTime(System.currentTimeMillis());
            // This fix arrives after gn1001 was matched, and the wait below expects gn1001 to be
            // updated to latitude 59.33.
            device.simulateLocation(fix);
            HistoryTest.await(() -> stored("gn1001").getLatitude() == 59.33);

            HistoryTest.match("gn1002", "Copper Sky");
            HistoryTest.await(() -> stored("gn1002") != null);
            // The second match takes the already known fix, so longitude 18.07 is stored at match
            // time.
            assertEquals(18.07, stored("gn1002").getLongitude(), 0);
        } finally {
            server.stop();
        }
    }

    /**
     * Scans every stored item and returns null when the id is absent, which the waits above use as
     * "not saved yet".
     */
    private static HistoryItem stored(String id) {
        for (HistoryItem item : new HistoryDatabaseHelper().findAll()) {
            if (item.getIxdavanId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
