/*
 * Asks the user to confirm deleting the history. Touching outside the dialog does not close it.
 * The positive button clears the whole history through HistoryHolder and closes the dialog, and
 * the negative button only closes it. onCreateDialog builds the AlertDialog, and onCreateView then
 * reaches that same dialog through getDialog() to turn off dismissal by outside touch.
 */
package com.sonyericsson.trackid.activity.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.util.Res;

/**
 * Dialog for asking for delete confirmation.
 */
public class ConfirmDeleteDialog extends DialogFragment {

    public static final String TAG = ConfirmDeleteDialog.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // By this point DialogFragment has already created the dialog in onCreateDialog, so
        // getDialog() is expected to return it. Only outside taps are blocked, because the
        // fragment is never made non-cancelable, so Back still closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Res.string(R.string.delete_history_backup_dialog_title))
                .setMessage(Res.string(R.string.delete_history_backup_dialog_body))
                .setPositiveButton(R.string.delete_history_backup_dialog_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Deletes all history first and then logs the user out.
                                HistoryHolder.getHistory().deleteAll();
                                dismiss();
                            }
                        })
                .setNegativeButton(R.string.generic_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dismiss();
                    }
                });
        return builder.create();
    }
}
