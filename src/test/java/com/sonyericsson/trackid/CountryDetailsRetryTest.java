/*
 * Removes SE from the server's countries data, so the bootstrap succeeds but the country's details
 * fail. It then fakes the network dropping and coming back, each with a connectivity broadcast. SE
 * is restored between the two broadcasts, so only a retry after the reconnect can succeed. The
 * test passes once ApplicationInitializer reports the app initialized.
 */
package com.sonyericsson.trackid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnenor.trackidcommon.util.ServerApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Start where the bootstrap works but the country's details fail once: the app retries its
 * discovery when the network comes back and then becomes initialized.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryDetailsRetryTest {

    @Test
    public void versionIsCheckedWhenNetworkReturnsAfterCountryDetailsFailed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The current network info is saved so that the same object can be restored later to mark
        // the network as back.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        JsonObject data = StandInServer.data();
        // remove returns the element, which is kept so the same details can be added back before
        // the reconnect.
        JsonElement sweden = data.getAsJsonObject("countries").remove("SE");
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            StandIn.startAndAccept();
            StandIn.waitFor("bootstrap", () -> ServerApiManager.getServerApis() != null);

            // The network drops; when it returns the server has the country's details again.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling delivers the offline broadcast before the network returns, so the app sees a
            // real drop rather than two changes at once.
            ShadowLooper.idleMainLooper();
            data.getAsJsonObject("countries").add("SE", sweden);
            shadowOf(connectivity).setActiveNetworkInfo(online);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            StandIn.waitFor("app initialized", ApplicationInitializer::isAppInitiated);
        } finally {
            server.stop();
        }
    }
}
