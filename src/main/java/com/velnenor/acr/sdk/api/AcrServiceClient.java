/*
 * Connects a caller to AcrService and relays the service's callbacks to a listener.
 * registerResultListener starts and binds the service. When the binding connects, the connection
 * callback takes the local service object and a message binder. It then sends a register message
 * whose replyTo Messenger is backed by ClientHandler. Status and result messages from the service
 * arrive on that handler and are forwarded to a weakly held listener. Identify requests go out as
 * start intents, while cancel and state queries call the bound service object directly.
 * unregisterResultListener and stop undo the registration, and stop also stops the service.
 */
package com.velnenor.acr.sdk.api;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.velnenor.acr.sdk.AcrService;
import com.velnenor.acr.sdk.AcrServiceBinder;
import com.velnenor.acr.sdk.Messages;
import com.velnenor.acr.sdk.SdkStatus;
import com.velnenor.acr.sdk.States;
import com.velnenor.trackidcommon.util.Log;

import java.lang.ref.WeakReference;

/**
 * The main way for processes to communicate with the SDK service.
 */
public class AcrServiceClient implements IAcrServiceClient {

    private static final String TAG = "AcrServiceClient";

    /**
     * States for the client object.
     */
    private static final int STATE_UNINITIALIZED = -1;
    /**
     * isBound compares against STATE_BOUND. STATE_INITIALIZING is held only while bindService is
     * being called.
     */
    private static final int STATE_INITIALIZING = 0;
    private static final int STATE_BOUND = 1;

    /**
     * If the context has been collected, register, identify and stop do nothing; register only
     * logs an error.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * The listener is weakly held, so the caller must keep its own strong reference. Otherwise
     * status and results are dropped without notice.
     */
    private WeakReference<IResultListener> mListenerRef;

    private int mState = STATE_UNINITIALIZED;

    /**
     * Non-null only between onServiceConnected and a disconnect or unregister. Sends are guarded
     * by this null check.
     */
    private Messenger mServiceMessenger;

    private Messenger mClientMessenger;

    /**
     * Assigned only in onServiceConnected. Its users check it for null and fall back to doing
     * nothing or returning UNINITIALIZED.
     */
    private AcrService mAcrService;

    private ServiceConnection mConnection;

