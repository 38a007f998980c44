/*
 * Filters broadcasts by action and passes only the ACR result actions and the watch recorder
 * control actions on to BrooksPhoneSenderService. It does so by turning the received intent into
 * an explicit one, so the action and extras arrive unchanged. The sender then decides what to send
 * to the watch based on that same action.
 */
package com.velnenor.trackid.extension.brooks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sonyericsson.trackid.TrackIdApplication;

/**
 * Forwards ACR result and Brooks recorder intents to the BrooksPhoneSenderService.
 */

public class BrooksPhoneReceiver extends BroadcastReceiver {

    private static final String TAG = BrooksPhoneReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no action can't match any forwarded action, so it returns early.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        Log.d(TAG, TAG + " received " + intent);

        String action = intent.getAction();

        if (TextUtils.equals("com.velnenor.acr.ACTION_MATCH_EXTENSION", action)
                || TextUtils.equals("com.velnenor.acr.ACTION_MATCH_UPDATED_EXTENSION", action)
                || TextUtils.equals("com.velnenor.acr.ACTION_NO_MATCH_EXTENSION", action)
                || TextUtils.equals("com.velnenor.acr.ACTION_NO_NETWORK_EXTENSION", action)
                || TextUtils.equals("com.velnenor.acr.ACTION_ERROR", action)
                || TextUtils.equals("com.velnenor.acr.sdk.audiosources.brooks.START_RECORDING", action)
                || TextUtils.equals("com.velnenor.acr.sdk.audiosources.brooks.STOP_RECORDING", action)
                || TextUtils.equals("com.velnenor.acr.sdk.audiosources.brooks.STOP_SENDING_MESSAGES", action)
                || TextUtils.equals("com.velnenor.acr.sdk.audiosources.brooks.RELEASE_RECORDER", action)) {
            // setClass makes the received intent explicit for the sender service and keeps its
            // action and extras, such as the result extra the match actions carry.
            intent.setClass(TrackIdApplication.getAppContext(), BrooksPhoneSenderService.class);
            TrackIdApplication.getAppContext().startService(intent);
        }
    }
}
