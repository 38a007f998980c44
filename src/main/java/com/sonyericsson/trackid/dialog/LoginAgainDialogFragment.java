/*
 * Shows a dialog saying the account is not connected, with a login button and a close button.
 * newInstance makes the fragment with no arguments, and onCreateDialog builds a new AlertDialog
 * each time it runs. Both buttons dismiss the fragment; only login leads anywhere else.
 */
package com.sonyericsson.trackid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.setup.AccountSetupActivity;

/**
 * Dialog asking the user to log in again when the account is no longer connected.
 */
public class LoginAgainDialogFragment extends DialogFragment {

    public static final String TAG = LoginAgainDialogFragment.class.getSimpleName();

    /**
     * Creates a new instance of the dialog.
     *
     * @return a new {@link LoginAgainDialogFragment} object.
     */
    public static LoginAgainDialogFragment newInstance() {
        LoginAgainDialogFragment dialog = new LoginAgainDialogFragment();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.history_lost_headline);
        dialog.setMessage(R.string.toast_account_not_connected);
        dialog.setCancelable(false);

        dialog.setPositiveButton(R.string.menu_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The account setup screen is started from the host activity before dismiss(),
                // while getActivity() still refers to the attached activity.
                AccountSetupActivity.startActivity(getActivity());
                dismiss();
            }
        });

        dialog.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing does nothing else, so the account stays disconnected.
                dismiss();
            }
        });

        return dialog.create();
    }

}
