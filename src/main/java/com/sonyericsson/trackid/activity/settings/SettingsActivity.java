/*
 * Builds the settings screen: onCreate makes the toolbar the action bar with an up arrow, fills
 * the list from a SettingsAdapter and passes each item click to the adapter by position. The
 * options menu gets an extra item only while Login reports a signed-in user; picking it shows the
 * confirmation dialog, and the up arrow just finishes the screen.
 */
package com.sonyericsson.trackid.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.login.Login;

/**
 * The settings screen: a list built by {@link SettingsAdapter}, and for a signed-in user a menu
 * item that deletes the history backup after a confirmation ({@link ConfirmDeleteDialog}).
 */
public class SettingsActivity extends BaseActivity {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = Find.view(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after setSupportActionBar above, so these
        // two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Final so the click listener below can reach it; the adapter decides what each row does.
        final SettingsAdapter adapter = new SettingsAdapter(this);
        ListView listView = Find.view(this, R.id.settings_list);
        listView.setAdapter(adapter);
        When.clicked(listView, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onItemClicked(position);
            }
        });
        setGoogleAnalyticsScreenName("Settings");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a signed-in user has a backup on the server to delete.
        if (Login.isUserLoggedIn()) {
            // This id must match the branch in onOptionsItemSelected that opens the dialog.
            menu.add(Menu.NONE, R.id.menu_delete_history_backup, Menu.NONE,
                    R.string.delete_history_backup_dialog_title);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate ends up here; finishing goes back to whatever screen
        // started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_delete_history_backup) {
            // The dialog goes through the platform fragment manager, not the support one used
            // elsewhere.
            new ConfirmDeleteDialog().show(getFragmentManager(), ConfirmDeleteDialog.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
