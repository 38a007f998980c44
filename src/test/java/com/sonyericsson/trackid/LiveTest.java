package com.sonyericsson.trackid;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.live.music.Mp3Downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The Live tab against the server stand-in's live list: the list, the world map's dots, and the
 * previews, cross-faded, at the default and the slow speed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTest {

    @Test
    @Config(shadows = Volumes.class)
    public void liveTabListsTracksMarksTheMapAndPlaysPreviewsCrossFadedAtTheChosenSpeed() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.data());
        // Frames run as the waits move the clock on (the live view animates without end).
        ShadowChoreographer.setPaused(true);
        // The host's extractor and decoder hand every downloaded preview on as the same samples.
        DataSource.setFileDescriptorTransform((fd, offset) -> "preview");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("preview"),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 2), new byte[3200]);
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4000, 4000, (in, out) -> out.put(in)));
        try {
            StandIn.pointAppAt(server.url());
            Activity main = StandIn.startAndAccept();
            StandIn.waitFor("the country's details", () -> CountryFeatureManager.getInstance().isLoaded());
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
            View list = main.findViewById(R.id.live_list_view);
            StandIn.waitFor("live tracks", () -> StandIn.texts(list).containsAll(
                    Arrays.asList("Northbound", "The Lowfields", "SWEDEN")));
            // The world map marks the tracks' countries with dots of their colours (a trail
            // shows one colour at a time, so two colours mean a dot).
            Set<Integer> colours = new HashSet<>();
            JsonObject live = JsonParser.parseReader(new InputStreamReader(
                    new URL(server.url().replace("/discovery", "/api/live")).openStream())).getAsJsonObject();
            for (JsonElement item : live.getAsJsonArray("data")) {
                for (JsonElement link : item.getAsJsonObject().getAsJsonObject("track").getAsJsonArray("links")) {
                    if (link.getAsJsonObject().has("dominantColor")) {
                        int colour = Color.parseColor(link.getAsJsonObject().get("dominantColor").getAsString());
                        colours.add(ColorOffset.lighter(ColorOffset.darker(colour), 0.2));
                    }
                }
            }
            View map = main.findViewById(R.id.live_view);
            StandIn.waitFor("two tracks' colours on the map", () -> {
                Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
                map.draw(new Canvas(drawn));
                Set<Integer> shown = new HashSet<>();
                for (int x = 0; x < drawn.getWidth(); x++) {
                    for (int y = 0; y < drawn.getHeight(); y++) {
                        if (colours.contains(drawn.getPixel(x, y))) {
                            shown.add(drawn.getPixel(x, y));
                        }
                    }
                }
                return shown.size() >= 2;
            });
            main.findViewById(R.id.live_audio_button).performClick();
            // 6 s of play at the app's assumed 15 KiB/s: bytes 0-92160 of a longer preview.
            awaitPreviewPart(main.getCacheDir(), 92161, 92161);
            // The next track fades in while the one before it fades out.
            List<Object[]> volumes = Volumes.SET;
            StandIn.waitFor("a live track playing", () -> !volumes.isEmpty());
            // The next track starts some 18 s of the app's time later here.
            long end = System.currentTimeMillis() + 60000;
            while (volumes.stream().allMatch(v -> v[0] == volumes.get(0)[0])) {
                assertTrue("timed out waiting for the next track", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            Object[] next = volumes.stream().filter(v -> v[0] != volumes.get(0)[0]).findFirst().get();
            StandIn.waitFor("the cross-fade", () -> volumes.stream().anyMatch(v -> v[0] == volumes.get(0)[0]
                    && (long) v[2] > (long) next[2] && (float) v[1] > 0.3f && (float) v[1] < 1f));
            // The speed selector's 1x is the slow speed: 12 s of play per track, more than the
            // stand-in's previews hold, so they come whole.
            ViewGroup speed = main.findViewById(R.id.selector);
            speed.getChildAt(0).performClick();
            StandIn.waitFor("the speed choices", () -> StandIn.texts(speed).contains("1x"));
            for (int i = 1; i < speed.getChildCount(); i++) {
                if (StandIn.texts(speed.getChildAt(i)).contains("1x")) {
                    speed.getChildAt(i).performClick();
                }
            }
            StandIn.waitFor("1x on the speed button",
                    () -> StandIn.texts(speed.getChildAt(0)).equals(Arrays.asList("1x")));
            awaitPreviewPart(main.getCacheDir(), 92162, Integer.MAX_VALUE);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPreviewWhoseDownloadStallsIsNoDownload() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server sends the first bytes of the preview and then nothing more.
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    client.getOutputStream().write(
                            "HTTP/1.1 206 Partial Content\r\nContent-Length: 92161\r\n\r\nRIFF".getBytes("US-ASCII"));
                    Thread.sleep(5000);
                } catch (Exception ended) {
                    // The test is over.
                }
            }).start();
            Mp3Downloader.download("http://127.0.0.1:" + server.getLocalPort() + "/preview", 6000);
            fail("a stalled download was taken for a preview");
        } catch (IOException expected) {
            // The read timed out.
        }
        assertTrue("a partial preview was left behind", RuntimeEnvironment.getApplication().getCacheDir()
                .listFiles((dir, name) -> name.startsWith("streamTemp")).length == 0);
    }

    /** The host's audio output, keeping each volume set with its track and time. */
    @Implements(AudioTrack.class)
    public static class Volumes extends ShadowAudioTrack {
        static final List<Object[]> SET = new CopyOnWriteArrayList<>();
        @RealObject
        private AudioTrack mTrack;

        @Implementation
        protected int setStereoVolume(float left, float right) {
            SET.add(new Object[] {mTrack, left, SystemClock.uptimeMillis()});
            return AudioTrack.SUCCESS;
        }
    }

    private static void awaitPreviewPart(File cache, int min, int max) {
        StandIn.waitFor("a preview part of " + min + " to " + max + " bytes", () -> {
            for (File part : cache.listFiles((dir, name) -> name.startsWith("streamTemp"))) {
                try {
                    byte[] bytes = Files.readAllBytes(part.toPath());
                    if (bytes.length >= min && bytes.length <= max && new String(bytes, 0, 4, "US-ASCII").equals("RIFF")) {
                        return true;
                    }
                } catch (IOException released) {
                    // The app deletes a preview's file when it lets the preview go.
                }
            }
            return false;
        });
    }
}
