/*
 * Bound service that runs music recognition over the Wearable message channel. A client binds,
 * registers a listener, calls connectToGoogleApi, then startMusicRecognition, which sends
 * "/start-music-rec" to every known node. Messages coming back from a node start, stop or release
 * the local AudioRecorderBrooks, or end the session with a match, no-match, no-network or error
 * outcome that is forwarded to the listener. Peer connect and disconnect events maintain a set of
 * node ids that the background sending task also reads, synchronized on the service. Losing the
 * last node, or finding no node when sending, releases the recorder and reports a disconnect.
 * onBind must run first because it creates the GoogleApiClient that every other method uses.
 */
package com.velnenor.trackid.brooks.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.velnenor.trackid.brooks.Utils.BrooksWatchUtils;
import com.velnenor.trackid.brooks.listener.BrooksWatchRecorderListener;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;
import com.velnenor.trackid.brooks.service.recorder.AudioRecorderBrooks;

import java.util.Collection;
import java.util.HashSet;

public class BrooksWatchRecorderService extends Service implements
        MessageApi.MessageListener, NodeApi.NodeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AudioSourceListener {

    private static final String TAG = BrooksWatchRecorderService.class.getSimpleName();

    /**
     * Every binding client gets this binder, and through it this same service instance.
     */
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Created lazily by startRecorder and set back to null by releaseRecorder, so a released
     * recorder is never reused.
     */
    private AudioRecorderBrooks mRecorder = null;

    /**
     * Ids of peer nodes. It stays null until the first onPeerConnected or the first getNodes
     * query, and is shared with the sending task's background thread.
     */
    HashSet<String> mConnectedNodes = null;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Only one listener is held at a time, and it may be null, so every callback checks it first.
     */
    private BrooksWatchRecorderListener mListener;

    public class ServiceBinder extends Binder {
        public BrooksWatchRecorderService getService() {
            return BrooksWatchRecorderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new client is built on each bind, and the message and node listeners are attached
        // before it connects. The connection itself waits for connectToGoogleApi.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The recorder is released before the client disconnects, since it was built with this
        // client. stopSelf then ends the service once it is unbound.
        releaseRecorder();
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        stopSelf();
        return super.onUnbind(intent);
    }

    public void registerListener(BrooksWatchRecorderListener listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    /**
     * connect() returns at once; its outcome arrives later in onConnected or onConnectionFailed.
     */
    public void connectToGoogleApi() {
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public void startMusicRecognition() {
        // Sending runs on an AsyncTask because getNodes may block. A new task is created for each
        // call, since an AsyncTask executes only once.
        new SendMessageTask().execute("/start-music-rec");
    }

    /**
     * The stop message is always sent, but the listener hears about the interruption only when the
     * user did not cause it.
     */
    public void interruptService(boolean wasByUser) {
        new SendMessageTask().execute("/stop-music-rec");
        if (mListener != null && !wasByUser) {
            mListener.onServiceInterrupted();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Google API Client was connected");
        if (mListener != null) {
            mListener.onGooglePlayApiConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection to Google API client was suspended");
        // A suspension is treated as a general error and the recorder is released. The message and
        // node listeners stay attached.
        releaseRecorder();
        if (mListener != null) {
            mListener.onGeneralErrorReceived();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "Connection to Google API client has failed");
        // The listeners are detached here, so no more peer or message events arrive until the next
        // bind attaches them again.
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        if (mListener != null) {
            mListener.onGeneralErrorReceived();
        }
    }

    @Override
    public synchronized void onPeerConnected(final Node peer) {
        Log.d(TAG, "onPeerConnected: " + peer);
        if (mConnectedNodes == null) {
            mConnectedNodes = new HashSet<>();
        }
        // The set ignores duplicates, so reconnecting the same node leaves one entry.
        if (!mConnectedNodes.contains(peer.getId())) {
            mConnectedNodes.add(peer.getId());
        }
    }

    @Override
    public synchronized void onPeerDisconnected(final Node peer) {
        Log.d(TAG, "onPeerDisconnected: " + peer);
        // A disconnect that arrives before the set exists is ignored. For example, with {A, B},
        // losing A leaves {B} and nothing else happens; losing B then empties the set, which
        // releases the recorder and reports a disconnect.
        if (mConnectedNodes != null) {
            mConnectedNodes.remove(peer.getId());
            if (mConnectedNodes.isEmpty()) {
                releaseRecorder();
                if (mListener != null) {
                    mListener.onDisconnectedErrorReceived();
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived() A message from phone was received:"
                + messageEvent.getPath());
        // With no listener registered, every path is ignored, including "/start-recording".
        if (mListener != null) {
            if (messageEvent.getPath().equals("/match-success")) {
                byte[] result = messageEvent.getData();
                // Any payload is passed to the notification helper before the listener is told
                // about the match.
                if (result != null) {
                    BrooksWatchUtils.createResultNotification(getApplicationContext(), result);
                }
                mListener.onMatchReceived();
            } else if (messageEvent.getPath().equals("/start-recording")) {
                startRecorder();
            } else if (messageEvent.getPath().equals("/stop-recording")) {
                stopRecorder();
            } else if (messageEvent.getPath().equals("/stop-sending-messages")) {
                releaseRecorder();
            } else if (messageEvent.getPath().equals("/release-recorder")) {
                releaseRecorder();
            } else if (messageEvent.getPath().equals("/no-match")) {
                // These session-ending paths release the recorder, tell the nodes to stop
                // recognition, and then report the outcome.
                releaseRecorder();
                new SendMessageTask().execute("/stop-music-rec");
                mListener.onNoMatchReceived();
            } else if (messageEvent.getPath().equals("/error-matching")) {
                releaseRecorder();
                new SendMessageTask().execute("/stop-music-rec");
                mListener.onGeneralErrorReceived();
            } else if (messageEvent.getPath().equals("/no-network")) {
                releaseRecorder();
                new SendMessageTask().execute("/stop-music-rec");
                mListener.onNoNetworkReceived();
            } else if (messageEvent.getPath().equals("/not-initialized")) {
                // Only reported; the recorder is left as it is.
                mListener.onNotInitializedReceived();
            }
        }
    }

    private void startRecorder() {
        // An existing recorder is restarted rather than replaced. A new one uses the default audio
        // source at DEFAULT_SAMPLE_RATE.
        if (mRecorder == null) {
            mRecorder = new AudioRecorderBrooks(this, BrooksWatchUtils.DEFAULT_SAMPLE_RATE, MediaRecorder.AudioSource.DEFAULT, mGoogleApiClient);
        }
        try {
            mRecorder.start();
        } catch (AudioSourceException e) {
            Log.e(TAG, "Failed starting Audio Recorder");
            e.printStackTrace();
            // After a start failure the recorder is kept, not released. The listener gets a
            // general error and the nodes are told to stop.
            if (mListener != null) {
                mListener.onGeneralErrorReceived();
            }
            new SendMessageTask().execute("/stop-music-rec");
        }
    }

    private void stopRecorder() {
        // A null or idle recorder makes this a no-op.
        if (mRecorder != null) {
            if (mRecorder.isRecording()) {
                mRecorder.stop();
            }
        }
    }

    /**
     * Synchronized because it is called from binder calls, message and peer callbacks, and the
     * task's onPostExecute. Setting the field to null makes the next startRecorder build a fresh
     * recorder.
     */
    private synchronized void releaseRecorder() {
        stopRecorder();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onStartRecording() {
        // Recording start and stop events from the AudioSourceListener side are passed straight to
        // the client listener.
        if (mListener != null) {
            mListener.onStartRecording();
        }
    }

    @Override
    public void onStopRecording() {
        if (mListener != null) {
            mListener.onStopRecording();
        }
    }

    /**
     * AudioRecorderBrooks sends its audio to the phone itself, so no samples are handed here.
     */
    @Override
    public void onAudioBytesAvailable(byte[] samples) {
    }

    @Override
    public void onError(AudioSourceException e) {
        // Audio source errors are only logged; the listener is not told.
        Log.e(TAG, "AudioSource on Error");
    }

    private Collection<String> getNodes() {
        // The first call made before any peer event blocks on await(), so it must stay off the
        // main thread; here it runs in doInBackground. Once the set exists, even empty, no query
        // is made again, and it stays empty until onPeerConnected adds a node.
        if (mConnectedNodes == null) {
            NodeApi.GetConnectedNodesResult nodes
                    = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
            synchronized (this) {
                // Checked again under the lock because a peer event may have created the set
                // during the query; the queried ids are merged into it.
                if (mConnectedNodes == null) {
                    mConnectedNodes = new HashSet<>();
                }
                if (nodes != null) {
                    for (Node node : nodes.getNodes()) {
                        mConnectedNodes.add(node.getId());
                    }
                }
            }
        }
        synchronized (this) {
            // A copy is returned so the caller can iterate without the lock while peer callbacks
            // change the set.
            return new HashSet<>(mConnectedNodes);
        }
    }

    private void SendMessage(String message, String node) {
        // The path is sent with no payload. The result is only logged and does not change the
        // task's status.
        Wearable.MessageApi.sendMessage(mGoogleApiClient, node, message, null).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        if (!sendMessageResult.getStatus().isSuccess()) {
                            Log.d(TAG, "Failed to send message with status code: "
                                    + sendMessageResult.getStatus().getStatusCode());
                        } else {
                            Log.d(TAG, "Message sent successfully with status code: "
                                    + sendMessageResult.getStatus().getStatusCode());
                        }
                    }
                }
        );
    }

    private class SendMessageTask extends AsyncTask<String, Void, Integer> {

        private static final int SUCCESS = 0;

        private static final int DISCONNECTED = -1;

        @Override
        protected Integer doInBackground(String... args) {
            // SUCCESS means only that at least one node id was known, even if later sends fail.
            // args[0] is the message path.
            int status = SUCCESS;
            Collection<String> nodes = getNodes();
            if (nodes.isEmpty()) {
                status = DISCONNECTED;
            } else {
                for (String node : nodes) {
                    SendMessage(args[0], node);
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread. DISCONNECTED releases the recorder and reports a
            // disconnect; any other result does nothing.
            switch (result) {
                case DISCONNECTED:
                    releaseRecorder();
                    if (mListener != null) {
                        mListener.onDisconnectedErrorReceived();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
