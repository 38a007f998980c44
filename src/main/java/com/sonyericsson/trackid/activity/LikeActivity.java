/*
 * Records audio, recognizes the track and then likes it on Facebook. onCreate picks a theme, reads
 * the Bitrate and fingerprintOnDevice meta data, and starts ModelProvider with this activity as
 * its LikeView. showLikeLayout swaps in the like layout, creates the recognition and like managers
 * and the Timer, and starts a recognition. RecognitionListener callbacks then move the static
 * recognitionState through 2 (recording), 3 (looking up), 0 (idle) and 4 (error), while TimerTasks
 * enforce the recording and lookup timeouts. Once a track is recognized its id is liked, and
 * onLikeConfirmed returns RESULT_OK with a message. The manager, state, track id and timeout task
 * are static, so they are shared by every instance and outlive any single one.
 */
package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.app.ActivityTracker;
import com.sonyericsson.trackid.app.AppConfig;
import com.sonyericsson.trackid.model.android.LikeView;
import com.sonyericsson.trackid.model.android.ModelProvider;
import com.sonyericsson.trackid.model.android.device.AudioSource;
import com.sonyericsson.trackid.model.android.device.WidgetUtils;
import com.sonyericsson.trackid.model.android.feature.like.FacebookLikeListener;
import com.sonyericsson.trackid.model.android.feature.like.FacebookLikeManager;
import com.sonyericsson.trackid.model.android.feature.recognition.RecognitionListener;
import com.sonyericsson.trackid.model.android.feature.recognition.RecognitionManager;
import com.sonyericsson.trackid.model.android.feature.share.FacebookShare;
import com.sonyericsson.trackid.model.data.NoMatch;
import com.sonyericsson.trackid.model.data.RecognitionResult;
import com.sonyericsson.trackid.model.data.Track;
import com.sonyericsson.trackid.model.error.ErrorCodes;
import com.sonyericsson.trackid.model.server.track.util.UrlUtils;
import com.sonyericsson.trackid.model.view.ViewCleaner;
import com.sonyericsson.trackid.utils.RecognitionGate;
import com.sonyericsson.trackid.utils.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * Activity that recognizes a track and likes it on Facebook.
 */
