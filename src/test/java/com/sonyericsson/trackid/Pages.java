package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.trackid.activity.WidgetHandlerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening and using flux pages in tests: deep links into the app, waiting for texts, tapping them.
 */
final class Pages {

    /** Opens a VIEW link through the app's entry it resolves to and returns the screen it starts. */
    static Activity viewLink(String type, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(link), type)
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(WidgetHandlerActivity.class.getName(), entry.activityInfo.name);
        return started(Robolectric.buildActivity(WidgetHandlerActivity.class, view).setup().get());
    }

    /** Waits for the next screen the activity starts and launches it. */
    static Activity started(Activity from) {
        Intent[] next = new Intent[1];
        StandIn.waitFor("a started screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return StandIn.launch(next[0]);
    }

    /** Waits for the next intent started from the application context. */
    static Intent startedByApp() {
        Intent[] next = new Intent[1];
        StandIn.waitFor("an app intent", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitText(Activity activity, String text) {
        StandIn.waitFor(text, () -> StandIn.texts(activity.getWindow().getDecorView()).contains(text));
    }

    /** Taps the shown text: the nearest view holding it that takes clicks. */
    static void click(Activity activity, String text) {
        waitText(activity, text);
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null && found.getVisibility() == View.VISIBLE) {
                return found;
            }
        }
        return null;
    }
}
