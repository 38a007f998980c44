package com.velnenor.trackid.brooks.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sonyericsson.trackid.R;

/**
 * Watch screen shown when the phone found no match for the recording, or the recording was
 * stopped before a match came.
 */
public class NoMatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_message);
        TextView text = (TextView) findViewById(R.id.watch_message);
        text.setText(R.string.TB_NO_MATCH_MSG);
    }
}
