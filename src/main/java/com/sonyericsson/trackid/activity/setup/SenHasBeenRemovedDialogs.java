package com.sonyericsson.trackid.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.Html;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Settings;

/**
 * SenHasBeenRemovedDialog shows pop up dialogs when SEN has been removed.
 */
public class SenHasBeenRemovedDialogs {
    /**
     * Tells the user that SEN has been removed, if that dialog is still pending,
     * and offers to open the account setup from the dialog.
     * @param fragment The calling fragment
     */
    public static void tellUserSenHasBeenRemoved(Fragment fragment) {
        // The flag is cleared below whether or not the dialog could be shown, so the notice
        // appears at most once.
        boolean showDialog = Settings.getBool(Settings.Feature.SHOW_SEN_REMOVED_DIALOG, false);
        if (showDialog) {
            String title = Res.string(R.string.sony_login_has_been_remvoed_dialog_title);
            String messageBody = Res.string(R.string.sony_login_has_been_remvoed_dialog_message);
            String signInText = Res.string(R.string.sign_in_dialog_button_text);
            String cancelText = Res.string(android.R.string.cancel);

            launchAlertDialog(fragment, title, messageBody, signInText, cancelText,
                    new Listener() {

                        @Override
                        public void onPositiveButtonClicked() {
                            // The dialog can outlive the fragment, so attachment is checked again
                            // when the button is pressed.
                            Activity activity = fragment.getActivity();
                            if (activity != null && fragment.isAdded()) {
                                AccountSetupActivity.startActivity(activity);
                            }
                        }
                    });

        }
        // This also runs when the fragment is detached and no dialog appears, so the pending
        // notice is dropped in that case.
        Settings.setBool(Settings.Feature.SHOW_SEN_REMOVED_DIALOG, false);
    }
    /**
     * Launches an alert with a title, a message body and two buttons
     * (positive and negative). The listener is called when the positive
     * button is pressed; the negative button only dismisses the dialog.
     * @param fragment The fragment that should handle the button actions
     * @param title The title of the dialog
     * @param messageBody The message to be displayed of the dialog
     * @param signInAnywayText The text of the positive button.
     * @param cancelText The text of the negative button.
     * @param onPositiveButtonClickedListener The listener to be excecuted when the positive button is pressed
     */
    private static void launchAlertDialog(Fragment fragment, String title, String messageBody,
             String signInAnywayText,
            String cancelText, final Listener onPositiveButtonClickedListener) {

        Activity activity = fragment.getActivity();
        // Without an attached fragment and its activity no dialog is built and the listener is
        // never called.
        if (fragment.isAdded() && activity != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            // The title is wrapped in bold HTML tags and rendered as styled text.
            alertDialog.setTitle(Html.fromHtml("<b>" + title + "</b>"));
            alertDialog.setMessage(messageBody);

            // Setting OK Button
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, signInAnywayText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onPositiveButtonClickedListener.onPositiveButtonClicked();
                        }
                    });

            // Setting Cancel Button
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing except dismiss dialog which is automatically done
                        }
                    });

            alertDialog.show();
        }
    }

    /**
     * Callback for the positive button only.
     */
    private interface Listener {
        public void onPositiveButtonClicked();
    }
}
