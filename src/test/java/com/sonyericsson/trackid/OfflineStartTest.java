/*
 * Starts the app with no active network and a discovery URL whose port was just freed, and waits
 * for the bundled home: a HistoryCard somewhere in the view tree and the no-network view shown.
 * While it shows, the app must not count as initiated and must not show the server's "Your music".
 * The test then starts a StandInServer, points the app at it, reports a connected Wi-Fi network
 * and broadcasts the connectivity change. It then waits until the server's home text appears and
 * the app counts as initiated.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sonyericsson.trackid.flux.cards.HistoryCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;

import standin.server.StandInServer;

/**
 * Start while the server can't be reached: the app's offline path with its bundled home page,
 * then its retry of the bootstrap when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @Test
    public void bundledHomeWhileServerIsDownThenServersPagesWhenNetworkReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // A null active network info makes the connectivity manager report no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Binding port 0 takes a free port, and the socket closes when the try block ends, so the
        // app is pointed at a port freed just before it starts.
        try (ServerSocket closed = new ServerSocket(0)) {
            StandIn.pointAppAt("http://127.0.0.1:" + closed.getLocalPort() + "/discovery");
        }
        Activity main = StandIn.startAndAccept();
        final View screen = main.getWindow().getDecorView();
        StandIn.waitFor("bundled home", () -> find(screen, HistoryCard.class)
                && screen.findViewById(R.id.no_network_view).isShown());
        // Initiation needs a successful bootstrap, which cannot happen while the server is
        // unreachable.
        assertFalse(ApplicationInitializer.isAppInitiated());
        assertFalse(StandIn.texts(screen).contains("Your music"));

        StandInServer server = StandInServer.start(StandInServer.data());
        try {
            StandIn.pointAppAt(server.url());
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));
            // The explicit broadcast delivers the change to the app's connectivity receivers,
            // which then retry the bootstrap against the new URL.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            StandIn.waitFor("server's home", () -> StandIn.texts(screen).contains("Your music"));
            assertTrue(ApplicationInitializer.isAppInitiated());
        } finally {
            // Stops the server in finally so a failed wait does not leave it running for later
            // tests.
            server.stop();
        }
    }

    /**
     * Depth-first search that returns true at the first view of the given type; a non-group view
     * that does not match ends its branch with false.
     */
    private static boolean find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (find(((android.view.ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
