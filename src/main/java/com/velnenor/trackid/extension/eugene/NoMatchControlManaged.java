package com.velnenor.trackid.extension.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackid.extension.control.ControlManaged;
import com.velnenor.trackid.extension.control.ControlManager;

/**
 * ControlManaged class that shows the NoMatch layout, modified for Eugene
 */
public class NoMatchControlManaged extends ControlManaged {

    /**
     * String to be displayed in the layout.
     */
    private String mMessage;

    /**
     * Whether the warning icon is shown instead of the no match icon.
     */
    private boolean isAlertError = false;

    /**
     * Constructor
     *
     * @param context              The context.
     * @param controlInstanceId    The ID of this control
     * @param messageToHostAppImpl The messenger
     * @param controlManager       The manager.
     * @param intent               The intent object used to form this control.
     */
    public NoMatchControlManaged(final Context context, final String controlInstanceId, final Messenger messageToHostAppImpl, ControlManager controlManager, Intent intent) {
        super(context, controlInstanceId, messageToHostAppImpl, controlManager, intent);
        setContentView(R.layout.eugene_nomatch_layout, false);
        // The default no-match text is kept for ACTION_NO_MATCH_EXTENSION, a null intent and any
        // unrecognized action.
        mMessage = TrackIdApplication.getAppContext().getString(R.string.ti_extension_eugene_no_match_text);
        if (intent != null) {
            // Error, generic error and unaccepted terms show the warning icon. No network keeps
            // the no-match icon.
            if ("com.velnenor.acr.ACTION_ERROR".equals(intent.getAction())) {
                mMessage = TrackIdApplication.getAppContext().getString(R.string.ti_extension_eugene_generic_error_text);
                isAlertError = true;
            } else if ("com.velnenor.acr.ACTION_NO_NETWORK_EXTENSION".equals(intent.getAction())) {
                mMessage = TrackIdApplication.getAppContext().getString(R.string.ti_extension_eugene_no_network_text);
            } else if ("com.velnenor.trackid.extension.eugene.generic.extension.error.action".equals(intent.getAction())) {
                mMessage = TrackIdApplication.getAppContext().getString(R.string.ti_extension_eugene_generic_error_text);
                isAlertError = true;
            } else if ("com.velnenor.trackid.extension.eugene.disclaimer.unaccepted.action".equals(intent.getAction())) {
                mMessage = TrackIdApplication.getAppContext().getString(R.string.ti_extension_eugene_accept_terms_text);
                isAlertError = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TrackIdExtension", "onStart NoMatchControlManaged");
        showLayout();
    }

    @Override
    public void onTap(long timeStamp) {
        // Any tap returns to the home screen.
        Intent intent = new Intent(this.getContext(), HomeControlManaged.class);
        startAnotherControl(intent);
    }

    /**
     * Shows the no match layout.
     */
    public void showLayout() {
        ImageView appIcon = (ImageView) findViewById(R.id.app_logo_nomatch);
        if (isAlertError) {
            appIcon.setImageResource(R.drawable.extension_warning_icon);
            // The flag is cleared after the first display. A later showLayout shows the no-match
            // icon with the same message.
            isAlertError = false;
        } else {
            appIcon.setImageResource(R.drawable.extension_nomatch_icon);
        }
        TextView text = (TextView) findViewById(R.id.error_message_nomatch);
        text.setText(mMessage);
        sendLayout();
    }
}
