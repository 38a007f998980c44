package com.sonyericsson.trackid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.activity.onboarding.OnBoardingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the server stand-in (stubs/standin/server): points the app's debug server
 * setting at it before the app starts, starts the app and waits for what it loads.
 */
public final class StandIn {

    /** Writes the discovery url into the app's debug server setting. */
    public static void pointAppAt(String url) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.debug_configurations_file_name),
                Context.MODE_PRIVATE).edit().putString(context.getString(R.string.key_server_url), url).commit();
    }

    /**
     * The host's media player plays what the stand-in serves: a WAV lasts as long as its data, a
     * stream reports itself fully buffered once it plays, and an unreachable one fails as a stream
     * does (an error, then completion).
     */
    static void hostPlaysPreviews() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info;
            try (DataInputStream in = new DataInputStream(
                    new URL(ReflectionHelpers.getField(source, "dataSource")).openStream())) {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                in.readFully(header.array());
                info = new ShadowMediaPlayer.MediaInfo((int) (header.getInt(40) * 1000L / header.getInt(28)), 0);
                info.scheduleEventAtOffset(1, (player, shadow) -> ((MediaPlayer.OnBufferingUpdateListener)
                        ReflectionHelpers.getField(player, "mOnBufferingUpdateListener")).onBufferingUpdate(player, 100));
            } catch (IOException e) {
                info = new ShadowMediaPlayer.MediaInfo(1000, 0);
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
    }

    /**
     * Starts the app through its launcher intent, accepts the consent if asked, returns the next
     * screen.
     */
    static Activity startAndAccept() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Robolectric.buildActivity(WidgetHandlerActivity.class, intent).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(OnBoardingActivity.class.getName())) {
            Activity consent = launch(next);
            consent.findViewById(R.id.onboarding_positive_button).performClick();
            shadowOf(launcher).receiveResult(next, shadowOf(consent).getResultCode(), null);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        return launch(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (at most 30 s). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