    /**
     * Constructor.
     *
     * @param context The application context.
     */
    public AcrServiceClient(Context context) {
        // Defaults to registering as an active client.
        this(context, true);
    }

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param active true to register as an active client, false for a passive one.
     */
    public AcrServiceClient(Context context, final boolean active) {
        if (context == null) {
            throw new IllegalArgumentException("Context must be supplied");
        }
        mContextRef = new WeakReference<Context>(context);

        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName compName, IBinder service) {
                Log.d(TAG, "onServiceConnected()");
                // The cast works only when the service runs in this process and returns its
                // AcrServiceBinder directly.
                mAcrService = ((AcrServiceBinder) service).getService();

                // A Handler built without a Looper uses the looper of the calling thread.
                // onServiceConnected is called on the main thread, so results are delivered there.
                mClientMessenger = new Messenger(new ClientHandler());
                mServiceMessenger = new Messenger(((AcrServiceBinder) service).getMessageBinder());

                try {
                    // The message id is the enum ordinal. ClientHandler decodes ids with
                    // Messages.fromInteger, so the order of the Messages constants is the wire
                    // format.
                    int messageId = active ? Messages.MSG_CLIENT_REGISTER_ACTIVE.ordinal()
                            : Messages.MSG_CLIENT_REGISTER_PASSIVE.ordinal();
                    Message msg = Message.obtain(null, messageId);
                    // replyTo is the channel the service uses to send status and results back to
                    // this client.
                    msg.replyTo = mClientMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName compName) {
                Log.d(TAG, "onServiceDisconnected()");
                mServiceMessenger = null;
                mClientMessenger = null;
                // The listener reference is kept, so a later registerResultListener call can
                // reconnect.
                mState = STATE_UNINITIALIZED;
            }
        };
    }

    @Override
    public void registerResultListener(IResultListener listener) {

        // A null listener is allowed: the client registers with the service but forwards nothing.
        mListenerRef = listener != null ? new WeakReference<IResultListener>(listener) : null;

        Log.d(TAG, "register()");

        Context ctx = mContextRef.get();

        if (ctx != null) {
            Log.d(TAG, "startService()");
            mState = STATE_INITIALIZING;
            // Starting the service before binding keeps it running after unbind, until stop()
            // calls stopService.
            ctx.startService(new Intent(ctx, AcrService.class));
            if (ctx.bindService(new Intent(ctx, AcrService.class), mConnection, Context.BIND_AUTO_CREATE)) {
                // STATE_BOUND is set as soon as bindService returns true, before
                // onServiceConnected runs. isBound can therefore be true while the messengers and
                // mAcrService are still null.
                mState = STATE_BOUND;
                Log.d(TAG, "onRegistered()");
                // Called after a successful bindService call, not after the connection is
                // established.
                onRegistered();
            }
        } else {
            Log.e(TAG, "got no context. This is not good. There is probably something broken in the code.");
        }
    }

    @Override
    public void registerResultListener() {
        registerResultListener(null);
    }

    @Override
    public void unregisterResultListener() {
        Log.d(TAG, "Unregistering listener.");
        // When not bound this does nothing but log, so calling it twice is harmless.
        if (mState == STATE_BOUND) {

            if (mServiceMessenger != null) {
                try {
                    // Carries the same replyTo as the register message.
                    Message msg = Message.obtain(null, Messages.MSG_CLIENT_UNREGISTER.ordinal());
                    msg.replyTo = mClientMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }

            Context ctx = mContextRef.get();

            if (ctx != null) {
                Log.d(TAG, "Unbind service");
                // Unbinding does not stop the started service; only stop() does that.
                ctx.unbindService(mConnection);
            }

            if (mListenerRef != null) {
                mListenerRef.clear();
            }

            mServiceMessenger = null;
            mClientMessenger = null;
            mState = STATE_UNINITIALIZED;
        }
        Log.d(TAG, "Listener unregistered");
    }

    @Override
    public void onRegistered() {
    }

    @Override
    public void onStatus(AcrStatus status) {
        if (status != null && mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onStatus(status);
        }
    }

    @Override
    public void onResult(TrackingResult result) {

        if (result != null && mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onResult(result);
        }
    }

    @Override
    public void onError(Exception ex) {
    }

    /**
     * Tells if this client is registered and connected to the service.
     *
     * @return true if bound to the service. False otherwise.
     */
    public boolean isBound() {
        return mState == STATE_BOUND;
    }

    /**
     * Stop the SDK
     */
    public void stop() {

        Context ctx = mContextRef.get();

        if (ctx != null) {
            Log.d(TAG, "stopService()");

            SdkStatus status = new SdkStatus(AcrStatus.STOPPING_SERVICE, AcrStatus.STATUS_TYPE_OPERATIONS,
                    "Stopping service...", 0.0);
            // The status is sent before unregistering because unregisterResultListener clears the
            // listener reference.
            onStatus(status);
            unregisterResultListener();
            ctx.stopService(new Intent(ctx, AcrService.class));
        }
    }

    public void cancelIdentification() {
        Log.d(TAG, "cancelIdentification()");
        if (mAcrService != null) {
            mAcrService.cancelIdentification();
        }
    }

    @SuppressLint("HandlerLeak")
    class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Maps msg.what back to a Messages constant by ordinal, matching how the ids are sent.
            Messages message = Messages.fromInteger(msg.what);
            switch (message) {
                case MSG_STATUS:
                    // msg.obj is cast directly, so only in-process messages with objects of these
                    // types can be handled here.
                    onStatus((AcrStatus) msg.obj);
                    break;
                case MSG_RESULT:
                    onResult((TrackingResult) msg.obj);
                    break;

                default:
                    // Unknown message
            }
        }
    }

    @Override
    public void identify() {
        Log.d(TAG, "identify()");
        Context ctx = mContextRef.get();

        if (ctx != null) {
            // The request is sent with startService, so it does not depend on the binding being
            // connected.
            Intent it = new Intent("com.velnenor.acr.ACTION_IDENTIFY", null, ctx, AcrService.class);
            ctx.startService(it);
        }
    }

    /**
     * Starts an identification of the fingerprint, or of the recorded audio when it is null.
     *
     * @param fingerprint the fingerprint of a search made before, or null
     */
    public void identify(byte[] fingerprint) {
        Log.d(TAG, "identify(fingerprint)");
        Context ctx = mContextRef.get();

        if (ctx != null) {
            // The service's handler reads the fingerprint from this extra of ACTION_IDENTIFY.
            Intent it = new Intent(AcrService.ACTION_IDENTIFY, null, ctx, AcrService.class);
            it.putExtra(AcrService.FINGERPRINT_TAG, fingerprint);
            ctx.startService(it);
        }
    }

    /**
     * @return the state of the service's first running SDK, UNINITIALIZED before the service is
     * connected.
     */
    public States getCurrentAcrState() {
        States state = States.UNINITIALIZED;
        if (mAcrService != null) {
            state = mAcrService.getFirstRunningSdkState();
        }
        return state;
    }

    @Override
    public void setProperty(String key, String value) {
    }
}
