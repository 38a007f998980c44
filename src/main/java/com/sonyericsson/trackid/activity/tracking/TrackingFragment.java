/*
 * Runs the listening screen: onCreate registers a local receiver for every recognition broadcast
 * and starts tracking, and the view shows an animated tracking button over a blurred, dimmed
 * background. The receiver drives the screen from the broadcasts it gets. A match opens details
 * and may vibrate, a no-match swaps in the no-match fragment, a busy microphone shows a
 * notification dialog, and cancel or no-network end the session. The mIsDone flag decides whether
 * stopping the button animation, or hiding the dialog, fades the background out and finishes the
 * activity. mLayoutIsReady and mTrackingFailedBeforeLayout hold back a busy-microphone report
 * until the first layout pass, since the dialog needs the button's measured position.
 */
package com.sonyericsson.trackid.activity.tracking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.MainBaseActivity;
import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.blur.BlurredBackgroundHolder;
import com.sonyericsson.trackid.broadcast.LocalBroadcastReceivers;
import com.sonyericsson.trackid.components.AnimationListenerAdapter;
import com.sonyericsson.trackid.components.DialogLayout;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.dialog.NoNetworkIdentifyLater;
import com.sonyericsson.trackid.dialog.ServiceIsClosedErrorMessageDialog;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.tracking.broadcast.Broadcasts;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.AnimatedButton;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Timer;
import com.velnenor.trackidcommon.util.UserInteraction;

/**
 * Fragment that does recognition
 */
public class TrackingFragment extends Fragment {

    /**
     * Milliseconds for each dim and undim fade and for the match vibration.
     */
    private static final int BACKGROUND_DIM_TIME = 500;
    private static final int VIBRATOR_TIME = 500;
    /**
     * Window passed to the double-tap guard when the tracking button is pressed.
     */
    private static final long TRACKING_BUTTON_AVOID_DOUBLE_CLICK_DELAY_MS = 800;

    private AnimatedButton mTrackingButton;
    private BroadcastReceiver mTrackingReceiver;
    private ImageView mBlur;
    private View mOpacity;
    private DialogLayout mNotificationDialog;

