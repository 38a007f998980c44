/*
 * Shows a modal warning about large data consumption. The static helper attaches a new fragment to
 * an activity, and the fragment builds an alert with one button that dismisses it, while back-key
 * and outside-touch cancellation are turned off.
 */
package com.sonyericsson.trackid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a warning about large data consumption
 */
public class DataConsumtionDialogFragment extends DialogFragment {

    /**
     * Each call creates a fresh instance and commits it through the activity's fragment manager,
     * tagged with the class's simple name.
     */
    public static void show(Activity activity) {
        DialogFragment newFragment = new DataConsumtionDialogFragment();
        FragmentManager fm = activity.getFragmentManager();
        newFragment.show(fm, DataConsumtionDialogFragment.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.live_warning_large_data_consumption);
        builder.setPositiveButton(R.string.music_playing_charges_warning_dialog_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DataConsumtionDialogFragment.this.dismiss();
                    }
                });

        // Blocks cancellation by the back key, leaving the positive button to close the dialog.
        setCancelable(false);

        Dialog d = builder.create();

        // Prevent close when touching outside of dialog
        d.setCanceledOnTouchOutside(false);
        return d;
    }
}
