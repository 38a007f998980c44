package com.sonyericsson.trackid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog showing the legal information of the app, opened from the settings.
 */
public class LegalDialogFragment extends DialogFragment {

    /**
     * Fragment tag of the dialog.
     */
    public static final String TAG = LegalDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.legal_title)
                .setMessage(R.string.legal_dialog_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
