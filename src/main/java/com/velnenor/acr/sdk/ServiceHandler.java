/*
 * Runs on the given looper and decodes each message's what field into a Messages value. Messages
 * carrying an Intent are handled even after the service is gone; every other message is forwarded
 * to the AcrService, but only while it is still reachable. Intent actions are not acted on
 * directly: they are turned into new messages posted back to this same handler, so they are
 * processed in queue order after the work already waiting. The handler's own Messenger represents
 * the service itself as a client.
 */
package com.velnenor.acr.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.util.Log;

import java.lang.ref.WeakReference;

public class ServiceHandler extends Handler {

    private static final String TAG = ServiceHandler.class.getSimpleName();

    /**
     * A weak reference, so a message still queued does not keep the service alive; once the
     * service is collected, non-intent messages are logged and dropped.
     */
    private WeakReference<AcrService> mServiceRef;
    private Messenger mMessenger;

    public ServiceHandler(final Looper looper, final AcrService cb) {
        super(looper);
        mServiceRef = new WeakReference<AcrService>(cb);
        // Created once and reused, because ServiceClients.unregister matches entries by reference.
        // The same instance must be used in MSG_SERVICE_REGISTER_* and MSG_STOP_SERVICE for the
        // service entry to be removed.
        mMessenger = new Messenger(this);
    }

    @Override
    public void handleMessage(final Message msg) {

        Messages message = Messages.fromInteger(msg.what);
        final AcrService callback = mServiceRef.get();

        // Checked before the callback, because this branch only re-posts messages, and those
        // messages need the service again when they are handled.
        if (message == Messages.MSG_INTENT) {
            handleIntentMessage(msg);
        } else if (callback != null) {
            handleNonIntentMessage(msg, message, callback);
        } else {
            Log.e(TAG, "Could not get the reference to the service. If the service is closing"
                + " down this is ok, if not you have an error in the code.");
        }
    }

    private void handleNonIntentMessage(Message msg, Messages message, AcrService callback) {
        switch (message) {
        case MSG_CLIENT_REGISTER_ACTIVE: {
            Messenger client = null;
            // The sender's replyTo is preferred; when it is absent, obj must hold the Messenger to
            // register, otherwise the cast fails.
            if (msg.replyTo != null) {
                client = msg.replyTo;
            } else {
                client = (Messenger) msg.obj;
            }
            callback.registerClient(client, ServiceClients.Priority.ACTIVE);
            break;
        }
        case MSG_CLIENT_REGISTER_PASSIVE: {
            Messenger client = null;
            if (msg.replyTo != null) {
                client = msg.replyTo;
            } else {
                client = (Messenger) msg.obj;
            }
            callback.registerClient(client, ServiceClients.Priority.PASSIVE);
            break;
        }
        case MSG_SERVICE_REGISTER_ACTIVE: {
            callback.registerClient(mMessenger, ServiceClients.Priority.ACTIVE);
            break;
        }
        case MSG_SERVICE_REGISTER_PASSIVE: {
            callback.registerClient(mMessenger, ServiceClients.Priority.PASSIVE);
            break;
        }
        case MSG_CLIENT_UNREGISTER: {
            Messenger client = null;
            if (msg.replyTo != null) {
                client = msg.replyTo;
            } else {
                client = (Messenger) msg.obj;
            }
            callback.unregisterClient(client);
            break;
        }
        case MSG_START_AUDIO_SOURCE: {
            callback.startAudioSource();
            break;
        }
        case MSG_STOP_AUDIO_SOURCE: {
            callback.stopAudioSource(AcrServiceStates.NOT_RECORDING);
            break;
        }
        // Recording is stopped before the service's own messenger is unregistered and before
        // stopSelf is requested.
        case MSG_STOP_SERVICE: {
            callback.stopAudioSource(AcrServiceStates.NOT_RECORDING);
            callback.unregisterClient(mMessenger);
            callback.stopSelf();
            break;
        }
        case MSG_INIT_SERVICE: {
            Log.d(TAG, "Calling init on service");
            callback.init();
            break;
        }
        case MSG_ERROR: {
            // For each of these cases obj must already be of the type it is cast to; the sender
            // decides what it holds.
            callback.onError("Error", (Exception) msg.obj);
            break;
        }
        case MSG_STATUS: {
            callback.onStatus((AcrStatus) msg.obj);
            break;
        }
        case MSG_RESULT: {
            callback.onResult((TrackingResult) msg.obj);
            break;
        }
        case MSG_IDENTIFY: {
            final Bundle data = msg.getData();
            // The bundle is filled by the ACTION_IDENTIFY branch below, so the chunk is null when
            // the intent carried no fingerprint extra.
            byte[] fingerprintChunk = data.getByteArray("fingerprint");
            callback.identify(fingerprintChunk);
            break;
        }
        default:
            break;
        }
    }

    private void handleIntentMessage(final Message intentMessage) {
        Log.d(TAG, "handleIntentMessage: " + intentMessage);
        final Intent intent = (Intent) intentMessage.obj;

        if (intent != null) {
            Log.d(TAG, "intent: " + intent);
            Log.d(TAG, "intent action: " + intent.getAction());

            // equalsIgnoreCase returns false for a null action, so an intent without an action
            // falls through to the final else.
            if ("com.velnenor.acr.ACTION_IDENTIFY".equalsIgnoreCase(intent.getAction())) {
                Log.d(TAG, "ACTION_IDENTIFY");
                final Bundle data = new Bundle();
                byte[] fingerprint = intent.getByteArrayExtra("fingerprint");
                data.putByteArray("fingerprint", fingerprint);
                // Identification is deferred to MSG_IDENTIFY rather than called here, so it goes
                // through the same service-reference check as other messages.
                final Message message = obtainMessage(Messages.MSG_IDENTIFY.ordinal());
                message.setData(data);
                sendMessage(message);
            } else if ("com.velnenor.acr.ACTION_SERVICE_DESTROY".equalsIgnoreCase(intent.getAction())) {
                Log.d(TAG, "ACTION_SERVICE_DESTROY");
                final AcrService service = mServiceRef.get();
                if (service != null) {
                    // Cancelling happens right away, while the stop is only queued, so an
                    // identification does not continue while earlier messages are still draining.
                    service.cancelIdentification();
                }

                final Message message = obtainMessage(Messages.MSG_STOP_SERVICE.ordinal());
                sendMessage(message);
            } else {
                Log.d(TAG, "Skipping intent due to no action");
            }
        } else {
            Log.d(TAG, "Skipping null intent");
        }
    }

    public Messenger getMessenger() {
        return mMessenger;
    }
}
