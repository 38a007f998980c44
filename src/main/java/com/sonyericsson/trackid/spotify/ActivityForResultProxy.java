/*
 * Lets code that holds only the application context run startActivityForResult and get the result
 * through a listener. The static method stores the target intent and listener under a new numeric
 * id in a process-wide list. It then starts this activity with that id as an extra. The activity
 * looks the entry up, launches the target for result, forwards the result to the listener, removes
 * the entry and finishes.
 */
package com.sonyericsson.trackid.spotify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;

/**
 * Starts an activity for result on behalf of a caller without an activity and
 * passes the result on to the caller's listener.
 */
public class ActivityForResultProxy extends Activity {

    private static final String TAG = ActivityForResultProxy.class.getSimpleName();
    private static final int ACTIVITY_FOR_RESULT_REQUEST_CODE = 1111;

    /**
     * Pending requests shared across calls. Each entry is removed once its result arrives.
     */
    private static ArrayList<ProxyActivityClient> sProxyActivityClients =
            new ArrayList<ProxyActivityClient>();

    /**
     * Incremented before use, so ids start at 1: the first call gets 1 and the second gets 2. An
     * id never equals the -1 used for a missing extra.
     */
    private static int sClientIdentifier = 0;

    public static void startActivityForResult(Intent spotifyAuthTokenIntent,
                                              Listener onTokenReceivedListener) {
        ProxyActivityClient proxyActivityClient =
                createProxyClient(spotifyAuthTokenIntent, onTokenReceivedListener);

        Intent intentThis = new Intent(TrackIdApplication.getAppContext(),
                ActivityForResultProxy.class);
        intentThis.putExtra("clientId", proxyActivityClient.mClientIdentifier);
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intentThis.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TrackIdApplication.getAppContext().startActivity(intentThis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProxyActivityClient proxyActivityClient = getProxyClient();
        if (proxyActivityClient != null) {
            // A non-null state means the activity is being recreated after the target was already
            // launched, so it is not launched twice.
            if (savedInstanceState == null) {
                startActivityForResult(proxyActivityClient.mTargetIntent,
                        ACTIVITY_FOR_RESULT_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d(TAG, "on activity result");

        ProxyActivityClient proxyActivityClient = getProxyClient();
        if (proxyActivityClient != null && requestCode == ACTIVITY_FOR_RESULT_REQUEST_CODE) {
            proxyActivityClient.mListener.onResult(resultCode, intent);
        } else {
            Log.e(TAG, "invalid request code or null proxy client, what happened here? "
                    + requestCode);
        }

        // The entry is dropped and the activity finished on every path. Removing null leaves the
        // list unchanged.
        sProxyActivityClients.remove(proxyActivityClient);
        finish();
    }

    private static ProxyActivityClient createProxyClient(Intent intent,
                                                         Listener listener) {
        sClientIdentifier++;

        ProxyActivityClient proxyActivityClient = new ProxyActivityClient();
        proxyActivityClient.mClientIdentifier = sClientIdentifier;
        proxyActivityClient.mListener = listener;
        proxyActivityClient.mTargetIntent = intent;

        sProxyActivityClients.add(proxyActivityClient);
        return proxyActivityClient;
    }

    private ProxyActivityClient getProxyClient() {
        Intent baseIntent = getIntent();
        // Falls back to -1 when the extra is missing, which matches no client.
        int clientIdentifier = baseIntent.getIntExtra("clientId", -1);

        for (ProxyActivityClient proxyActivityClient : sProxyActivityClients) {
            if (proxyActivityClient.mClientIdentifier == clientIdentifier) {
                return proxyActivityClient;
            }
        }
        return null;
    }

    private static class ProxyActivityClient {
        Intent mTargetIntent;
        Listener mListener;
        int mClientIdentifier;
    }

    public interface Listener {
        void onResult(int resultCode, Intent intent);
    }
}
