/*
 * Keeps a Bluetooth headset audio link open for one caller at a time. requestBluetoothConnection
 * asks the default adapter for a HEADSET profile proxy. The service listener then picks the
 * connected device whose address matches the configured one and starts voice recognition on it to
 * open the audio link. It also registers a receiver for connection and audio state broadcasts. The
 * receiver and a ten-second countdown keep calling startVoiceRecognition until audio is reported
 * connected, then tell the current listener. requestBluetoothRelease undoes all of this. The
 * device, proxy, listener and pending flag are shared by every callback, so set the address before
 * requesting a connection.
 */
package com.velnenor.acr.sdk.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;

import com.velnenor.trackidcommon.util.Log;

import java.util.List;

/**
 * Manages the bluetooth headset */
public class BluetoothManager {

    /** The debug tag used by this class */
    private static final String TAG = BluetoothManager.class.getSimpleName();

    /** The amount of milliseconds to listen after the bluetooth has connected */
    private static final int COUNTDOWN_TIMER = 10000;

    /** Interval between the countdown timer refreshes */
    private static final int COUNTDOWN_TICK = 1000;

    /** A single instance of this class */
    private static BluetoothManager sInstance;

    /** The application context */
    private final Context mContext;

    /** The current bluetooth device used */
    private BluetoothDevice mDevice;

    /** The currently running bluetooth adapter */
    private BluetoothAdapter mBluetoothAdapter;

    /** The current Bluetooth headset */
    private BluetoothHeadset mHeadset;

    /** Whether a bluetooth headset audio connection is established */
    private boolean mIsConnected = false;

    /** The address of the bluetooth device to use */
    private String mBluetoothAddress;

    /**
     * Listener of the active connection request, told when audio connects and disconnects. A
     * non-null value marks an active request, so a new request releases it first.
     */
    private BluetoothListener mRequestListener;

    /** Whether a requested profile proxy is still awaited by the active connection request */
    private boolean mProxyPending = false;

    /** Constructor */
    private BluetoothManager(Context context) {
        mContext = context;
    }

    /** Returns the single instance of the class */
    public static BluetoothManager getInstance(Context context) {
        // Created on the first call; later calls return the same instance and ignore their context
        // argument.
        if (sInstance == null) {
            sInstance = new BluetoothManager(context);
        }
        return sInstance;
    }

    /** Check the current state of the bluetooth connection */
    public boolean isBluetoothConnected() {
        // True only between an AUDIO_CONNECTED broadcast and the next disconnect, release or
        // unknown audio state; a headset that is connected but has no audio gives false.
        return mIsConnected;
    }

