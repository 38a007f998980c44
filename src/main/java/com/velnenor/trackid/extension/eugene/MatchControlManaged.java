package com.velnenor.trackid.extension.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackid.extension.control.ControlManaged;
import com.velnenor.trackid.extension.control.ControlManager;

/**
 * ControlManaged class that shows the Match layout, modified for Eugene
 */
public class MatchControlManaged extends ControlManaged {
    /**
     * TrackingResult to show on the layout.
     */
    private TrackingResult mExtensionResult;

    /**
     * Constructor.
     *
     * @param context              The context.
     * @param controlInstanceId    The ID of this control
     * @param messageToHostAppImpl The messenger
     * @param controlManager       The manager.
     * @param intent               The intent object used to form this control.
     */
    public MatchControlManaged(final Context context, final String controlInstanceId, final Messenger messageToHostAppImpl, ControlManager controlManager, Intent intent) {
        super(context, controlInstanceId, messageToHostAppImpl, controlManager, intent);
        // The match screen is laid out in landscape.
        setContentView(R.layout.eugene_match_layout, false);
        // Only ACTION_MATCH_EXTENSION carries a result. For any other intent the result stays null
        // and onStart switches to the error screen.
        if (intent != null && "com.velnenor.acr.ACTION_MATCH_EXTENSION".equals(intent.getAction())) {
            // The cast throws ClassCastException if the extra holds any other Serializable type.
            mExtensionResult = (TrackingResult) intent.getSerializableExtra("result.extra");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TrackIdExtension", "onStart MatchControlManaged");
        showLayout();
    }

    @Override
    public void onTap(long timeStamp) {
        Intent intent = new Intent(this.getContext(), HomeControlManaged.class);
        startAnotherControl(intent);
    }

    /**
     * Changes the information that is shown in the layout.
     */
    public void showLayout() {
        if (mExtensionResult != null) {
            // The layout must contain each of these ids. findViewById returns null otherwise, and
            // the setter call then throws.
            ImageView appIcon = (ImageView) findViewById(R.id.app_logo_match);
            appIcon.setImageResource(R.drawable.extension_match_icon);

            TextView textTrack = (TextView) findViewById(R.id.track_name_match);
            textTrack.setText(mExtensionResult.getTitle());

            TextView textAlbum = (TextView) findViewById(R.id.album_name_match);
            textAlbum.setText(mExtensionResult.getAlbumName());

            TextView textArtist = (TextView) findViewById(R.id.artist_name_match);
            textArtist.setText(mExtensionResult.getArtist());

            // Sent only after all fields are filled, because the rendered bitmap is a snapshot of
            // the layout.
            sendLayout();
        } else {
            showErrorMessage();
        }
    }

    /**
     * Alert the user that an error has ocurred
     * */
    public void showErrorMessage() {
        Log.d("TrackIdExtension", "MatchControlManaged an error ocurred with result match");
        // NoMatchControlManaged maps this action to the generic error text with the warning icon.
        Intent intentError = new Intent("com.velnenor.trackid.extension.eugene.generic.extension.error.action");
        intentError.setClass(TrackIdApplication.getAppContext(), NoMatchControlManaged.class);
        startAnotherControl(intentError);
    }
}
