/*
 * Shows the watch's recording screen and drives one music recognition attempt through a bound
 * recorder service. On resume it starts a 30-second timeout and binds the service. Once bound, it
 * registers itself as the service's listener and asks the service to connect to the Google API.
 * The connected callback starts recognition. Each outcome callback (match, no match, interruption
 * or an error) either finishes the screen or replaces the task with a no-match or error screen and
 * then finishes. On pause it cancels the timer, interrupts the service unless a match arrived,
 * unregisters and unbinds, so each resume starts a fresh bind and attempt.
 */
package com.velnenor.trackid.brooks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.velnenor.trackid.brooks.activity.ErrorActivity;
import com.velnenor.trackid.brooks.activity.NoMatchActivity;
import com.velnenor.trackid.brooks.listener.BrooksWatchRecorderListener;
import com.velnenor.trackid.brooks.service.BrooksWatchRecorderService;

public class BrooksWatchMainActivity extends Activity implements BrooksWatchRecorderListener {
    
    private static final String TAG = BrooksWatchMainActivity.class.getSimpleName();
    
    /**
     * Milliseconds, passed to postDelayed in startTimer.
     */
    private static final int RECORDING_TIMEOUT = 30000; // 30 seconds
    private Handler mHandler = new Handler();
    /**
     * Static, so the pending timeout is shared by every instance of this activity; startTimer
     * replaces it and stopTimer clears it.
     */
    private static Runnable mRecordingTimeout;
    
    private AnimationDrawable mFrameAnimation;
    private ImageView mAnimatedCircle;
    private TextView mRecordingMessage;
    
