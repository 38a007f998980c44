/*
 * Sends messages and data to every connected watch node, one intent at a time on an IntentService
 * worker thread. Each intent first makes sure there is a connected GoogleApiClient. The intent's
 * action is then mapped to a message path, most of which are sent with no payload. A match result
 * is sent as a UTF-8 JSON payload. A match update looks up the track's image link in history,
 * downloads the image with Volley, and puts a data item with the image as an asset on a background
 * AsyncTask. The client field is shared by all of these paths and lasts as long as the service
 * instance.
 */
package com.velnenor.trackid.extension.brooks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to send messages and data to the watch.
 */
public class BrooksPhoneSenderService extends IntentService {
    
    private static final String TAG = BrooksPhoneSenderService.class.getSimpleName();
    /**
     * Kept between intents so later intents reuse the connection. It is set to null when a connect
     * attempt fails.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Default constructor.
     */
    public BrooksPhoneSenderService() {
        // The name is used for the IntentService worker thread.
        super("BrooksPhoneSenderService");
    }

    /**
     * IntentService runs intents one at a time on a worker thread, which is why the blocking
     * connect and the awaits in getNodes are allowed here. A new connection is made only when no
     * connected client remains from an earlier intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent Brooks sender service" + intent.getAction());
        connectToGoogleApi();
        String action = intent.getAction();
        if ("com.velnenor.acr.ACTION_MATCH_EXTENSION".equals(action)) {
            sendResultNotification(intent);
        } else if ("com.velnenor.acr.ACTION_MATCH_UPDATED_EXTENSION".equals(action)) {
            loadAndSendAlbumArtToWatch(intent);
        } else if ("com.velnenor.acr.sdk.audiosources.brooks.START_RECORDING".equals(action)) {
            sendMessage(BrooksPhoneUtilConstants.START_RECORDING_MSG_ID, null);
        } else if ("com.velnenor.acr.sdk.audiosources.brooks.STOP_RECORDING".equals(action)) {
            sendMessage(BrooksPhoneUtilConstants.STOP_RECORDING_MSG_ID, null);
        } else if ("com.velnenor.acr.sdk.audiosources.brooks.STOP_SENDING_MESSAGES".equals(action)) {
            sendMessage(BrooksPhoneUtilConstants.STOP_SENDING_MESSAGES_MSG_ID, null);
        } else if ("com.velnenor.acr.sdk.audiosources.brooks.RELEASE_RECORDER".equals(action)) {
            sendMessage(BrooksPhoneUtilConstants.RELEASE_RECORDER_MSG_ID, null);
        } else if ("com.velnenor.acr.ACTION_NO_MATCH_EXTENSION".equals(action)) {
            sendMessage(BrooksPhoneUtilConstants.NO_MATCH_MSG_ID, null);
        } else if ("com.velnenor.acr.ACTION_NO_NETWORK_EXTENSION".equals(action)) {
            sendMessage(BrooksPhoneUtilConstants.NO_NETWORK_MSG_ID, null);
        } else if ("com.velnenor.acr.ACTION_ERROR".equals(action)) {
            sendMessage(BrooksPhoneUtilConstants.ERROR_MATCHING_MSG_ID, null);
        } else if (BrooksPhoneListenerService.NOT_INITIALIZED_ERROR.equals(action)) {
            sendMessage(BrooksPhoneUtilConstants.NOT_INITIALIZED_MSG_ID, null);
        }
    }

    private void connectToGoogleApi() {
        // A client that has disconnected is replaced with a new one instead of being reconnected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            return;
        }
        Context context = TrackIdApplication.getAppContext();
        // If Play Services is missing or out of date, no client is built and the field keeps its
        // previous value.
        int googlePlayServicesAvaliable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (googlePlayServicesAvaliable == ConnectionResult.SUCCESS) {
            Log.i(TAG, "Connecting to google api");
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .build();
            // Blocks the worker thread for up to MAX_CONNECTION_TIME seconds, which is 15.
            ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(BrooksPhoneUtilConstants.MAX_CONNECTION_TIME, TimeUnit.SECONDS);

            if (!connectionResult.isSuccess()) {
                // Invalidate the connection, another blocking connect attempt required next time
                mGoogleApiClient = null;
                Log.e(TAG, "Failed to connect to Google play api");
            }
        } else {
            Log.e(TAG, "Google play api out of date or not available");
        }
    }

    private void sendMessage(final String messageId, byte[] payload) {
        // Without a connected client the message is dropped and nothing is logged here.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Connected nodes are looked up again for every message, and each node gets its own
            // send. The callback only logs failures and does not retry.
            Collection<String> nodes = getNodes();
            for (String node : nodes) {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, node, messageId, payload)
                        .setResultCallback(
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

    /**
     * await blocks until the node list is returned, so this must not run on the main thread. The
     * set ignores duplicate node ids.
     */
    private Collection<String> getNodes() {
        HashSet<String> results = new HashSet<>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        if (nodes != null) {
            for (Node node : nodes.getNodes()) {
                results.add(node.getId());
            }
        }

        return results;
    }



