package com.sonyericsson.trackid.musicprovider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;

/**
 * Asks the user to confirm disconnecting from the music service.
 */
public class DisconnectDialog {

    /**
     * Told when the user confirms; cancelling tells nothing.
     */
    public interface Listener {
        void onDisconnectClicked();
    }

    private DisconnectDialog() {
    }

    /**
     * @param activity The activity to show the dialog in.
     * @param musicService Name of the connected service, e.g. "Spotify".
     * @param listener Told when the user confirms.
     */
    public static void show(Activity activity, String musicService, final Listener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(Res.string(R.string.menu_item_disconnect_named_streaming_service,
                        musicService))
                .setMessage(Res.string(R.string.disconnect_dialog_message, musicService))
                .setPositiveButton(R.string.disconnect_dialog_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onDisconnectClicked();
                            }
                        })
                .setNegativeButton(R.string.generic_button_cancel, null)
                .show();
    }
}
