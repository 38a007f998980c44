/*
 * Turns each no-network broadcast into a pending item and hands it to the shared pending search
 * model, which keeps it in memory and in the database; broadcasts with any other action are only
 * logged.
 */
package com.sonyericsson.trackid.pendingsearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.trackidcommon.util.Log;

public class PendingSearchBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.velnenor.acr.ACTION_NO_NETWORK")) {
            long millis = System.currentTimeMillis();
            // The current time serves as both the item id and its time stamp.
            PendingItem newItem = new PendingItem(String.valueOf(millis),
                    intent.getByteArrayExtra("result"), millis);

            PendingSearchHolder.getInstance().add(newItem);

            Log.d("Got pending search broadcast.");
        } else {
            Log.w("Got a broadcast intent with action: " + intent.getAction()
                    + ". This should not happen.");
        }
    }
}