public class LikeActivity
    extends BaseActivity
    implements
        RecognitionListener,
        FacebookLikeListener,
        LikeView {

    /**
     * The internal recognition manager used with the recognition commands.
     */
    static RecognitionManager recognitionManager;

    /**
     * The recognition timeout in seconds.
     */
    private static int recordingTimeout;

    /**
     * The identify count.
     */
    int identifyCount = 0;

    /**
     * The Lookup task.
     */
    LookupTask lookupTask;

    /**
     * The recognition start time is stored so we can see how long a recognition has lasted. Used
     * for the progress bar.
     */
    private static long recognitionStartTime = 0;

    /**
     * The Current track id.
     */
    static String currentTrackId = null;

    /**
     * The scheduled timeout task.
     */
    private static TimerTask timeoutTask;

    /**
     * The timer that runs the timeout tasks.
     */
    private Timer timer;

    /**
     * The recognition state: 0 idle, 2 recording, 3 looking up, 4 error.
     */
    static int recognitionState;

    /**
     * The Facebook like manager.
     */
    FacebookLikeManager likeHandler;


    /**
     * Progress bar.
     */
    private ProgressBar progressBar;

    /**
     * If we are recording.
     */
    boolean recognizing;

    /**
     * If there has been an error.
     */
    static boolean hasError;
    /**
     * Holds what requestWindowFeature returned, because the custom title layout may only be set
     * when the platform accepted the request.
     */
    private boolean customTitleEnabled = false;

    /**
     * Starts a lookup task for the given data.
     *
     * @param activity the activity
     * @param lookupData the data to look up
     */
    static void startLookup(LikeActivity activity, String lookupData) {
        try {
            // The field is assigned before execute, so it refers to the task, which onDestroy
            // cancels, even when the executor rejects it.
            activity.lookupTask = new LookupTask(activity);
            activity.lookupTask.execute(lookupData);
        } catch (RejectedExecutionException e) {
            // the task is not run
        }
    }

    /**
     * Stops an active recognition and reports it as an error.
     *
     * @param activity the activity
     */
    static void stopWithError(LikeActivity activity) {
        // Only a recording or lookup (state 2 or 3) is reported. The manager is stopped only if it
        // still runs, and onError then resets and sets state 4.
        if (isRecognitionActive()) {
            if (recognitionManager.isRunning()) {
                recognitionManager.stop();
            }
            activity.onError(ErrorCodes.getRecognitionErrorCode(), "");
        }
    }

    /**
     * Resets the identify count.
     *
     * @param activity the activity
     * @return the new count
     */
    static int resetIdentifyCount(LikeActivity activity) {
        // Always returns 0, the value just stored.
        activity.identifyCount = 0;
        return 0;
    }

    /**
     * Sets the recognition state to error.
     */
    static void setErrorState() {
        // State 4 is not active for isRecognitionActive, so onDestroy and showLikeLayout treat it
        // like idle.
        recognitionState = 4;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting theme template
        if (ScreenUtils.isIcs() && !ScreenUtils.isVanilla()) {
            ScreenUtils.getInstance().applyTheme(this);
        } else {
            ScreenUtils.getInstance().applyDefaultTheme(this);
        }
        // The custom title is requested only before ICS on devices that are not vanilla, and it
        // must be requested before setContentView.
        if (!ScreenUtils.isIcs() && !ScreenUtils.isVanilla()) {
            customTitleEnabled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initial_splash);

        // setFeatureInt is legal only after setContentView and only when the earlier request
        // succeeded.
        if (!ScreenUtils.isIcs() && !ScreenUtils.isVanilla() && customTitleEnabled) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_like);
        }

        RelativeLayout root = (RelativeLayout)findViewById(R.id.splash_root);
        if (root != null) {
            root.setBackgroundResource(R.drawable.ics_bg);
        }

        String floatPropertyMessage = "getFloatAppProperty(" + "Bitrate" + ")";
        Bundle bitrateMetaData = getActivityMetaData();
        // With no meta data the value is 0, which Float.toString renders as "0.0". A missing
        // "Bitrate" key also reads as 0.0f, giving the same string.
        String bitrate = Float.toString(bitrateMetaData != null ? bitrateMetaData.getFloat("Bitrate") : 0);
        ModelProvider modelProvider = ModelProvider.getInstance();

        boolean fingerprintOnDevice;
        String booleanPropertyMessage = "getBooleanAppProperty(" + "fingerprintOnDevice" + ")";
        Bundle fingerprintMetaData = getActivityMetaData();
        // A missing key inside existing meta data defaults to true, while a missing meta data
        // bundle gives false.
        if (fingerprintMetaData != null) {
            fingerprintOnDevice = fingerprintMetaData.getBoolean("fingerprintOnDevice", true);
        } else {
            fingerprintOnDevice = false;
        }
        // Passing this as the LikeView lets the provider drive the like screen through
        // showLikeLayout.
        modelProvider.init(getApplicationContext(), bitrate, fingerprintOnDevice, this);

    }

    /**
     * Resets the recognition so it can be started again. If recognizing, it is stopped.
     */
    protected final void resetRecognition() {
        // The order matters: stop is called only while the state is still 2 or 3, and the state
        // drops to 0 only afterwards.
        cancelTimer();
        recognizing = false;
        if (recognitionManager != null && isRecognitionActive()) {
            recognitionManager.stop();
        }
        recognitionState = 0;
    }

    @Override
    protected void onDestroy() {
        String message = "onDestroy\n Manager: " + recognitionManager + " \nState: " + isRecognitionActive();
        // Shared recognition objects are torn down only when no recognition is active. An active
        // one keeps the static manager and state for a later instance, which showLikeLayout then
        // resets.
        if (recognitionManager != null && !isRecognitionActive()) {
            recognitionState = 0;
            recognitionManager.stop();
            recognitionManager = null;
            cancelTimer();
            recognizing = false;

            if (likeHandler != null) {
                likeHandler.release();
                likeHandler = null;
            }

            currentTrackId = null;
        }

        // The task and timer are cleaned up whatever the recognition state, so no timeout runs
        // against a destroyed activity.
        ViewCleaner.clean(findViewById(R.id.like_root));

        if (lookupTask != null) {
            lookupTask.cancel(true);
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back during an active recognition stops it and closes the screen, consuming the key; any
        // other key gets default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && isRecognitionActive()) {
            resetRecognition();
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the like manager first, and a null intent is then reported as
        // Facebook error 60005.
        if (likeHandler != null) {
            String message = "authorizeCallback(" + requestCode + ", " + resultCode + ", " + data;
            likeHandler.onActivityResult(requestCode, resultCode, data);
            if (data == null) {
                onFacebookError(60005, "login error");
            }
        }
    }


    @Override
    public final void onCancelled() {
        cancelTimer();
    }


    @Override
    public final void onError(String errorCode, String errorMessage) {
        String message = "errorCode: " + errorCode + " errorMessage: " + errorMessage;
        // resetRecognition runs while the state is still active, so it stops the manager. The
        // state is set to 4 afterwards.
        hasError = true;
        identifyCount = 0;
        cancelTimer();
        resetRecognition();
        recognitionState = 4;
        // The bundle carries the keys "code", "message" and "like" (always true) to the error
        // dialog, which is built on the UI thread.
        Bundle data = new Bundle();
        data.putString("code", errorCode);
        data.putString("message", errorMessage);
        data.putBoolean("like", true);
        runOnUiThread(new ErrorDialogRunnable(this, data));
        // State 1 switches the left button to its cancel look.
        setLikeButtonState(1);
    }


    @Override
    public final void onIdentifying() {
        // identifyCount counts calls since the last start, error, match or failure, and a first
        // call that comes too early is treated as an error.
        identifyCount++;

        // getRecordingTime is compared with elapsed milliseconds. For example, with 10000 and a
        // start 10500 ms ago in state 2, the state moves to 3 and the progress bar becomes
        // indeterminate.
        if (recognitionManager != null
                && System.currentTimeMillis() - recognitionStartTime >= recognitionManager.getRecordingTime()
                && recognitionState == 2) { // When done recording.
            // Stop recording, start updating progress, start looking up.
            recognitionState = 3;

            RecognitionGate.getInstance().isOpen();
            recognizing = false;
            updateProgress(2);
            runOnUiThread(new IndeterminateRunnable(this));
        } else {
            String countMessage = "identifying called " + identifyCount + " times";
            // Only the first early call (count 1) raises error "0"; any later early calls fall
            // through and do nothing.
            if (identifyCount <= 1) {
                if (recognitionManager != null) {
                    String recordingTimeMessage = "mRecognitionManager.getRecordingTime(): "
                            + recognitionManager.getRecordingTime();
                }
                String elapsedMessage = "(System.currentTimeMillis() - mRecognitionStartingTime) "
                        + (System.currentTimeMillis() - recognitionStartTime);
                String stateMessage = "RecognitionState.getState() : " + recognitionState;
                onError("0", "");

            }
        }
    }


    @Override
    public final void onRecognized(RecognitionResult recognitionResult) {
        identifyCount = 0;
        // Cancelling the recording timeout here, then scheduling a 60-second LookupTimeoutTask,
        // bounds how long the like step may take.
        cancelTimer();

        if (WidgetUtils.isWidgetInstalled(getApplicationContext())) {
            sendBroadcast(new Intent("com.sonyericsson.trackid.WIDGET_UPDATE"));
        }

        runOnUiThread(new HideRecognizingRunnable(this));
        startTimer(false, 60);

        recognitionState = 0;
        // The id is kept in a static field, because onLikeAllowed and onLikeRequested like it
        // later.
        currentTrackId = recognitionResult.getTrack().getId();
        Track track = recognitionResult.getTrack();

        runOnUiThread(new ShowTrackRunnable(this, track));
        // When the manager does not yet allow liking, only a notice is shown; onLikeAllowed can
        // still like currentTrackId afterwards.
        if (likeHandler.isLikeAllowed()) {
            // try to like the song
            likeHandler.like(recognitionResult.getTrack().getId());
        } else {
            runOnUiThread(new LikeNotAllowedRunnable(this));
        }

    }

    @Override
    public final void onRecognitionFailed(final String errorCode, String errorMessage) {
        // Resets the count, cancels the pending timeout, shows the message on the UI thread and
        // returns to idle; onLookupFailed does the same.
        identifyCount = 0;
        cancelTimer();
        showErrorMessage(errorMessage);
        recognitionState = 0;
    }


    private void showErrorMessage(final String errorMessage) {
        runOnUiThread(new ShowErrorRunnable(this, errorMessage));
    }

    @Override
    public final void onRecognitionStarted() {
        // State 2 makes the recording active for isRecognitionActive and onIdentifying, and the
        // count restarts at 0.
        recognitionState = 2;
        identifyCount = 0;
        RecognitionGate.getInstance().isOpen();
        // Progress state 3 resets the bar to a determinate 0 before the new start time is
        // recorded.
        updateProgress(3);

        recognizing = true;
        setLikeButtonState(0);
        // The start time feeds onIdentifying's recording check and updateProgress(1).
        recognitionStartTime = System.currentTimeMillis();
        // set the record button state and display the job animation
        runOnUiThread(new RecognizingRunnable(this));
        // IdentifyRunnable runs on its own thread, off the UI thread.
        new Thread(new IdentifyRunnable(this)).start();

    }

    @Override
    public final void onNoMatch(NoMatch nomatch) {
        // A no-match takes the failure path with an empty code and the localized no-match text.
        onRecognitionFailed("", getApplicationContext().getText(R.string.ti_popup_no_match_txt).toString());
    }

    @Override
    public final void onLookupFailed(String errorCode, String errorMessage) {
        identifyCount = 0;
        cancelTimer();
        showErrorMessage(errorMessage);
        recognitionState = 0;
    }

    /**
     * Starts the recognition.
     *
     * @param context the context
     * @param audioSource the selected audio source
     */
    public final void startRecognition(Context context, int audioSource) {
        // The recording timeout is scheduled before recording starts. The default 40 seconds from
        // showLikeLayout gives a 40000 ms delay, and 0 schedules nothing.
        startTimer(true, recordingTimeout);
        identifyCount = 0;
        // A stored selection is used when AudioSource reports it available and it is not -1;
        // otherwise the caller's source is used.
        if (new AudioSource(context).isAvailable() && AudioSource.getSelected() != -1) {
            recognitionManager.start(AudioSource.getSelected());
        } else {
            recognitionManager.start(audioSource);
        }
    }

    /**
     * Schedules a task that handles a recognition that is not ready within the timeout.
     *
     * @param timeoutFromRecordingTime if true, the recording timeout task is scheduled, otherwise
     *            the lookup timeout task
     * @param recognitionTimeout the timeout value in seconds
     */
    private void startTimer(boolean timeoutFromRecordingTime, int recognitionTimeout) {
        // The previous task is cancelled first, so at most one timeout task is pending through the
        // shared timeoutTask field.
        cancelTimer();

        String message = "startTimer, mRecognitionTimeout: " + recognitionTimeout;
        if (recognitionTimeout > 0) {
            // A new TimerTask is built on every call, because a cancelled TimerTask cannot be
            // scheduled again.
            if (timeoutFromRecordingTime) {
                timeoutTask = new RecordingTimeoutTask(this);
            } else {
                timeoutTask = new LookupTimeoutTask(this);
            }
            if (timer != null) {
                // Seconds become milliseconds, so 60 gives 60000. Without a Timer, which
                // showLikeLayout creates, nothing is scheduled.
                timer.schedule(timeoutTask, recognitionTimeout * 1000);
            }
        }
    }

    /**
     * Cancels the timeout task.
     */
    static void cancelTimer() {
        // Static so that the static helpers can call it, and cancelling a task that already ran or
        // was cancelled has no effect.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }

    /**
     * Gets the activity's MetaData.
     *
     * @return the meta data, or null if not available.
     */
    private Bundle getActivityMetaData() {
        Bundle bundle = null;

        try {
            ComponentName componentName = getComponentName();
            // Returns null when the component is unknown or it declares no meta data.
            bundle = getApplicationContext().getPackageManager()
                    .getActivityInfo(componentName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }
        return bundle;
    }


    /**
     * Sets the like button state.
     *
     * @param state the state: 0 idle, 1 cancel
     */
    private void setLikeButtonState(int state) {
        Button startButton = (Button)findViewById(R.id.like_left_button);
        // Posting through runOnUiThread lets callers on any thread change the button; states other
        // than 0 and 1 are ignored.
        if (state == 0) {
            runOnUiThread(new SetLeftButtonIdleRunnable(this, startButton));
        } else if (state == 1) {
            runOnUiThread(new SetLeftButtonCancelRunnable(this, startButton));
        }
    }

    /**
     * Updates progress indicated by the current progress bar.
     *
     * @param progressState the progress state: 1 running, 2 indeterminate, 3 starting
     */
    public final void updateProgress(int progressState) {
        switch (progressState) {
            // 3 restarts a determinate bar at 0. 1 sets the elapsed milliseconds, so 4000 ms
            // against a max of 10000 shows 40%. 2 fills the bar to max and then switches it to
            // indeterminate.
            case 3:
                recognizing = false;
                getProgressBar().setIndeterminate(false);
                getProgressBar().setProgress(0);
                break;
            case 1:
                getProgressBar().setProgress((int)(System.currentTimeMillis() - recognitionStartTime));
                break;
            case 2:
                recognizing = false;
                getProgressBar().setProgress(getProgressBar().getMax());
                getProgressBar().setIndeterminate(true);
                runOnUiThread(new ShowIndeterminateProgressRunnable(this));
                break;
            default:
                break;
        }
    }

    /**
     * Gets the progress bar for animation and initializes it if necessary.
     *
     * @return the progress bar.
     */
    final ProgressBar getProgressBar() {
        if (progressBar == null) {
            // The max is the recording time in milliseconds, matching the elapsed-millisecond
            // progress. The first call therefore needs recognitionManager to be set.
            int recordingTime = recognitionManager.getRecordingTime();
            progressBar = (ProgressBar)findViewById(R.id.like_progressbar);
            progressBar.setMax(recordingTime);
            progressBar.setProgress(0);
        }
        return progressBar;
    }

    @Override
    public final void onFacebookError(int errorCode, String message) {
        String logMessage = "facebook error, code " + errorCode + " , msg: " + message;
        runOnUiThread(new FacebookErrorRunnable(this, errorCode));
    }


    @Override
    public final void onLikeAllowed(boolean likeAllowed) {
        String message = "likeAllowed: " + likeAllowed;
        // A like is sent only when it is allowed, UrlUtils accepts the current track id and the
        // manager agrees. A refusal is reported as error code 0, and an allowed but unlikeable
        // track gets no action.
        if (likeAllowed && UrlUtils.canBeLiked(currentTrackId) && likeHandler.isLikeAllowed()) {
            likeHandler.like(currentTrackId);
        } else if (!likeAllowed) {
            int code = 0;
            onFacebookError(code, "not allowed");
        }
    }

    @Override
    public final void onLikeRequested() {
        likeHandler.like(currentTrackId);
    }

    @Override
    public final void onTrackLiked(boolean trackIsLiked) {
        String message = "trackIsLiked: " + trackIsLiked;
        runOnUiThread(new TrackLikedRunnable(this, trackIsLiked));
    }

    @Override
    public final void onLikeConfirmed() {
        // The confirmation is shown through FacebookShare and also returned to the caller as the
        // "message" extra with "success" true.
        FacebookShare.getInstance().showMessage(getString(R.string.ti_confirmation_message_fb_txt));

        Intent intent = new Intent();
        intent.putExtra("success", true);
        intent.putExtra("message", getString(R.string.ti_confirmation_message_fb_txt));
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public final void onLikeIdle() {
        // nothing to do here
    }

    @Override
    public final void onAuthFailed(Exception e, String message) {
        // A failed authorization ends the screen with RESULT_CANCELED and no data.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onLikePending() {
        // nothing to do here
    }

    @Override
    public final void onLikeStarted() {
        // nothing to do here
    }

    @Override
    public final void showLikeLayout() {
        // The like layout replaces the splash layout, and the splash root is cleaned after it has
        // been swapped out.
        setContentView(R.layout.like);
        RelativeLayout root = (RelativeLayout)findViewById(R.id.like_root);
        if (root != null) {
            root.setBackgroundResource(R.drawable.ics_bg);
        }
        hasError = false;
        ViewCleaner.clean(findViewById(R.id.splash_root));
        ScrollView scroll = (ScrollView)findViewById(R.id.scrollView);
        if (scroll != null) {
            runOnUiThread(new ScrollRunnable(scroll));
        }

        ActivityTracker.getInstance().track(this);
        AppConfig appConfig = AppConfig.getInstance();
        getApplicationContext();
        // The configuration is refreshed and loaded before isFeatureEnabled is read below.
        AppConfig.refresh();
        appConfig.load();

        // A recognition still active from an earlier instance, through the static state, is
        // stopped and the screen closes with a generic error toast.
        if (isRecognitionActive()) {
            resetRecognition();
            Toast.makeText(getApplicationContext(), R.string.ti_popup_error_msg_generic_txt, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            recognitionState = 0;
            FacebookShare.getInstance().init(getApplicationContext());
            recognitionManager = ModelProvider.getInstance().createRecognitionManager(this,
                    getApplicationContext());

            // "RecTimeout" is in seconds and defaults to 40.
            recordingTimeout = getIntent().getIntExtra("RecTimeout", 40);

            likeHandler = ModelProvider.getInstance().createFacebookLikeManager((FacebookLikeListener)this,
                    (Activity)this);

            if (likeHandler != null && AppConfig.getInstance().isFeatureEnabled()) {
                likeHandler.start();
            }

            // The Timer must exist before startRecognition, since startTimer schedules nothing
            // without it.
            if (timer == null) {
                timer = new Timer();
            }

            Button leftButton = (Button)findViewById(R.id.like_right_button);
            leftButton.setOnClickListener(new RightButtonClickListener(this));

            if (WidgetUtils.isWidgetInstalled(getApplicationContext())) {
                sendBroadcast(new Intent("com.sonyericsson.trackid.WIDGET_UPDATE"));
            }

            // "audiosource" defaults to 1 and is used only when no stored selection is available.
            int audioSource = getIntent().getIntExtra("audiosource", 1);
            startRecognition(getApplicationContext(), audioSource);
            EditText editText = (EditText)findViewById(R.id.like_edit_form);
            editText.requestFocus();
        }
    }

    /**
     * Whether a recognition is recording or looking up.
     */
    static boolean isRecognitionActive() {
        // Only states 2 and 3 count as active; 0 and 4 do not.
        return recognitionState == 2 || recognitionState == 3;
    }

}
