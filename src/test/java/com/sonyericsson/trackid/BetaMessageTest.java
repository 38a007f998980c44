/*
 * Starts a StandInServer whose versions data marks a beta build with a message, accepts the
 * disclaimer, and expects a dialog showing that message. After the positive button is clicked, the
 * app is launched again with the same intent. There must then be no fragment tagged
 * VersionVerifier, so the message does not show a second time for that version.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * The server's update check carries a beta message.
 */
@RunWith(RobolectricTestRunner.class)
public class BetaMessageTest {

    @Test
    public void betaMessageShowsOncePerVersion() throws Exception {
        JsonObject data = StandInServer.data();
        // Both properties go into the data before the server starts, so the first update check
        // already sees them.
        data.getAsJsonObject("versions").addProperty("beta", true);
        data.getAsJsonObject("versions").addProperty("betaMessage", "A test build");
        StandInServer server = StandInServer.start(data);
        try {
            StandIn.pointAppAt(server.url());
            Activity main = StandIn.startAndAccept();
            StandIn.waitFor("the beta message", () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("A test build",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the work queued by the click finish before the relaunch checks what was
            // stored.
            ShadowLooper.idleMainLooper();

            Activity again = StandIn.launch(main.getIntent());
            ShadowLooper.idleMainLooper();
            assertNull(again.getFragmentManager().findFragmentByTag("VersionVerifier"));
        } finally {
            server.stop();
        }
    }
}
