/*
 * Dialog-style activity that hosts the rating layout and logs when it is shown. It is started from
 * the application context, which is why FLAG_ACTIVITY_NEW_TASK is set on both paths. Leaving it
 * with the back key counts as maybe later.
 */
package com.sonyericsson.trackid.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.Log;

public class RatingActivity extends Activity {

    public static void launch(boolean backPressed) {
        Log.d("launches RatingActivity");
        Context context = TrackIdApplication.getAppContext();
        Intent intent = new Intent(context, RatingActivity.class);
        if (backPressed) {
            // After a back press the whole task is cleared; otherwise only the activities above an
            // existing instance are removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        setTitle("");
        // Taps outside the dialog do not close it, so the user leaves through its buttons or the
        // back key.
        setFinishOnTouchOutside(false);
        Analytics.trackRatingDialogPresented();
    }

    @Override
    public void onBackPressed() {
        Analytics.trackBackPressed();
        RatingConfiguration.setMaybeLater();
        super.onBackPressed();
    }

}
