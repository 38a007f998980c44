/*
 * Shows a closed-service screen and, when created, logs the user out and deletes the locally
 * stored history.
 */
package com.sonyericsson.trackid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sonyericsson.trackid.flux.data.DataPrediction;
import com.sonyericsson.trackid.flux.ui.FluxActivity;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.velnenor.trackidcommon.login.Login;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * Holds Flux closed service fragment and logouts user and clears the history
 */

public class ServiceIsClosedActivity extends FluxActivity {

    /**
     * Starts new {@link ServiceIsClosedActivity}
     */
    public static void start() {
        Context context = AppContext.get();
        Intent intent = new Intent(context, ServiceIsClosedActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity. CLEAR_TOP removes activities above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putString("mimeType", "application/flux/com.velnenor.flux.closed+json");
        // DataPrediction.predict is given the extras, including the closed-service mime type,
        // before they are copied into the intent.
        DataPrediction.predict(extras, null);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login.logoutUser();
        HistoryHolder.getHistory().deleteAllLocally();
    }
}
