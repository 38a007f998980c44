package com.sonyericsson.trackid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.trackid.R;

/**
 * Dialog telling the user that recognition is not available because the service is closed.
 */
public class ServiceIsClosedErrorMessageDialog extends DialogFragment {

    private static final String ARG_FINISH_ACTIVITY = "finish-activity";

    /**
     * Shows the dialog.
     *
     * @param activity the activity to show it in, may be null.
     * @param finishActivity true to finish the activity when the dialog is closed.
     */
    public static void show(Activity activity, boolean finishActivity) {
        if (activity != null && !activity.isFinishing()) {
            ServiceIsClosedErrorMessageDialog dialog = new ServiceIsClosedErrorMessageDialog();
            Bundle args = new Bundle();
            args.putBoolean(ARG_FINISH_ACTIVITY, finishActivity);
            dialog.setArguments(args);
            activity.getFragmentManager().beginTransaction()
                    .add(dialog, ServiceIsClosedErrorMessageDialog.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.service_closed_dialog_title)
                .setMessage(R.string.service_closed_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getArguments().getBoolean(ARG_FINISH_ACTIVITY)) {
                            getActivity().finish();
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
