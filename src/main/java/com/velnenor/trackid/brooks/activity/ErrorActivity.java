package com.velnenor.trackid.brooks.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sonyericsson.trackid.R;

/**
 * Watch screen that tells why a recognition attempt failed. The message is the string resource
 * id passed in the "error_msg_extra" int extra; without it the general error is shown.
 */
public class ErrorActivity extends Activity {

    /** Int extra: string resource id of the message to show. */
    public static final String ERROR_MSG_EXTRA = "error_msg_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_message);
        int message = getIntent().getIntExtra(ERROR_MSG_EXTRA, R.string.TB_GENERAL_ERROR_MSG);
        TextView text = (TextView) findViewById(R.id.watch_message);
        text.setText(message);
    }
}
