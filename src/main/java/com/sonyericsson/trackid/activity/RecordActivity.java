/*
 * Shows the record screen and starts or cancels a recognition through the RecognitionOverlay
 * singleton when the record button is pressed. The shared RecordState value drives the screen: 2
 * shows the recording text and runs startRecording with the Visualizer and a RecordRunnable
 * thread, and 3 shows the identifying text and stops the visualizer. The static isRecording flag
 * and record start time let other code, through clearRecording and setRecordStartTime, see and set
 * the recording progress. On resume it restarts a recognition when MainActivity reports a restart,
 * and it rebuilds the display for a recognition that is still running.
 */
package com.sonyericsson.trackid.activity;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.common.display.DisplayUtils;
import com.sonyericsson.common.widget.visualizer.Visualizer;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.app.Analytics;
import com.sonyericsson.trackid.app.RecordState;
import com.sonyericsson.trackid.model.android.ModelProvider;
import com.sonyericsson.trackid.model.view.ViewCleaner;
import com.sonyericsson.trackid.utils.AudioHelper;
import com.sonyericsson.trackid.utils.RecognitionGate;
import com.sonyericsson.trackid.utils.ScreenUtils;
import com.sonyericsson.trackid.view.RecognitionOverlay;

/**
 * Recording/recognize view.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Main recording thread.
     */
    private Thread recordThread;
    /**
     * Audio helper instance.
     */
    private AudioHelper audioHelper;
    /**
     * Recognition overlay.
     */
    private RecognitionOverlay recognitionOverlay = null;
    /**
     * Whether audio source is recording or not.
     */
    static boolean isRecording = false;
    /**
     * Record start time.
     */
    private static long recordStartTime;
    /**
     * Visualizer.
     */
    Visualizer visualizer = null;

    /**
     * Clears the recording flag.
     */
    static void clearRecording() {
        isRecording = false;
    }

    /**
     * Audio helper.
     * @return audiohelper
     */
    public final AudioHelper getAudioHelper() {
        // Created lazily, because onDestroy releases it and sets it to null, and onCreate creates
        // it only when ModelProvider is initialized.
        if (audioHelper == null) {
            audioHelper = new AudioHelper(getApplicationContext());
        }
        return audioHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String message = "OnCreate " + this;
        // ICS and older devices get different layouts, but both use the same root id and
        // background.
        if (ScreenUtils.isIcs()) {
            setContentView(R.layout.record_view);
            RelativeLayout root = (RelativeLayout)findViewById(R.id.record_view_root);
            if (root != null) {
                root.setBackgroundResource(R.drawable.ics_record_bg);
            }

        } else {
            setContentView(R.layout.record_view_vanilla);
            RelativeLayout root = (RelativeLayout)findViewById(R.id.record_view_root);
            if (root != null) {
                root.setBackgroundResource(R.drawable.ics_record_bg);
            }
        }
        // Without an initialized ModelProvider the activity finishes. finish() does not return, so
        // the button setup below still runs with recognitionOverlay left null.
        if (ModelProvider.getInstance().isInitialized()) {
            recognitionOverlay = RecognitionOverlay.getInstance();
            recognitionOverlay.init(getApplicationContext(), this,
                    getMetaDataInt("RecognitionTimeoutSeconds"));
            audioHelper = new AudioHelper(getApplicationContext());
            // The state is set to 0 only when RecordState was never set, so a recognition that
            // survives recreation keeps its state.
            if (!RecordState.isInitialized()) {
                RecordState.setState(0);
            }
            int audioSource = ModelProvider.getInstance().getAudioSourceType();
            visualizer = new Visualizer(findViewById(R.id.record_frame));
            visualizer.init(audioSource);

            if (ScreenUtils.isIcs()) {
                View logoContainer = findViewById(R.id.logo_container);
                if (logoContainer != null) {
                    logoContainer.setVisibility(View.GONE);
                }
            }
        } else {
            finish();
        }
        Button recordButton = (Button)findViewById(R.id.ti_button_recording);
        recordButton.setOnClickListener(this);
        recordButton.getBackground().setDither(false);
        // if AUTO_START is set on first creation, the record button is clicked right away
        if (savedInstanceState == null && recognitionOverlay != null
                && getIntent().hasExtra("AUTO_START")) {
            recordButton.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The restart flag is read and cleared in one step, so a restart triggers only one new
        // recognition.
        boolean entranceFromActivity = MainActivity.isRestarted();
        MainActivity.setRestarted(false);
        super.onResume();
        if (entranceFromActivity) {
            final int recordState = RecordState.getState();
            // An ended state 4 is reset to 0 before the new recognition starts.
            if (recordState == 4) {
                RecordState.setState(0);
            }
            recognitionOverlay.startRecognition(getApplicationContext(), MainActivity.getRecognitionSource());
        }
        // Resuming an active recognition restores the display: state 2 restarts recording and the
        // visualizer, and state 3 shows a stopped visualizer at its full duration.
        if (recognitionOverlay != null && recognitionOverlay.isActive()) {
            // an ongoing recognition is resumed
            isRecording = true;

            if (RecordState.getState() == 2) {
                startRecording();
            } else if (RecordState.getState() == 3) {
                updateRecordingState(2);
            }
        }
        TextView recordTextView = (TextView)findViewById(R.id.ti_textview_recording);
        TextView welcomeTextView = (TextView)findViewById(R.id.welcome_txt);
        if (recordTextView != null && welcomeTextView != null) {
            int sodState = RecordState.getState();
            switch (sodState) {
                case 2:
                    recordTextView.setText(R.string.ti_textview_recording_txt);
                    break;
                case 3:
                    recordTextView.setText(R.string.ti_textview_identifying_txt);
                    break;
                default:
                    // do nothing
                    break;
            }
            // For ICS use different text sizes for pixel density above 1.0
            if (ScreenUtils.isIcs()) {
                // For example, a density of 1.5 sets the record text to size 16 and the welcome
                // text to size 12; a density of 1.0 keeps the layout sizes.
                float density = DisplayUtils.getDensity(getApplicationContext());
                if (density > 1.0f) {
                    recordTextView.setTextSize(16);
                    welcomeTextView.setTextSize(12);
                }
            }
        }
        RecordState.setState(RecordState.getState());
        Analytics.getInstance().trackPage("RecordPage", getApplicationContext());
    }


    @Override
    protected void onDestroy() {
        final String message = "OnDestroy " + this;

        // The overlay singleton is released only when it is inactive and RecordState is not
        // initialized; otherwise it is kept for the recognition still in progress.
        if (recognitionOverlay != null && !recognitionOverlay.isActive() && !RecordState.isInitialized()) {
            recognitionOverlay.release();
            recognitionOverlay = null;
        }
        if (visualizer != null) {
            visualizer.release();
        }
        visualizer = null;
        if (audioHelper != null) {
            audioHelper.release();
        }
        audioHelper = null;

        ViewCleaner.clean(findViewById(R.id.record_view_root));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dialog id 4 shows the legal text and id 1 the help. Every item returns true, so all are
        // treated as handled.
        switch (item.getItemId()) {
            case R.id.legal:
                showDialog(4);
                break;
            case R.id.help:
                showDialog(1);
                break;
            default:
                break;
        }
        return true;
    }



    @Override
    public void onClick(View v) {
        // Clicks act only when the gate is open: state 0 starts a recognition, and any other state
        // cancels it.
        if (v.getId() == R.id.ti_button_recording && RecognitionGate.getInstance().isOpen()) {
            if (RecordState.getState() == 0) {
                Analytics.getInstance().trackEvent("Click", "RecordPage", "StartRecognition",
                        getApplicationContext());
                Button recordButton = (Button)findViewById(R.id.ti_button_recording);
                if (recordButton != null) {
                    recordButton.setBackgroundResource(R.drawable.record_button_inner_part_pressed);
                    recordButton.getBackground().setDither(false);
                }
                recognitionOverlay.startRecognition(getApplicationContext(), MainActivity.getRecognitionSource());
            } else {
                //stop the recording
                stopRecognition();
            }
        }
    }
    /**
     * Shows an error screen with specified error.
     * @param errorString The error string.
     */
    public final void showError(String errorString) {
        // Nothing is shown while finishing. An open error dialog (id 6) is closed first so the new
        // message replaces it, and audio focus is given up as the state is reset.
        if (!isFinishing()) {
            refreshUi();
            closeDialog(6);
            Bundle args = new Bundle();
            args.putString("message", errorString);
            showDialog(6, args);
            AudioHelper.abandonFocus(getApplicationContext());
            RecordState.reset();
        }
    }

    /**
     * Reset UI state.
     */
    public final void refreshUi() {
        runOnUiThread(new RefreshUiRunnable(this));
    }


    /**
     * Cancels the current recognition and resets the record state.
     */
    private void stopRecognition() {
        // The overlay is cancelled and the state is set to 0 before the reset; the UI refresh runs
        // on the UI thread.
        refreshUi();
        recognitionOverlay.cancel();
        RecordState.setState(0);
        RecordState.reset();
    }
    /**
     * set record time stamp.
     * @param startTime time stamp
     */
    public static void setRecordStartTime(long startTime) {
        // Static, so it can be set without an instance; updateRecordingState(1) measures elapsed
        // time from it.
        recordStartTime = startTime;
    }

    /**
     * Start recording audio.
     */
    public final void startRecording() {
        // updateRecordingState(3) pauses the visualizer and clears isRecording, which is then set
        // again just before the visualizer starts. This needs a visualizer, which exists only if
        // onCreate found ModelProvider initialized.
        resetUi();
        updateRecordingState(3);
        isRecording = true;
        visualizer.start();
        recordThread = new Thread(new RecordRunnable(this));
        recordThread.start();
    }

    /**
     * Updates the visualizer according to the recording state.
     * @param state The current state: 1 running, 2 indicate, 3 starting.
     */
    public final void updateRecordingState(int state) {
        // With no visualizer nothing happens. State 1 sets elapsed milliseconds, so a start 1500
        // ms ago gives setElapsed(1500). State 2 stops and resets the visualizer, then sets
        // elapsed to its full duration.
        if (visualizer != null) {
            switch (state) {
                case 3:
                    isRecording = false;
                    visualizer.pause();
                    break;
                case 1:
                    visualizer.setElapsed((int)(System.currentTimeMillis() - recordStartTime));
                    break;
                case 2:
                    isRecording = false;
                    visualizer.stop(); // Stopping animations
                    visualizer.reset();
                    visualizer.setElapsed(visualizer.getDuration());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads an int from this activity's meta data.
     *
     * @param property the meta data key
     * @return the value, 0 if the key is missing, or 40 if there is no meta data
     */
    private int getMetaDataInt(String property) {
        String message = "getAppProperty(" + property + ")";
        // 40 is kept when the component lookup fails or no meta data exists.
        int returnValue = 40;
        try {
            ComponentName compName = getComponentName();
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(compName, PackageManager.GET_META_DATA);
            Bundle prop = activityInfo.metaData;
            if (prop != null) {
                // Bundle.getInt returns 0 for a missing key.
                returnValue = prop.getInt(property);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the default value is kept
        }
        return returnValue;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // a long press on the menu key is consumed
        if (KeyEvent.KEYCODE_MENU == keyCode && event.isLongPress()) {
            // nothing to do
            result = true;
        } else if (KeyEvent.KEYCODE_BACK == keyCode
                && (RecordState.getState() == 2 || RecordState.getState() == 3)) {
            if (RecognitionGate.getInstance().isOpen()) {
                stopRecognition();
                RecognitionGate.getInstance().isOpen();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
