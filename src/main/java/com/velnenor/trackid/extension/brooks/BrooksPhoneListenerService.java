/*
 * Handles messages and data items that arrive from a connected watch over the Wearable data layer.
 * The start and stop messages send intents to AcrService. A view-on-phone message is parsed from
 * JSON into track fields and opens WidgetHandlerActivity with those fields as arguments. Data
 * items whose path is the audio-sample path are forwarded inside the app as broadcasts carrying
 * the raw sample bytes. Every intent goes through the application context, and the service keeps
 * no state between events.
 */
package com.velnenor.trackid.extension.brooks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivityLauncher;
import com.velnenor.acr.sdk.AcrService;
import com.velnenor.acr.sdk.AudioSourceFactory;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives data from smart watches.
 */
public class BrooksPhoneListenerService extends WearableListenerService {
    private static final String TAG = BrooksPhoneListenerService.class.getSimpleName();
    /**
     * Intent action that BrooksPhoneSenderService maps to the not-initialized message for the
     * watch.
     */
    public static final String NOT_INITIALIZED_ERROR = "com.velnenor.trackid.extension.brooks.NOT_INITIALIZED_ERROR";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived: " + messageEvent.getPath());

        // TextUtils.equals treats a null path as unequal, so messages with other paths or no path
        // are ignored.
        if (TextUtils.equals(messageEvent.getPath(), BrooksPhoneUtilConstants.START_MUSIC_RECOGNITION_MSG_ID)) {
            startMusicRecognition();
        } else if (TextUtils.equals(messageEvent.getPath(), BrooksPhoneUtilConstants.STOP_MUSIC_RECOGNITION_MSG_ID)) {
            stopMusicRecognition();
        } else if (TextUtils.equals(messageEvent.getPath(), BrooksPhoneUtilConstants.VIEW_ON_PHONE_MSG_ID)) {
            openTrackDetailsOnPhone(messageEvent);
        }
    }

    private void startMusicRecognition() {
        Intent startRecognition = new Intent(this, AcrService.class);
        // Asks AcrService to identify with the BROOKS audio source, so the audio comes from the
        // watch and not from the phone microphone. No full track object is requested.
        startRecognition.setAction("com.velnenor.acr.ACTION_IDENTIFY");
        String audioSource = AudioSourceFactory.Type.BROOKS.toString();
        startRecognition.putExtra("acr.source", audioSource);
        startRecognition.putExtra("acr.track_object_needed", false);
        TrackIdApplication.getAppContext().startService(startRecognition);
        // Records the watch as the place where this app session started.
        ApplicationSessionEvents.getInstance().trackAppStartInitiatedFrom("BROOKS");
    }

    private void stopMusicRecognition() {
        Intent stopRecognintion = new Intent(this, AcrService.class);
        // Stopping reuses startService and sends the destroy action to AcrService. It does not
        // call stopService.
        stopRecognintion.setAction("com.velnenor.acr.ACTION_SERVICE_DESTROY");
        TrackIdApplication.getAppContext().startService(stopRecognintion);
    }

    /**
     * The payload is UTF-8 JSON written by BrooksPhoneSenderService.sendResultNotification. The
     * sender leaves out null fields, and a missing key is read as null while the other fields are
     * still read. With a null payload nothing opens.
     */
    private void openTrackDetailsOnPhone(MessageEvent messageEvent) {
        byte[] msgPayload = messageEvent.getData();
        // Each field starts as null, so a payload that fails to decode or parse still opens the
        // track details with all four values null.
        String ixdavanId = null;
        String songTitle = null;
        String artistName = null;
        String albumName = null;

        if (msgPayload != null) {
            try {
                // The String constructor that takes a charset name declares
                // UnsupportedEncodingException, which is the second catch below.
                String receivedMsg = new String(msgPayload, BrooksPhoneUtilConstants.CHARSET);
                JSONObject result = new JSONObject(receivedMsg);
                // optString with a null fallback returns null for a missing key, which matches the
                // sender leaving null fields out.
                ixdavanId = result.optString(BrooksPhoneUtilConstants.RESULT_ID_EXTRA, null);
                songTitle = result.optString(BrooksPhoneUtilConstants.TITLE_EXTRA, null);
                artistName = result.optString(BrooksPhoneUtilConstants.ARTIST_NAME_EXTRA, null);
                albumName = result.optString(BrooksPhoneUtilConstants.ALBUM_NAME_EXTRA, null);
            } catch (JSONException e) {
                Log.e(TAG, "Error opening JSON message for view on phone, maybe some data skipped");
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Error decoding string message");
                e.printStackTrace();
            }
            startTrackDetailsActivity(ixdavanId, songTitle, artistName, albumName);
        }
    }

    private void startTrackDetailsActivity(String ixdavanId, String songTitle, String artistName, String albumName) {
        Context context = TrackIdApplication.getAppContext();
        Intent intent = new Intent(context, WidgetHandlerActivity.class);
        // NEW_TASK is required because the activity is started from the application context and
        // not from an activity. CLEAR_TOP reuses an existing instance of this activity in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction("com.sony.trackid.brooks.trackDetails");
        // The four values, any of which may be null, are packed into a Bundle by
        // TrackDetailsActivityLauncher and attached as extras.
        Bundle args = TrackDetailsActivityLauncher.makeArgs(ixdavanId, songTitle, artistName, albumName);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        // The events are frozen into a list before the buffer is released, because items in a
        // released buffer must not be read.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        dataEvents.release();

        for (DataEvent event : events) {
            Uri uri = event.getDataItem().getUri();
            // Items without a URI are skipped. Only the exact audio-sample path is handled.
            if (uri != null) {
                String path = uri.getPath();
                if (TextUtils.equals(BrooksPhoneUtilConstants.AUDIO_SAMPLE_MSG_ID, path)) {
                    // The sample bytes are whatever the item's DataMap holds under the
                    // audio-sample key, and they are passed on unchanged.
                    byte[] audioSample = DataMapItem.fromDataItem(event.getDataItem()).getDataMap()
                            .getByteArray(BrooksPhoneUtilConstants.AUDIO_SAMPLE_EXTRA);
                    Intent intent = new Intent();
                    intent.setAction("com.velnenor.trackid.extension.brooks.AUDIO_SAMPLE");
                    // Setting the package limits delivery of this broadcast to receivers inside
                    // this app.
                    intent.setPackage(TrackIdApplication.getAppContext().getPackageName());
                    intent.putExtra("AUDIO_SAMPLE_EXTRA", audioSample);
                    TrackIdApplication.getAppContext().sendBroadcast(intent);
                }
            }
        }
    }
}
