/*
 * IntentService that handles three actions on its worker thread: forwarding a "view on phone"
 * request as a JSON payload, forwarding a "play on phone" id, and clearing a stored notification
 * id when that notification is dismissed. Each intent first makes sure a blocking Google API
 * connection exists. Messages go to every node returned by a fresh blocking query, and are skipped
 * when the connection failed. The confirmation animation starts after the send is issued, whether
 * or not any node received it.
 */
package com.velnenor.trackid.brooks.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.velnenor.trackid.brooks.Utils.BrooksWatchUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends messages to the connected nodes based on the action of the intent it is started with,
 * and keeps track of dismissed result notifications.
 */
public class BrooksWatchSenderService extends IntentService {

    private static final String TAG = BrooksWatchSenderService.class.getSimpleName();

    /**
     * Reused across intents while it stays connected; set to null after a failed connection so the
     * next intent tries again.
     */
    GoogleApiClient mGoogleApiClient;

    //region Constructors
    public BrooksWatchSenderService() {
        // The string names the worker thread.
        super(BrooksWatchSenderService.class.getSimpleName());
    }
    //endregion

    @Override
    public void onDestroy() {
        // The null check is needed because the last connection attempt may have failed.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent Brooks sender service" + intent.getAction());

        // Connects before every action, including dismissal, which sends nothing.
        connectToGoogleApi();

        String action = intent.getAction();
        if (TextUtils.equals("com.velnenor.trackid.brooks.VIEW_ON_PHONE", action)) {
            sendViewOnPhoneAction(intent);
        } else if (TextUtils.equals("com.velnenor.trackid.brooks.PLAY_ON_PHONE", action)) {
            sendPlayOnPhoneAction(intent);
        } else if (TextUtils.equals("com.velnenor.trackid.brooks.NOTIFICATION_DISMISSED", action)) {
            updateNotificationDismissed(intent);
        }
    }

    private void updateNotificationDismissed(Intent intent) {
        // A missing extra falls back to DEFAULT_NOTIFICATION_ID.
        int notificationIdReceived = intent.getIntExtra("notification_id_extra", BrooksWatchUtils.DEFAULT_NOTIFICATION_ID);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        int notificationIdSaved = settings.getInt("notification_id_key", BrooksWatchUtils.NOTIFICATION_DISMISSED_VALUE);

        // The stored id is cleared only when it matches the dismissed one, so dismissing an older
        // notification leaves a newer id in place. For example, if 7 is saved, dismissing 5
        // changes nothing, while dismissing 7 stores NOTIFICATION_DISMISSED_VALUE.
        if (notificationIdReceived == notificationIdSaved) {
            SharedPreferences.Editor toDismiss = settings.edit();
            toDismiss.putInt("notification_id_key", BrooksWatchUtils.NOTIFICATION_DISMISSED_VALUE);
            toDismiss.commit();
            Log.d(TAG, "Notification dismissed ID: " + notificationIdReceived);
        }
    }

    private void sendViewOnPhoneAction(Intent intent) {
        String resultIdExtra = intent.getStringExtra("result_id_extra");
        String titleExtra = intent.getStringExtra("title_extra");
        String artistNameExtra = intent.getStringExtra("artist_name_extra");
        String albumNameExtra = intent.getStringExtra("album_name_extra");

        // Only extras that are present go into the JSON. For example, intents carrying just a
        // title and an artist give {"title_extra":…,"artist_name_extra":…}. The text is sent as
        // UTF-8 bytes.
        JSONObject args = new JSONObject();
        try {
            if (resultIdExtra != null) {
                args.put("result_id_extra", resultIdExtra);
            }
            if (titleExtra != null) {
                args.put("title_extra", titleExtra);
            }
            if (artistNameExtra != null) {
                args.put("artist_name_extra", artistNameExtra);
            }
            if (albumNameExtra != null) {
                args.put("album_name_extra", albumNameExtra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (args != null) {
            sendMessage("/view-on-phone", args.toString().getBytes(Charset.forName("UTF-8")));

            Intent animated = new Intent(getApplicationContext(), ConfirmationActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            animated.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            animated.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
            startActivity(animated);
        }
    }

    private void sendPlayOnPhoneAction(Intent intent) {
        // The id is read from the intent's type field, not from an extra. When it is null, nothing
        // is sent and no animation is shown.
        String musicUnlimitedId = intent.getType();
        if (musicUnlimitedId != null) {
            try {
                sendMessage("/play-on-phone",
                        musicUnlimitedId.getBytes("UTF-8"));

                Intent animated = new Intent(getApplicationContext(), ConfirmationActivity.class);
                animated.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                animated.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,ConfirmationActivity.SUCCESS_ANIMATION);
                startActivity(animated);

            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Failed encoding message");
                e.printStackTrace();
            }
        }
    }

    private void connectToGoogleApi() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            return;
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        // Blocks the worker thread for up to MAX_CONNECTION_TIME seconds, which an IntentService
        // permits.
        ConnectionResult result = mGoogleApiClient
                .blockingConnect(BrooksWatchUtils.MAX_CONNECTION_TIME, TimeUnit.SECONDS);
        if (!result.isSuccess()) {
            mGoogleApiClient = null;
            Log.e(TAG, "Failed to connect to Google play api");
        }
    }

    private void sendMessage(String message, byte[] data) {
        // Every node receives the same path and payload. Failures are only logged, and nothing is
        // sent without a live connection.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Collection<String> nodes = getNodes();
            for (String node : nodes) {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, node, message,
                        data).setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.e(TAG, "Failed to send message with status code: "
                                            + sendMessageResult.getStatus().getStatusCode());
                                }
                            }
                        }
                );
            }
        }
    }

    private Collection<String> getNodes() {
        HashSet<String> results = new HashSet<>();

        // The node list is queried fresh on each call, with no caching. A null result gives an
        // empty set, so nothing is sent.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(
                mGoogleApiClient).await();
        if (nodes != null) {
            for (Node node : nodes.getNodes()) {
                results.add(node.getId());
            }
        }

        return results;
    }
}
