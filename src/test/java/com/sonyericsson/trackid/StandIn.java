package com.sonyericsson.trackid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.trackid.activity.WidgetHandlerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the server stand-in (stubs/standin/server): points the app's debug server
 * setting at it before the app starts, starts the app and waits for what it loads.
 */
final class StandIn {

    /** Writes the discovery url into the app's debug server setting. */
    static void pointAppAt(String url) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.debug_configurations_file_name),
                Context.MODE_PRIVATE).edit().putString(context.getString(R.string.key_server_url), url).commit();
    }

    /** Starts the app through its launcher intent, accepts the consent, returns the next screen. */
    static Activity startAndAccept() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Robolectric.buildActivity(WidgetHandlerActivity.class, intent).setup().get();
        Intent consentIntent = shadowOf(launcher).getNextStartedActivity();
        Activity consent = launch(consentIntent);
        consent.findViewById(R.id.onboarding_positive_button).performClick();
        shadowOf(launcher).receiveResult(consentIntent, shadowOf(consent).getResultCode(), null);
        return launch(shadowOf(launcher).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) {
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
    static List<String> texts(View view) {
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
