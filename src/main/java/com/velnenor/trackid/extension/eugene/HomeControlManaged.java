package com.velnenor.trackid.extension.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.util.Log;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.acr.sdk.AcrService;
import com.velnenor.acr.sdk.AudioSourceFactory;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackid.extension.control.ControlManaged;
import com.velnenor.trackid.extension.control.ControlManager;

/**
 * ControlManaged class that shows the Home layout, modified for Eugene
 */
public class HomeControlManaged extends ControlManaged {

    /**
     * Constructor
     *
     * @param context              The context.
     * @param controlInstanceId    The ID of this control
     * @param messageToHostAppImpl The messenger
     * @param controlManager       The manager.
     * @param intent               The intent object used to form this control.
     */
    public HomeControlManaged(final Context context, final String controlInstanceId, final Messenger messageToHostAppImpl, ControlManager controlManager, Intent intent) {
        super(context, controlInstanceId, messageToHostAppImpl, controlManager, intent);
        // The home screen is laid out in portrait.
        setContentView(R.layout.eugene_home_layout, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TrackIdExtension", "onStart HomeControlManaged");
        sendLayout();
    }

    @Override
    public void onTap(long timeStamp) {
        // Identification is requested before the record screen starts, so that screen's timeout
        // covers the request.
        startTrackIdIdentification();
        // The intent carries no action. RecordControlManaged does not read its intent.
        Intent intent = new Intent(TrackIdApplication.getAppContext(), RecordControlManaged.class);
        startAnotherControl(intent);
    }

    /**
     * Starts trackId identification
     */
    public void startTrackIdIdentification() {
        // start identification
        Intent intent = new Intent("com.velnenor.acr.ACTION_IDENTIFY");
        // The audio source is passed by its enum name as a string.
        intent.putExtra("acr.source", AudioSourceFactory.Type.A3.toString());
        intent.setClass(TrackIdApplication.getAppContext(), AcrService.class);
        TrackIdApplication.getAppContext().startService(intent);
        // Records that this identification was started from this extension.
        ApplicationSessionEvents.getInstance().trackAppStartInitiatedFrom("EUGENE");
    }
}