    /**
     * True when the session has ended in a way that should close the screen. It is read by the
     * stop-animation listener and the notification dialog's visibility listener.
     */
    private boolean mIsDone = false;
    /**
     * Set when the microphone-busy broadcast arrives before layout; the layout listener then shows
     * the dialog and clears it.
     */
    private boolean mTrackingFailedBeforeLayout = false;
    private boolean mLayoutIsReady = false;
    /**
     * Defaults to on; debug builds take the value from the debug settings in onCreateView.
     */
    private boolean mVibrateOnMatch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d();
        super.onCreate(savedInstanceState);
        // The receiver is registered before tracking starts, so broadcasts from this session reach
        // it.
        registerRecognitionBroadcastReceiver();
        Tracking.init();
        Tracking.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking, container, false);

        setupBackground(view);
        mNotificationDialog = Find.view(view, R.id.notification_dialog_layout);
        mTrackingButton = Find.view(view, R.id.tracking_button);
        mTrackingButton.setButtonListener(new TrackingButtonClickListener());
        mTrackingButton.show();

        if (Config.debug) {
            mVibrateOnMatch = Debug.vibrateOnMatch();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTrackingButton.show();
        // On layout the background fades in. If tracking is running, the main screen's button is
        // hidden and this one animates; otherwise a deferred busy-microphone report is shown now.
        ViewUtils.addOnGlobalLayoutListener(mTrackingButton,
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        dimBackground();
                        if (Tracking.isTracking()) {
                            MainBaseActivity.hideTrackingButton();
                            startAnimatingTrackingButton();
                        } else if (mTrackingFailedBeforeLayout) {
                            microphoneBusy();
                            mTrackingFailedBeforeLayout = false;
                        }
                        // From here on, busy-microphone broadcasts show the dialog at once instead
                        // of being deferred.
                        mLayoutIsReady = true;
                    }
                });
    }

    @Override
    public void onPause() {
        // Paired with the show() in onResume.
        mTrackingButton.hide();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. stopAnimate gets no listener, so teardown
        // neither fades the background nor finishes the activity.
        LocalBroadcastReceivers.unregister(mTrackingReceiver);
        mTrackingButton.stopAnimate(null);
        Log.d("Tracking receiver unregistered. Fragment closing");
    }

    private void setupBackground(View view) {
        mBlur = Find.view(view, R.id.blurred_background);
        mOpacity = Find.view(view, R.id.background_transparency_overlay);
        BlurredBackgroundHolder.getBitmap(new BlurredBackgroundHolder.Listener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The bitmap can arrive later; it is applied only while the fragment is resumed. A
                // null bitmap falls back to a dark translucent color.
                if (isResumed()) {
                    if (bitmap != null) {
                        mBlur.setImageBitmap(bitmap);
                    } else {
                        mBlur.setBackgroundColor(
                                Res.color(R.color.black_transparent_background_dark_color));
                    }
                }
            }
        });
    }

    private void registerRecognitionBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // One filter covers every recognition action; the switch below tells them apart by action
        // string.
        for (String str : Broadcasts.ALL) {
            intentFilter.addAction(str);
        }

        mTrackingReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.velnenor.acr.ACTION_RECOGNITION_SUCCEED":
                        Log.d(intent.getAction());
                        // Set before stopping the animation so its start callback fades the
                        // background and finishes.
                        mIsDone = true;
                        stopAnimateTrackingButton();
                        TrackingResult result = (TrackingResult)intent
                                .getSerializableExtra("result");
                        match(result);
                        break;
                    case "com.velnenor.acr.ACTION_RECOGNITION_MIC_BUSY":
                        Log.e(intent.getAction());
                        stopAnimateTrackingButton();
                        // The dialog is positioned from the button's layout, so before layout the
                        // report is only flagged.
                        if (mLayoutIsReady) {
                            microphoneBusy();
                        } else {
                            mTrackingFailedBeforeLayout = true;
                        }
                        break;
                    case "com.velnenor.acr.ACTION_IXDAVAN_COMMUNICATION_PREVENTED":
                        Log.d(intent.getAction());
                        stopAnimateTrackingButton();
                        showServiceIsClosedErrorMessage();
                        break;
                    case "com.velnenor.acr.ACTION_RECOGNITION_CANCELED":
                        Log.d(intent.getAction());
                        mIsDone = true;
                        stopAnimateTrackingButton();
                        break;
                    case "com.velnenor.acr.ACTION_NO_NETWORK":
                        Log.d(intent.getAction());
                        // Normally the session ends and the screen closes. When offline and
                        // resumed, the identify-later dialog is shown and mIsDone is reset so the
                        // screen stays behind it.
                        mIsDone = true;
                        // Shows the identify later dialog while the device is offline and this
                        // fragment is resumed.
                        if (!NetworkMonitor.getInstance().isOnline() && isResumed()) {
                            mIsDone = false;
                            NoNetworkIdentifyLater.show(getActivity());
                            NoNetworkIdentifyLater.analyticsButtonPress();
                        }
                        stopAnimateTrackingButton();
                        break;
                    // mIsDone stays false here, so the activity remains and the no-match fragment
                    // replaces this one.
                    case "com.velnenor.acr.ACTION_RECOGNITION_NO_MATCH":
                        Log.e(intent.getAction());
                        stopAnimateTrackingButton();
                        noMatch();
                        break;
                    case "com.velnenor.acr.EXTRA_DB":
                        // A missing level reads as 0.
                        float dBLevel = intent.getFloatExtra("dB", 0);
                        trackingVolumeChanged(dBLevel);
                        break;
                    case "com.velnenor.acr.ACTION_AUDIO_LISTENING":
                        Log.d(intent.getAction());
                        setIdentificationLabel(R.string.listening_for_music);
                        break;
                    case "com.velnenor.acr.ACTION_SLOW_INTERNET":
                        Log.d(intent.getAction());
                        setIdentificationLabel(R.string.searching_for_music_slow_network_alt2);
                        break;
                    case "com.velnenor.acr.ACTION_IXDAVAN_SERVER_LOOKUP":
                        Log.d(intent.getAction());
                        // Falls through to default, which only breaks.
                        setIdentificationLabel(R.string.searching_for_music);
                    default:
                        break;
                }
            }
        };

        LocalBroadcastReceivers.register(mTrackingReceiver, intentFilter);
    }

    private void setIdentificationLabel(int textResId) {
        TextView listeningToMusicTextView = Find.view(getView(), R.id.listening_to_music);
        // The label is updated only when the text view is found.
        if (listeningToMusicTextView != null) {
            String msg = Res.string(textResId);
            listeningToMusicTextView.setText(msg);
        }
    }

    private void startAnimatingTrackingButton() {
        // The layout listener and the button can both call this; the check avoids restarting a
        // running animation.
        if (!mTrackingButton.isAnimating()) {
            mTrackingButton.startAnimate();
        }
    }

    private void stopAnimateTrackingButton() {
        // Nothing happens when the button is not animating, including the fade and finish.
        if (mTrackingButton.isAnimating()) {
            mTrackingButton.stopAnimate(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The fade-out starts with the stop animation when the session is done. The
                    // main screen's button reappears at its end in every case.
                    if (mIsDone) {
                        unDimBackgroundAndFinish();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    MainBaseActivity.showTrackingButton();
                }

            });
        }
    }

    /**
     * Hide the notification dialog
     */
    protected void hideNotificationDialog() {
        mNotificationDialog.setVisibility(View.GONE);
    }

    private boolean isUserAllowedToStartTracking() {
        // Delegates the repeated-press check to UserInteraction with the 800 ms window.
        return UserInteraction.isAllowedToReact(mTrackingButton,
                TRACKING_BUTTON_AVOID_DOUBLE_CLICK_DELAY_MS);
    }

    private void match(TrackingResult result) {
        // Details open only while resumed. The vibration is gated here by the flag and inside
        // vibrate() by the resumed state.
        if (isResumed()) {
            DetailsActivity.start(getActivity(), result);
        }

        if (mVibrateOnMatch) {
            vibrate();
        }
    }

    private void vibrate() {
        if (isResumed()) {
            Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATOR_TIME);
                // The audio buffer is cleared 600 ms later, 100 ms after the 500 ms vibration has
                // ended.
                Timer.startTimer(600L, new Runnable() {
                    @Override
                    public void run() {
                        Tracking.clearAudioBuffer();
                    }
                });
            }
        }
    }

    private void noMatch() {
        if (isResumed()) {
            TrackingActivity.startNoMatchFragment(getActivity());
        }
    }

    private void microphoneBusy() {
        // The dialog is placed using the button's distance from the bottom.
        int trackingButtonYPos = mTrackingButton.getDistanceFromBottomToTopOfButton();
        // Once the dialog is hidden with mIsDone still true, the screen fades and finishes. A
        // button press first resets mIsDone and then hides the dialog, so it keeps the screen
        // open.
        mIsDone = true;
        mNotificationDialog.setVisibilityListener(new DialogLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!visible && mIsDone) {
                    unDimBackgroundAndFinish();
                }
            }
        });
        mNotificationDialog.showDialog(R.string.microphone_busy_title,
                R.string.microphone_busy, trackingButtonYPos, 0);
    }

    private void showServiceIsClosedErrorMessage() {
        ServiceIsClosedErrorMessageDialog.show(getActivity(), true);
    }

    private void trackingVolumeChanged(float value) {
        mTrackingButton.updateVolume(value);
    }

    private void dimBackground() {
        // Cancels any running fade so two animations do not set the alpha at once.
        mOpacity.clearAnimation();
        Animation dim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Overlay and blur follow the interpolated time; at 0.5 both are half opaque, and
                // at 1 both are fully shown.
                mOpacity.setAlpha(interpolatedTime);
                mBlur.setAlpha(interpolatedTime);
            }
        };
        dim.setDuration(BACKGROUND_DIM_TIME);
        mOpacity.startAnimation(dim);
    }

    private void unDimBackgroundAndFinish() {
        // Presses are ignored while the screen fades out and closes.
        mTrackingButton.setButtonListener(null);
        mOpacity.clearAnimation();
        Animation undim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The reverse of dimBackground: alpha falls from 1 to 0.
                float darkAlpha = 1f - interpolatedTime;
                mOpacity.setAlpha(darkAlpha);
                mBlur.setAlpha(darkAlpha);
            }
        };
        undim.setDuration(BACKGROUND_DIM_TIME);
        undim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                Activity activity = getActivity();
                // The fragment may already be detached when the fade ends, so finish is skipped
                // then.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        mOpacity.startAnimation(undim);
    }

    private class TrackingButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isUserAllowedToStartTracking()) {
                // Reset before acting so that hiding the dialog does not close the screen.
                mIsDone = false;
                hideNotificationDialog();

                if (Tracking.isTracking()) {
                    Log.d("Canceling recognition due to button being pressed.");
                    Tracking.cancel();
                    // The listener is dropped after cancelling, so no further presses are handled.
                    // The cancel broadcast then sets mIsDone and stops the animation, which closes
                    // the screen.
                    mTrackingButton.setButtonListener(null);
                } else {
                    Log.d("Starting recognition due to button being pressed.");
                    // A new session starts, and the button animates until a result broadcast stops
                    // it.
                    Tracking.start();
                    startAnimatingTrackingButton();
                }
            } else {
                Log.d("Interaction will be ignored due to not being allowed to react.");
            }
        }
    }
}