    /**
     * Only non-null fields are written to the JSON, so the listener reads any missing key as null.
     * If every field is null, the payload is "{}". If there is no result extra, nothing is sent.
     */
    private void sendResultNotification(Intent intent) {
        TrackingResult extensionResult = (TrackingResult)
                intent.getSerializableExtra("result.extra");

        if (extensionResult != null) {
            String resultId = extensionResult.getIxdavanId();
            String songTitle = extensionResult.getTitle();
            String artistName = extensionResult.getArtist();
            String albumName = extensionResult.getAlbumName();

            JSONObject resultObj = new JSONObject();
            try {
                if (resultId != null) {
                    resultObj.put(BrooksPhoneUtilConstants.RESULT_ID_EXTRA, resultId);
                }

                if (songTitle != null) {
                    resultObj.put(BrooksPhoneUtilConstants.TITLE_EXTRA, songTitle);
                }

                if (artistName != null) {
                    resultObj.put(BrooksPhoneUtilConstants.ARTIST_NAME_EXTRA, artistName);
                }

                if (albumName != null) {
                    resultObj.put(BrooksPhoneUtilConstants.ALBUM_NAME_EXTRA, albumName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Encoded with the same charset name that the listener uses to decode the payload.
            sendMessage(BrooksPhoneUtilConstants.MATCH_SUCCESS_MSG_ID, resultObj.toString().getBytes(Charset.forName(BrooksPhoneUtilConstants.CHARSET)));
            Log.d(TAG, "Result notification sent");
        }
    }

    private void loadAndSendAlbumArtToWatch(Intent intent) {
        final TrackingResult trackingResult = (TrackingResult)
                intent.getSerializableExtra("result.extra");

        // Skips the download when no client exists yet. The client is checked again just before
        // the data item is put.
        if (trackingResult != null && mGoogleApiClient != null) {
            String ixdavanId = trackingResult.getIxdavanId();
            Response.Listener<byte[]> responseListener = new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    // Volley delivers responses on the main thread by default, so sending goes
                    // through an AsyncTask to keep the blocking await off that thread.
                    sendAlbumArtToWatch(trackingResult, response);
                }
            };
            loadAlbumArt(ixdavanId, responseListener);
        }
    }

    private void sendAlbumArtToWatch(final TrackingResult trackingResult, final byte[] imageData) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String ixdavanId = trackingResult.getIxdavanId();
                String songTitle = trackingResult.getTitle();
                String artistName = trackingResult.getArtist();
                String albumName = trackingResult.getAlbumName();

                Asset albumArt = getAlbumArtAsset(imageData);

                if (albumArt != null) {
                    PutDataMapRequest albumArtPackage = PutDataMapRequest.create(BrooksPhoneUtilConstants.ALBUM_ART_MSG_ID);
                    DataMap dataMap = albumArtPackage.getDataMap();
                    dataMap.putAsset(BrooksPhoneUtilConstants.ALBUM_ART_EXTRA, albumArt);
                    dataMap.putString(BrooksPhoneUtilConstants.RESULT_ID_EXTRA, ixdavanId);
                    dataMap.putString(BrooksPhoneUtilConstants.TITLE_EXTRA, songTitle);
                    dataMap.putString(BrooksPhoneUtilConstants.ARTIST_NAME_EXTRA, artistName);
                    dataMap.putString(BrooksPhoneUtilConstants.ALBUM_NAME_EXTRA, albumName);
                    // A new timestamp makes each put differ from earlier ones at the same path, so
                    // the watch sees a change even when the same track is sent again.
                    dataMap.putLong(BrooksPhoneUtilConstants.SESSION_ID_EXTRA, System.currentTimeMillis());

                    // Reading the field once means the null check, the connected check and the put
                    // all use the same client.
                    GoogleApiClient client = mGoogleApiClient;
                    if (client != null && client.isConnected()) {
                        Wearable.DataApi.putDataItem(client,
                                albumArtPackage.asPutDataRequest()).await();

                        Log.d(TAG, "Notification including album art and/or MU id sent");
                    }
                }
                return null;
            }
        };

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Asset getAlbumArtAsset(byte[] imageData) {
        Asset albumArtAsset = null;

        // A null image, including the one passed on a download error, gives no asset, so no data
        // item is sent.
        if (imageData != null) {
            albumArtAsset = Asset.createFromBytes(imageData);
        }

        return albumArtAsset;
    }

    private void loadAlbumArt(final String ixdavanId, final Response.Listener<byte[]> responseListener) {
        // A request is made only when the result is in history and has an image link with a
        // non-empty href. Otherwise the listener is never called and the watch gets no album art.
        HistoryItem historyItem = HistoryHolder.getHistory().get(ixdavanId);
        if (historyItem != null) {
            Link link = historyItem.getImageLink();
            if (link != null && !TextUtils.isEmpty(link.href)) {
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are passed to the success listener as a null image, so both
                        // outcomes reach sendAlbumArtToWatch.
                        responseListener.onResponse(null);
                    }
                };
                // The request treats only HTTP 200 with a non-empty body as success. Anything else
                // reaches the error listener above.
                VolleyBinaryFileRequest volleyBinaryRequest = new VolleyBinaryFileRequest(link.href, responseListener, errorListener);
                VolleyHelper.getQueue().add(volleyBinaryRequest);
            }
        }
    }

}