    // Recorder service this activity binds to
    BrooksWatchRecorderService mService;
    // Flag indicating whether the recorder service is bound
    boolean mBound = false;
    // Flag indicating whether Brooks Watch has succeeded with music recognition
    boolean mMatchSuccess = false;
    
    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection mConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the recorder service, cast the IBinder and get the service instance
            mBound = true;
            // The cast only succeeds when the service hands back its own ServiceBinder, that is,
            // when it is bound within this process.
            BrooksWatchRecorderService.ServiceBinder binder =
                    (BrooksWatchRecorderService.ServiceBinder) service;
            mService = binder.getService();
            // The listener is registered before connectToGoogleApi so that the callbacks that
            // connection leads to, onGooglePlayApiConnected in particular, reach this activity.
            mService.registerListener(BrooksWatchMainActivity.this);
            mService.connectToGoogleApi();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // mService is not cleared here, which is why onGooglePlayApiConnected and the timeout
            // check mBound as well as mService.
            mBound = false;
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_trackid);
        
        // Set FLAG_KEEP_SCREEN_ON to avoid screen from turning off while recording
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // WatchViewStub inflates its round or rectangular layout later, so the view fields stay
        // null until onLayoutInflated runs; the null checks in startAnimation and stopAnimation
        // rely on this.
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mAnimatedCircle = (ImageView) stub.findViewById(R.id.tracking_animation);
                // The background of tracking_animation must be an AnimationDrawable, or this cast
                // throws.
                mFrameAnimation = (AnimationDrawable) mAnimatedCircle.getBackground();
                mRecordingMessage = (TextView) stub.findViewById(R.id.recording_message);
                startAnimation();
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Start recording time-out timer
        startTimer();
        
        // Bind to the recorder service
        Intent intent = new Intent(this, BrooksWatchRecorderService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback
        // arrives later, so recognition starts only after the chain onServiceConnected,
        // connectToGoogleApi and onGooglePlayApiConnected.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Stop timer
        stopTimer();
        
        if (mService != null) {
            // Interrupt the process if there is no success
            if (!mMatchSuccess) {
                // Leaving the screen without a match passes true, while the expired timer passes
                // false; the flag is only read by the service.
                mService.interruptService(true);
            }
            // Unregister listener
            mService.unregisterListener();
        }
        
        // Unbind from the service
        if (mConnection != null) {
            // Unbinding on every pause balances the bindService made on every resume.
            unbindService(mConnection);
            mBound = false;
        }
    }
    
    @Override
    public void onGooglePlayApiConnected() {
        Log.d(TAG, "onGooglePlayApiConnected()");
        
        // This guards against a connected callback that arrives after onPause has already unbound.
        if (mBound && mService != null) {
            mService.startMusicRecognition();
        }
    }
    
    @Override
    public void onGeneralErrorReceived() {
        Log.d(TAG, "onGeneralErrorReceived()");
        
        Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
        // NEW_TASK together with CLEAR_TASK replaces the task, so going back from the error screen
        // does not return to this recording screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra carries a string resource id, an int, not the text; the same key is used by
        // each error callback.
        intent.putExtra("error_msg_extra", R.string.TB_GENERAL_ERROR_MSG);
        startActivity(intent);
        
        finish();
    }
    
    @Override
    public void onMatchReceived() {
        Log.d(TAG, "onMatchReceived()");
        // This is set before finish so that the onPause which follows skips interruptService and
        // lets the service keep its result.
        mMatchSuccess = true;
        finish();
    }
    
    @Override
    public void onNoMatchReceived() {
        Log.d(TAG, "onNoMatchReceived()");
        
        // Send user to no match activity
        Intent intent = new Intent(getApplicationContext(), NoMatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        
        finish();
    }
    
    @Override
    public void onNoNetworkReceived() {
        Log.d(TAG, "onNoNetworkReceived()");
        
        // Show error activity
        Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("error_msg_extra", R.string.TB_NETWORK_ERROR_MSG);
        startActivity(intent);
        
        finish();
    }
    
    @Override
    public void onDisconnectedErrorReceived() {
        Log.d(TAG, "onDisconnectedErrorReceived()");
        
        // Show error activity
        Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("error_msg_extra", R.string.TB_DISCONNECTED_MSG);
        startActivity(intent);
        
        finish();
    }
    
    @Override
    public void onNotInitializedReceived() {
        Log.d(TAG, "onNotInitializedReceived()");
        
        // Show error activity
        Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("error_msg_extra", R.string.TB_NOT_INITIALIZED_MSG);
        startActivity(intent);
        
        finish();
    }
    
    /**
     * An interruption, such as the timeout firing, leads to the same no-match screen as
     * onNoMatchReceived.
     */
    @Override
    public void onServiceInterrupted() {
        Log.d(TAG, "onServiceInterrupted()");
        
        // Send user to no match activity
        Intent intent = new Intent(getApplicationContext(), NoMatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        
        finish();
    }
    
    @Override
    public void onStartRecording() {
        Log.d(TAG, "onStartRecording()");
    }
    
    @Override
    public void onStopRecording() {
        Log.d(TAG, "onStopRecording()");
        
        // Stop animated circle
        stopAnimation();
    }
    
    private void startAnimation() {
        if (mRecordingMessage != null && mFrameAnimation != null) {
            // runOnUiThread runs at once when already on the UI thread, as it is when called from
            // onLayoutInflated, and posts otherwise.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mFrameAnimation.start();
                    
                }
            });
        }
    }
    
    private void stopAnimation() {
        // Both fields are set together in onLayoutInflated; if recording stops before inflation,
        // the message and animation are left unchanged.
        if (mRecordingMessage != null && mFrameAnimation != null) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mRecordingMessage.setText(R.string.TB_PROCESSING_MSG);
                    mFrameAnimation.stop();
                    
                }
            });
        }
    }
    
    /**
     * Starts the timer and sets the maximum recording length of 30 seconds. After this time the
     * recognition in the service is interrupted.
     */
    private void startTimer() {
        Log.d(TAG, "Starting timer...");
        
        // Removing the old runnable first keeps at most one timeout pending when onResume runs
        // more than once.
        if (mRecordingTimeout != null) {
            mHandler.removeCallbacks(mRecordingTimeout);
        }
        
        // Init no match error handler
        mRecordingTimeout = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Timer expired!! sending no_match error...");
                
                // Interrupt the process
                if (mBound && mService != null) {
                    // The timeout only interrupts a service that is still bound; after onPause it
                    // has already been removed.
                    mService.interruptService(false);
                }
            }
        };
        mHandler.postDelayed(mRecordingTimeout, RECORDING_TIMEOUT);
    }
    
    /**
     * Removes the pending recording time-out from the handler.
     */
    private void stopTimer() {
        Log.d(TAG, "Timer stopped");
        
        if (mRecordingTimeout != null) {
            mHandler.removeCallbacks(mRecordingTimeout);
            // Nulling the field lets a later stopTimer or startTimer skip the removal.
            mRecordingTimeout = null;
        }
    }
}
