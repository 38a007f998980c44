/*
 * Shows one confirmation dialog when started with the integer extra "update.version" set to 0, and
 * finishes at once for any other value, including a missing extra, which reads as -1. onCreate
 * prepares the preferences and the inflater that onCreateDialog then uses, so dialog id 1 only
 * works after the 0 case has run. The OK and Cancel handlers and the dismiss listener each receive
 * this activity and the checkbox from the inflated layout.
 */
package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.common.AppConfig;

public class AppVersionActivity extends Activity {

    /**
     * Assigned only in the 0 case of onCreate; stays null when the activity finishes straight
     * away.
     */
    SharedPreferences mPreferences;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int updateLevel = intent.getIntExtra("update.version", -1);
        switch( updateLevel ) {
            case 0:
                // Private preferences named "TrackID3", opened only on the path that goes on to
                // show the dialog.
                mPreferences = getSharedPreferences( "TrackID3", MODE_PRIVATE );
                mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Uses the managed-dialog API, so the system calls onCreateDialog with id 1 the
                // first time and reuses that dialog afterwards.
                showDialog(1);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            // mInflater was set in onCreate before showDialog, so it is not null here.
            View ad_view = mInflater.inflate(R.layout.facebook_warn, null);
            TextView tv = (TextView)ad_view.findViewById(R.id.message);
            tv.setText(getApplicationContext().getString(R.string.ti_textview_market_dialog_message_txt));
            tv.setTextSize(18);
            CheckBox cb = (CheckBox)ad_view.findViewById(R.id.checkbox);
            adb.setView(ad_view);
            adb.setPositiveButton(R.string.ti_button_ok_txt, new ConfirmClickListener(this,cb));
            adb.setNegativeButton(R.string.ti_button_cancel_txt, new CancelClickListener(this,cb));
            adb.setTitle(R.string.ti_textview_market_dialog_title_txt);

            AlertDialog ad = adb.create();
            // On tablets a custom title view from ti_dialog_title replaces the builder's title and
            // shows the same string.
            if(AppConfig.isTablet()){
                View titleView = mInflater.inflate(R.layout.ti_dialog_title, null);
                ((TextView)titleView.findViewById(R.id.title)).setText(R.string.ti_textview_market_dialog_title_txt);            
                ad.setCustomTitle(titleView);    
            }
            
            // Runs on any dismissal, including after a button press, and also receives the
            // checkbox state.
            ad.setOnDismissListener(new DialogDismissListener(this, cb));
            return ad;
        }
        // Any other id goes to the default handling.
        return super.onCreateDialog(id);
    }

}