    /** Handling for the Bluetooth headset connection state */
    private final BroadcastReceiver mHeadsetStateReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            Log.d(TAG, "---onReceive call---");
            // Both actions registered in onServiceConnected arrive here; any action that is not a
            // connection-state change is handled as an audio-state change.
            String action = intent.getAction();
            // Check so it is the Bluetooth headset that has changed state
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing state extra defaults to disconnected, so it takes the DISCONNECTED
                // branch.
                int connectionState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_DISCONNECTED);
                switch (connectionState) {
                    case BluetoothHeadset.STATE_CONNECTED:
                        Log.d(TAG, "ConnectionState = CONNECTED");
                        BluetoothDevice device =
                                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Events for other devices are ignored; if no address is set or the intent
                        // carries no device, the event is accepted.
                        if (device != null && mBluetoothAddress != null
                                && !mBluetoothAddress.equalsIgnoreCase(device.getAddress())) {
                            break;
                        }
                        // The headset is connected but audio is not up yet, so the flag stays
                        // false until AUDIO_CONNECTED arrives.
                        mIsConnected = false;
                        mDevice = device;
                        // Starting voice recognition asks the headset to open its audio link; the
                        // countdown then retries every second for ten seconds until audio is
                        // connected.
                        if (!mHeadset.isAudioConnected(mDevice)) {
                            try {
                                mHeadset.startVoiceRecognition(mDevice);
                                mCountDown.start();
                            } catch (Exception e) {
                                // Bluetooth connection was lost, try to resume
                                Log.d(TAG, "Bluetooth connection lost. Resuming...");
                            }
                        }
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        Log.d(TAG, "ConnectionState = DISCONNECTED");
                        mIsConnected = false;
                        if (mHeadset != null && mDevice != null) {
                            mHeadset.stopVoiceRecognition(mDevice);
                        }
                        mDevice = null;
                        break;
                    default:
                        Log.d(TAG, "ConnectionState = UNKNOWN");
                        break;
                }
            } else {
                // A missing extra gives -1, which falls to the default branch and clears the
                // connected flag.
                int audioState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                switch (audioState) {
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                        Log.d(TAG, "ConnectionState = AUDIO_CONNECTED");
                        mIsConnected = true;
                        // Audio is up, so the retry countdown is no longer needed.
                        mCountDown.cancel();
                        if (mRequestListener != null) {
                            mRequestListener.onBluetoothConnected();
                        }
                        break;
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                        Log.d(TAG, "ConnectionState = AUDIO_DISCONNECTED");
                        mIsConnected = false;
                        mHeadset.stopVoiceRecognition(mDevice);
                        if (mRequestListener != null) {
                            mRequestListener.onBluetoothDisconnected();
                        }
                        break;
                    default:
                        Log.d(TAG, "ConnectionState = AUDIO_UNKNOWN");
                        mIsConnected = false;
                        break;
                }
            }
        }
    };

    /** Handling for the Bluetooth headset service listener */
    private final BluetoothProfile.ServiceListener mHeadsetServiceListener =
            new BluetoothProfile.ServiceListener() {

        @Override
        public synchronized void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "onServiceConnected call");
            // When no request is awaiting a proxy, for example after requestBluetoothRelease
            // cleared the flag, the delivered proxy is closed and otherwise ignored.
            if (!mProxyPending) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.closeProfileProxy(profile, proxy);
                }
                return;
            }
            // Cleared first, so a second delivery for the same request is closed instead of
            // handled.
            mProxyPending = false;
            mHeadset = (BluetoothHeadset) proxy;
            List<BluetoothDevice> connectedDevices =
                    mHeadset.getConnectedDevices();
            // Keep the previous device if none matches the configured address
            for (BluetoothDevice bluetoothDevice : connectedDevices) {
                String deviceAddress = bluetoothDevice.getAddress();
                // Addresses are compared ignoring case. If no device matches, or no address is
                // set, mDevice keeps its previous value, which may be null.
                if (deviceAddress.equalsIgnoreCase(mBluetoothAddress)) {
                    mDevice = bluetoothDevice;
                    break;
                }
            }
            try {
                if (mHeadset.isAudioConnected(mDevice)) {
                    Log.d(TAG, "Device already connected");
                }
                if (mHeadset.startVoiceRecognition(mDevice)) {
                    Log.d(TAG, "startVoiceRecognition SUCCESS");
                } else {
                    Log.d(TAG, "startVoiceRecognition FAIL");
                }
            } catch (Exception e) {
                // Something happened, restart connection process
                Log.d(TAG, "onServiceConnected error, trying to recover...");
                // Recovery releases and re-requests with the same listener. The local copy is
                // needed because release sets mRequestListener to null, and release first tells
                // the listener it was disconnected.
                if (mRequestListener != null) {
                    BluetoothListener requestListener = mRequestListener;
                    requestBluetoothRelease(requestListener);
                    requestBluetoothConnection(requestListener);
                }
            }
            if (mContext != null) {
                // The same receiver is registered once for each action; a single
                // unregisterReceiver call in release or onServiceDisconnected removes both.
                mContext.registerReceiver(
                        mHeadsetStateReceiver,
                        new IntentFilter(
                                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
                mContext.registerReceiver(
                        mHeadsetStateReceiver,
                        new IntentFilter(
                                BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
            }
        }

        @Override
        public synchronized void onServiceDisconnected(int profile) {
            Log.d(TAG, "onServiceDisconnected call");
            mIsConnected = false;
            if (mHeadset != null) {
                mHeadset.stopVoiceRecognition(mDevice);
            }
            if (mContext != null) {
                try {
                    // IllegalArgumentException means the receiver was not registered; the whole
                    // request is then released, notifying the stored listener if there is one.
                    mContext.unregisterReceiver(mHeadsetStateReceiver);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "unregisterReceiver error, trying to recover...");
                    requestBluetoothRelease(mRequestListener);
                }
            }
            // Cleared so the countdown and receiver stop acting on a proxy that is gone.
            mDevice = null;
            mHeadset = null;
        }
    };

    /** Checks the connection after a connection request has been sent */
    private CountDownTimer mCountDown = new CountDownTimer(COUNTDOWN_TIMER, COUNTDOWN_TICK) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs every second for ten seconds while a device is known, restarting voice
            // recognition whenever its audio is not connected; AUDIO_CONNECTED or a release
            // cancels it.
            if (mDevice != null) {
                if (!mHeadset.isAudioConnected(mDevice)) {
                    mHeadset.startVoiceRecognition(mDevice);
                }
            }
        }

        @Override
        public void onFinish() {
            // One last retry when the ten seconds run out without audio.
            if (mDevice != null) {
                if (!mHeadset.isAudioConnected(mDevice)) {
                    mHeadset.startVoiceRecognition(mDevice);
                }
            }
        }
    };

    /** Releases the bluetooth connection and notifies the listener */
    public synchronized void requestBluetoothRelease(BluetoothListener listener) {
        Log.d(TAG, "requestBluetoothRelease call");
        mIsConnected = false;
        // Clearing the pending flag makes any proxy still in flight get closed when it arrives.
        mProxyPending = false;
        mCountDown.cancel();
        // Only a request that obtained an adapter has a proxy and receiver to undo. The adapter
        // field is reset so a second release skips this block.
        if (mBluetoothAdapter != null) {
            if (mHeadset != null && mDevice != null) {
                mHeadset.stopVoiceRecognition(mDevice);
            }
            if (mContext != null) {
                try {
                    // Unregistering a receiver that was never registered, as when the proxy has
                    // not arrived yet, throws IllegalArgumentException; it is logged and ignored.
                    mContext.unregisterReceiver(mHeadsetStateReceiver);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "unregisterReceiver error during release");
                }
            }
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadset);
            mBluetoothAdapter = null;
        }
        // The listener passed in is notified, not necessarily the stored one. Passing null skips
        // the notification and leaves mRequestListener set.
        if (listener != null) {
            listener.onBluetoothDisconnected();
            mRequestListener = null;
        }
    }

    /** Request that bluetooth connection should be kept and released on changes */
    public synchronized void requestBluetoothConnection(BluetoothListener listener) {
        // Only one request is active; an earlier one is released first, which tells its listener
        // it was disconnected.
        if (mRequestListener != null) {
            requestBluetoothRelease(mRequestListener);
        }
        mRequestListener = listener;
        Log.d(TAG, "requestBluetoothConnection call");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // getProfileProxy answers later through mHeadsetServiceListener; true only means the
            // request was accepted.
            boolean connectionStarted = mBluetoothAdapter.getProfileProxy(mContext,
                            mHeadsetServiceListener, BluetoothProfile.HEADSET);
            if (connectionStarted) {
                mProxyPending = true;
                Log.d(TAG, "getProfileProxy SUCCESS");
            } else {
                Log.d(TAG, "getProfileProxy FAIL!");
                if (listener != null) {
                    listener.onBluetoothConnectionFailed();
                }
            }
        } else if (listener != null) {
            listener.onBluetoothConnectionFailed();
        }
    }

    /**
     * Set the address of the bluetooth device that should be used.
     */
    public synchronized void setBluetoothAddress(String address) {
        // Used by the next proxy delivery and by later connection broadcasts; matching ignores
        // case.
        mBluetoothAddress = address;
    }

    /**
     * Listener for bluetooth connection events
     */
    public interface BluetoothListener {

        /**
         * Called when the headset's audio link comes up.
         */
        public void onBluetoothConnected();

        /**
         * Called when audio disconnects, and on each release given this listener, including the
         * one that comes before a replacing request.
         */
        public void onBluetoothDisconnected();

        /**
         * Called when no adapter exists or the profile proxy request is refused.
         */
        public void onBluetoothConnectionFailed();

    }
}
