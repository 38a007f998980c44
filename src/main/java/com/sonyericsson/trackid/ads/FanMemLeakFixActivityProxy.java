package com.sonyericsson.trackid.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.TrackIdApplication;

/**
 * A proxy activity used when launching fullscreen advertisements.
 * The ad is started from this "disposable" activity instead of
 * from the caller, so the ad only gets a reference to this proxy.
 */
public class FanMemLeakFixActivityProxy extends Activity {

    private static String ORIGINAL_INTENT = "originalIntent";

    private static int counter = 0;

    private static final int ACTIVITY_FOR_RESULT_REQUEST_CODE = 123;

    static Activity activity;

    /**
     * Starts the proxy activity with the intent of an actual
     * advertisement (intent to start a fullscreen ad). The
     * proxy activity will launch the specified intent as
     * activity for result within itself, then finish.
     * @param intent The intent to start an ad.
     */
    public static void startActivityMemorySafe(Intent intent) {
        Intent intentThis = new Intent(TrackIdApplication.getAppContext(), FanMemLeakFixActivityProxy.class);
        intentThis.putExtra(ORIGINAL_INTENT, intent);
        // FLAG_ACTIVITY_NEW_TASK is needed because the proxy is started from the application
        // context, not from an activity.
        intentThis.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TrackIdApplication.getAppContext().startActivity(intentThis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The counter tracks live proxy instances. The static reference is cleared only when the
        // last one is destroyed, so an older proxy's onDestroy does not null out a newer one.
        counter--;
        if (counter == 0) {
            activity = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        counter++;
        activity = this;

        Intent intent = getIntent();
        Intent originalIntent = (Intent) intent.getParcelableExtra(ORIGINAL_INTENT);
        // The ad is started from this proxy, so the ad's result comes back here rather than to the
        // original caller.
        startActivityForResult(originalIntent, ACTIVITY_FOR_RESULT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The proxy finishes on any result, whatever the request or result code.
        finish();
    }

}
