package com.sonyericsson.trackid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.google.GooglePlay;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.when.When;

/**
 * Shown when the server demands an update of the application. The user can only open the store
 * page or leave; the rest of the application is not reachable from here.
 */
public class ForceUpdateActivity extends AppCompatActivity {

    /**
     * Starts the screen as the only one of the application's task, so no other screen stays
     * behind it.
     *
     * @param context Any context, normally the application context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ForceUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Not a BaseActivity on purpose: its version check would start this screen again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        When.clicked(Find.view(this, R.id.force_update_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GooglePlay.launchTrackId();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the application instead of returning to a screen behind this one.
        finishAffinity();
    }
}
