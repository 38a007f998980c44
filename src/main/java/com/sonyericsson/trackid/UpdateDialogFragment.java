package com.sonyericsson.trackid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sony.snei.np.android.account.intent.NpAccountIntentCreator;
import com.sonyericsson.trackid.google.GooglePlay;

/**
 * Show alert to download latest version of NPAM from Google Play.
 */
public class UpdateDialogFragment extends DialogFragment {

    /**
     * The package opened through GooglePlay.launch when nothing handles the NPAM Play intent.
     */
    private static final String SNEI_PACKAGE = "com.sony.snei.np.android.account";

    /**
     * Argument key for a boolean that tells whether the installed NPAM already meets the
     * requirements. A missing value reads as false.
     */
    public static final String NPAM_REQUIREMENTS_KEY = "npam_requirements_key";

    private boolean mCurrentNpamMeetsRequirements;

    /**
     * True when no arguments were found at construction. In that case the update button does not
     * finish the host activity.
     */
    private boolean mNpamRequirementsNotSet = false;

    /**
     * Listener for completion of tasks when using dialog
     */
    public interface DialogCanceledListener {
        /**
         * Listener member method. Called when dialog had completed.
         *
         * @param currentNpamMeetsRequirements true if the NPAM does not need to be updated,
         * otherwise false
         */
        void onDialogCancelled(boolean currentNpamMeetsRequirements);
    }

    /**
     * Constructor.
     */
    public UpdateDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are set after construction, so they are read here. A missing argument
        // bundle leaves mCurrentNpamMeetsRequirements at false.
        if (getArguments() != null) {
            mCurrentNpamMeetsRequirements = getArguments().getBoolean(NPAM_REQUIREMENTS_KEY, false);
        } else {
            mNpamRequirementsNotSet = true;
        }
    }

    /**
     * Calls listeners that the user has completed its action in the dialog.
     *
     * @param activity the activity that called the UpdateDialogFragment
     */
    private void updateListeners(Activity activity) {
        if (activity != null) {
            // The host activity must implement DialogCanceledListener; if it does not, this cast
            // throws ClassCastException.
            DialogCanceledListener listener = (DialogCanceledListener) activity;
            listener.onDialogCancelled(mCurrentNpamMeetsRequirements);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.update_dialog_title_txt);
        builder.setMessage(R.string.update_dialog_message_txt);
        builder.setPositiveButton(R.string.update_dialog_button_update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            // Listeners are told before the store opens. The update button, the
                            // cancel button and a back-cancel all report the same flag.
                            updateListeners(activity);
                            Intent intent = NpAccountIntentCreator.createIntentForGooglePlay();
                            // Starts the store in its own task, separate from this activity's
                            // task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // Fallback when no activity handles the NPAM Play intent.
                                GooglePlay.launch(SNEI_PACKAGE);
                            }
                            // Finish only when the requirements were passed in the arguments
                            if (!mNpamRequirementsNotSet) {
                                activity.finish();
                            }
                        }
                    }
                }
        );
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            updateListeners(activity);
                        }
                    }
                }
        );
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by Back or a touch outside the dialog also notifies the listener, so every
        // way out reports the flag.
        Activity activity = getActivity();
        if (activity != null) {
            updateListeners(activity);
        }
    }
}
