/*
 * Edits the server data so the Discover playlist starts with a preview the server cannot serve and
 * has one more item appended, then starts the app on the Discover tab. Through the mini player the
 * test plays, pauses and skips previews, expecting the unreachable one to give an error toast and
 * give way to the next. Audio focus loss pauses playback and regaining focus resumes it, and a
 * noisy broadcast pauses it. find is shared with PreviewRecordingTest.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Previews of a flux page through the mini player, played by the host's player.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void miniPlayerPlaysPausesAndGoesOnPastAnUnreachablePreview() throws Exception {
        // The same JsonObject is handed to the server and then edited below, before the app is
        // pointed at the server.
        JsonObject data = StandInServer.data();
        StandInServer server = StandInServer.start(data);
        try {
            // The page's playlist starts with a preview the server does not have.
            data.getAsJsonObject("flux").getAsJsonObject("pages").getAsJsonObject("discover")
                    .getAsJsonArray("previewPlaylists").get(0).getAsJsonObject().getAsJsonArray("previewItems")
                    .set(0, JsonParser.parseString("{\"previewId\": \"gone\", \"track\": \"Gone\", \"previewUrl\": \""
                            + server.url().replace("discovery", "media/gone.wav") + "\"}"));
            // Appends the first preview item as read from a new StandInServer.data() call, since
            // index 0 of this tree was just replaced.
            data.getAsJsonObject("flux").getAsJsonObject("pages").getAsJsonObject("discover")
                    .getAsJsonArray("previewPlaylists").get(0).getAsJsonObject().getAsJsonArray("previewItems")
                    .add(StandInServer.data().getAsJsonObject("flux").getAsJsonObject("pages")
                            .getAsJsonObject("discover").getAsJsonArray("previewPlaylists").get(0)
                            .getAsJsonObject().getAsJsonArray("previewItems").get(0));
            StandIn.pointAppAt(server.url());
            StandIn.hostPlaysPreviews();
            Activity main = StandIn.startAndAccept();
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
            View screen = main.getWindow().getDecorView();
            View player = main.findViewById(R.id.mini_music_player);
            MusicStreamPlayer previews = MusicStreamPlayer.getInstance();
            StandIn.waitFor("previews", () -> find(screen, "Play Copper Sky") != null);
            find(screen, "Play Copper Sky").performClick();
            StandIn.waitFor("first preview", () -> previews.isPlaying() && StandIn.texts(player).contains("Copper Sky"));
            // The data warning fragment exists once the first preview plays.
            assertNotNull(main.getFragmentManager().findFragmentByTag("DataConsumptionDialogFragment"));
            player.findViewById(R.id.play_pause_button_container).performClick();
            // Pausing is checked at once, without waiting.
            assertFalse(previews.isPlaying());
            player.findViewById(R.id.go_next_song_button).performClick();
            StandIn.waitFor("second preview", () -> previews.isPlaying() && StandIn.texts(player).contains("Glass Garden"));
            // Next wraps to the unreachable one, which fails and gives way to the one after it.
            player.findViewById(R.id.go_next_song_button).performClick();
            StandIn.waitFor("preview after it", () -> previews.isPlaying() && StandIn.texts(player).contains("Paper Lanterns"));
            // The error toast comes from the failed preview before the player moves on.
            assertEquals(main.getString(R.string.play_preview_error_message), ShadowToast.getTextOfLatestToast());
            AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
            // Takes the listener from the last focus request, so the test can report focus changes
            // as the system would.
            AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            assertFalse(previews.isPlaying());
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            assertTrue(previews.isPlaying());
            // Headphones unplugged.
            main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            // The noisy broadcast is delivered asynchronously, so the pause is awaited.
            StandIn.waitFor("pause", () -> !previews.isPlaying());
        } finally {
            server.stop();
        }
    }

    /** The clickable view holding the text; scrolls lists on while it is not there. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            if (view instanceof RecyclerView && view.isShown()) {
                view.scrollBy(0, 200);
            }
        }
        return null;
    }
}
