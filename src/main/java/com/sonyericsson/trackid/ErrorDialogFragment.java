package com.sonyericsson.trackid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * An error dialog of some sorts.
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * Key for title resource id. See {@link #createArguments(int, int)} for more info.
     */
    public static final String KEY_TITLE_RES_ID = "title_resource_id";
    /**
     * Key for message resource id. See {@link #createArguments(int, int)} for more info.
     */
    public static final String KEY_MESSAGE_RES_ID = "message_resource_id";

    private int errorTitleResId;
    private int errorMessageResId;

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When there are no arguments, the fields keep their previous values, which start as 0. A
        // missing key also reads as 0, so the checks below treat the title or message as absent.
        Bundle args = getArguments();
        if (args != null) {
            errorTitleResId = args.getInt(KEY_TITLE_RES_ID, 0);
            errorMessageResId = args.getInt(KEY_MESSAGE_RES_ID, 0);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (errorTitleResId != 0) {
            builder.setTitle(errorTitleResId);
        }
        if (errorMessageResId != 0) {
            builder.setMessage(errorMessageResId);
        }
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        // The fragment is non-cancelable, so the back key does not dismiss it, and outside touches
        // are ignored too. Only the OK button closes the dialog.
        setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Create a {@link Bundle} that can be used as the arguments to this fragment.
     * Both {@code titleResourceId} and {@code messageResourceId} are optional
     * and may be set to 0.
     *
     * @param titleResourceId the resource id for the title to be displayed, or 0.
     * @param messageResourceId the resource id for the message to be displayed, or 0.
     * @return the arguments bundle.
     */
    public static Bundle createArguments(int titleResourceId, int messageResourceId) {
        Bundle args = new Bundle();
        // Ids of 0 are left out of the bundle, which gives the same result as passing 0 because
        // the reader falls back to 0.
        if (titleResourceId != 0) {
            args.putInt(KEY_TITLE_RES_ID, titleResourceId);
        }
        if (messageResourceId != 0) {
            args.putInt(KEY_MESSAGE_RES_ID, messageResourceId);
        }
        return args;
    }
}
