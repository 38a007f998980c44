package com.sonyericsson.trackid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sonyericsson.trackid.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import standin.server.StandInServer;

/**
 * The start command (see README): under Robolectric, the app's host here, starts the server
 * stand-in and points the app's server setting at it, starts the app through its launcher intent,
 * accepts the consent, opens the Discover tab, prints the texts on the screen and saves a picture
 * of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        JsonObject data = StandInServer.data();
        StandInServer server = StandInServer.start(data);
        StandIn.pointAppAt(server.url());
        StandIn.hostPlaysPreviews();
        Activity activity = StandIn.startAndAccept();
        if (activity instanceof MainActivity) {
            ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
            final View screen = activity.getWindow().getDecorView();
            final String firstTitle = data.getAsJsonArray("tracks").get(0).getAsJsonObject()
                    .get("title").getAsString();
            StandIn.waitFor("the Discover page", () -> StandIn.texts(screen).contains(firstTitle));
        }
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
