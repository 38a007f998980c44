package com.velnenor.trackid.extension.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.util.Log;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.acr.sdk.AcrService;
import com.velnenor.trackid.extension.control.ControlManaged;
import com.velnenor.trackid.extension.control.ControlManager;
import com.velnenor.trackid.extension.utils.TimeoutHandler;

/**
 * ControlManaged class that shows the Processing layout, modified for Eugene.
 */
public class RecordControlManaged extends ControlManaged {

    /**
     * Instance of TimeoutHandler to monitor several use cases (See {@link TimeoutHandler}
     * javadoc for details).
     */
    private final TimeoutHandler mTimeoutHandler;

    /**
     * Handle case when extension is taking too much time to process by killing the service so that
     * the experience can be restarted.
     */
    private final Runnable mDestroyServiceRunnable = new Runnable() {
        @Override
        public void run() {
            // When the handler reports a timeout, the identification service is told to shut down
            // and the error screen replaces this one.
            if (mTimeoutHandler.timeout()) {
                Log.d("TrackIdExtension", "Timeout for recording the song. Showing"
                        + " error message!");
                Intent intent = new Intent("com.velnenor.acr.ACTION_SERVICE_DESTROY");
                intent.setClass(TrackIdApplication.getAppContext(), AcrService.class);
                // The destroy request is delivered through startService to the service's action
                // handling.
                TrackIdApplication.getAppContext().startService(intent);

                showErrorMessage();
            }
        }
    };

    /**
     * Time out when recording a song expires, that is when to assume that something went wrong.
     */
    public static final long TIME_OUT_RECORD = 50000;

    /**
     * Constructor.
     *
     * @param context              The context.
     * @param controlInstanceId    The ID of this control
     * @param messageToHostAppImpl The messenger
     * @param controlManager       The manager.
     * @param intent               The intent object used to form this control.
     */
    public RecordControlManaged(final Context context, final String controlInstanceId, final Messenger messageToHostAppImpl, ControlManager controlManager, Intent intent) {
        super(context, controlInstanceId, messageToHostAppImpl, controlManager, intent);
        setContentView(R.layout.eugene_record_layout, true);
        // The runnable reads mTimeoutHandler only when it runs, so the field is assigned before
        // start is ever called.
        mTimeoutHandler = new TimeoutHandler(mDestroyServiceRunnable);
    }

    /**
     * Listens for incoming messages and informs the user about the results.
     */
    @Override
    public void handleBroadcast(Intent intent) {
        // Every delivered broadcast first cancels the timeout and shuts down the service, even if
        // its action matches none below.
        mTimeoutHandler.cancel();

        destroyTrackIdService();

        if (intent != null) {
            if ("com.velnenor.acr.ACTION_MATCH_EXTENSION".equals(intent.getAction())) {
                Log.d("TrackIdExtension", "RecordControlManaged received " +
                        "ACTION_MATCH_EXTENSION");
                // The received intent is reused. setClass sets the component that createControl
                // instantiates, and the target reads the same action and extras.
                intent.setClass(TrackIdApplication.getAppContext(), MatchControlManaged.class);
                startAnotherControl(intent);
            } else if ("com.velnenor.acr.ACTION_NO_MATCH_EXTENSION".equals(intent.getAction())) {
                Log.d("TrackIdExtension", "RecordControlManaged received " +
                        "ACTION_NO_MATCH_EXTENSION");
                intent.setClass(TrackIdApplication.getAppContext(), NoMatchControlManaged.class);
                startAnotherControl(intent);
            } else if ("com.velnenor.acr.ACTION_NO_NETWORK_EXTENSION".equals(intent.getAction())) {
                Log.d("TrackIdExtension", "RecordControlManaged received " +
                        "ACTION_NO_NETWORK_EXTENSION");
                intent.setClass(TrackIdApplication.getAppContext(), NoMatchControlManaged.class);
                startAnotherControl(intent);
            } else if ("com.velnenor.acr.ACTION_ERROR".equals(intent.getAction())) {
                Log.d("TrackIdExtension",
                        "RecordControlManaged received ACTION_ERROR");
                intent.setClass(TrackIdApplication.getAppContext(), NoMatchControlManaged.class);
                startAnotherControl(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TrackIdExtension", "onStart RecordControlManaged");
        // Keep the control running while recording
        setAutoStopMode(0);
        // Restarts the 50000 ms (50 second) timeout on each start.
        mTimeoutHandler.start(TIME_OUT_RECORD);
        sendLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        mTimeoutHandler.cancel();
        // Restores the mode that onStart changed to 0.
        setAutoStopMode(1);
        // Leaving this screen always ends identification. After a broadcast the destroy request is
        // therefore sent twice.
        destroyTrackIdService();
    }

    /**
     * Alert the user that an error has ocurred
     */
    public void showErrorMessage() {
        Log.d("TrackIdExtension", "RecordControlManaged an error ocurred when trying to recognized the song");
        Intent intentError = new Intent("com.velnenor.trackid.extension.eugene.generic.extension.error.action");
        intentError.setClass(TrackIdApplication.getAppContext(), NoMatchControlManaged.class);
        // Switching controls stops this one, which cancels the timeout and shuts down the service
        // again.
        startAnotherControl(intentError);
    }

    /**
     * Destroy trackId service.
     */
    public void destroyTrackIdService() {
        Intent intent = new Intent("com.velnenor.acr.ACTION_SERVICE_DESTROY");
        intent.setClass(TrackIdApplication.getAppContext(), AcrService.class);
        TrackIdApplication.getAppContext().startService(intent);
    }
}
