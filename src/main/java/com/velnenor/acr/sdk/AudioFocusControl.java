/*
 * Requests transient, duckable audio focus on the music stream and reports any loss of focus to a
 * single listener. onCreate starts a dedicated handler thread before requesting focus, so focus
 * callbacks are re-posted there and the listener runs on that thread rather than the caller's.
 * onDestroy abandons focus and quits that thread's looper. A null context leaves the audio manager
 * unset, and then both calls do nothing.
 */
package com.velnenor.acr.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class AudioFocusControl implements AudioManager.OnAudioFocusChangeListener {

    private static final int FOCUS_CHANGE = 1;

    private AudioManager mAudioManager;
    private AudioFocusListener mAudioFocusListener;
    private Looper mLooper;
    private Handler mHandler;

    public AudioFocusControl(Context context, AudioFocusListener audioFocusListener) {
        // With a null context the listener is also left unset.
        if (context != null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioFocusListener = audioFocusListener;
        }
    }

    public interface AudioFocusListener {
        void onAudioFocusLost();
    }

    public void onCreate() {
        if (mAudioManager != null) {
            // Each onCreate call starts a fresh thread, and only the latest looper is kept for
            // onDestroy to quit.
            HandlerThread handlerThread = new HandlerThread(AudioFocusControl.class.getSimpleName());
            handlerThread.start();
            mLooper = handlerThread.getLooper();
            mHandler = new Handler(mLooper, new AudioFocusHandler());
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }
    }

    public void onDestroy() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
            if (mLooper != null) {
                mLooper.quit();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Before onCreate there is no handler, so focus changes arriving then are dropped.
        if (mHandler != null) {
            // The focus change code travels in arg1; arg2 is unused.
            mHandler.obtainMessage(FOCUS_CHANGE, focusChange, 0).sendToTarget();
        }
    }

    private class AudioFocusHandler implements Handler.Callback {

        public AudioFocusHandler() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case FOCUS_CHANGE:
                        switch (msg.arg1) {
                            // Regaining focus in any form needs no action here.
                            case AudioManager.AUDIOFOCUS_GAIN:
                            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                                break;

                            // Every loss kind, including the duckable one, is reported the same
                            // way as a plain loss.
                            case AudioManager.AUDIOFOCUS_LOSS:
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                if (mAudioFocusListener != null) {
                                    mAudioFocusListener.onAudioFocusLost();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returning true marks each message as handled, even unknown ones.
            return true;
        }
    }
}
