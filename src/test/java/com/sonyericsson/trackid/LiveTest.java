package com.sonyericsson.trackid;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import standin.server.StandInServer;

/**
 * The Live tab against the server stand-in's live list.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Test
    public void liveTabListsTheServersTracksAndFetchesTheirPreviewsByRange() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.data());
        try {
            StandIn.pointAppAt(server.url());
            Activity main = StandIn.startAndAccept();
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
            View list = main.findViewById(R.id.live_list_view);
            StandIn.waitFor("live tracks", () -> StandIn.texts(list).containsAll(
                    Arrays.asList("Northbound", "The Lowfields", "SWEDEN")));
            main.findViewById(R.id.live_audio_button).performClick();
            // 6 s of play at the app's assumed 15 KiB/s: bytes 0-92160 of a longer preview.
            File cache = main.getCacheDir();
            StandIn.waitFor("a preview's first 92161 bytes", () -> {
                for (File part : cache.listFiles((dir, name) -> name.startsWith("streamTemp"))) {
                    try {
                        byte[] bytes = Files.readAllBytes(part.toPath());
                        if (bytes.length == 92161 && new String(bytes, 0, 4, "US-ASCII").equals("RIFF")) {
                            return true;
                        }
                    } catch (IOException released) {
                        // The app deletes a preview's file when it lets the preview go.
                    }
                }
                return false;
            });
        } finally {
            server.stop();
        }
    }
}
