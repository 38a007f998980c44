package com.sonyericsson.trackid.musicprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A trampoline activity for when you only want a startActivityForResult like functionality,
 * but with a different target Intent requirement.
 */
public class ActivityForResultProxy extends Activity {
    private static final String TAG = ActivityForResultProxy.class.getSimpleName();

    private static final int ACTIVITY_FOR_RESULT_REQUEST_CODE = 1111;

    /**
     * A client record lives here from launch until its result arrives. It is kept only in memory,
     * so after a process restart the lookup finds nothing.
     */
    private static ArrayList<ProxyActivityClient> proxyActivityClients = new ArrayList();
    /**
     * The counter is incremented before each use, so ids start at 1 and never equal the -1 lookup
     * default.
     */
    private static int clientIdentifier = 0;

    /**
     * Start an activity for result, but where the Intent to start is a different one than one you
     * want to get the result from.
     *
     * @param intent the target intent doing the work and returning the
     *               result to who ever called startActivityForResult(..) on this pseudo
     *               Activity.
     * @param listener a callback that gets started when the startActivityForResult(...) is ready
     */
    public static void startActivityForResult(Intent intent, Listener listener) {
        ProxyActivityClient client = createProxyClient(intent, listener);
        // The launch goes through the application context rather than an Activity, and starting an
        // activity from such a context requires FLAG_ACTIVITY_NEW_TASK.
        Intent intentThis = new Intent(TrackIdApplication.getAppContext(),
                ActivityForResultProxy.class);
        // Only the id travels in the Intent. The listener and target Intent stay in the static
        // list, where the new instance finds them.
        intentThis.putExtra("clientId", client.clientIdentifier);
        intentThis.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TrackIdApplication.getAppContext().startActivity(intentThis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProxyActivityClient client = getProxyClient();
        // When the activity is re-created, the target was already started by the first instance.
        // Starting it again would launch it twice.
        if (client != null && savedInstanceState == null) {
            startActivityForResult(client.targetIntent, ACTIVITY_FOR_RESULT_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "on activity result");

        ProxyActivityClient client = getProxyClient();
        if (client != null && requestCode == ACTIVITY_FOR_RESULT_REQUEST_CODE) {
            client.listener.onResult(resultCode, data);
        } else {
            Log.e(TAG, "invalid request code or null proxy client, "
                    + "what happened here? " + requestCode);
        }
        // The record is dropped whether or not the result matched, so each listener is called at
        // most once.
        proxyActivityClients.remove(client);
        finish();
    }


    /**
     * Create a client record for the 'result'.
     *
     * @param intent the target intent to start where we want to get the result from.
     * @param listener the listener who we will call with the result of the startActivityForResult
     *
     * @return a proxyClient
     */
    private static ProxyActivityClient createProxyClient(Intent intent, Listener listener) {
        // Register this client so the trampoline activity can find it and deliver the result
        clientIdentifier++;

        ProxyActivityClient client = new ProxyActivityClient();
        client.clientIdentifier = clientIdentifier;
        client.listener = listener;
        client.targetIntent = intent;
        proxyActivityClients.add(client);
        return client;
    }

    private ProxyActivityClient getProxyClient() {
        // If the extra is missing, -1 matches no client and null is returned.
        int clientId = getIntent().getIntExtra("clientId", -1);
        for (ProxyActivityClient client : proxyActivityClients) {
            if (client.clientIdentifier == clientId) {
                return client;
            }
        }
        return null;
    }

    /**
     * Callback for when the corresponding startActivityForResult has a result.
     */
    public interface Listener {
        /**
         * Called with the result of the target intent.
         *
         * @param resultCode the result of the startActivityForResult.
         * @param result the intent with the 'result'.
         */
        void onResult(int resultCode, Intent result);
    }

    private static class ProxyActivityClient {
        int clientIdentifier;
        Intent targetIntent;
        Listener listener;
    }
}
