/*
 * Shows a one-time, non-cancelable warning about large data use, but only while the device is
 * connected over mobile data. The shown flag is loaded from Settings into a static field when the
 * class loads and is saved again once the dialog has been shown, so the warning does not come back
 * on later launches.
 */
package com.sonyericsson.trackid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Settings;

/**
 * A DialogFragment that warns of large data consumption.
 *
 */
public class DataConsumptionDialogFragment extends DialogFragment {

    /**
     * Read once at class initialization; later changes are written both here and to Settings.
     */
    private static boolean sHasShownDataConsuptionDialog =
            Settings.getBool(Settings.Feature.DATA_CONSUMPTIOM_DIALOG_SHOWN, false);

    /**
     * Shows the data consumption warning.
     * It is shown only once, and only
     * if the device has an active internet connection on mobile data.
     *
     * @param activity The hosting activity
     */
    public static void show(Activity activity) {
        if (!sHasShownDataConsuptionDialog && NetworkMonitor.getInstance()
                .isConnectedOverMobileData()) {
            DataConsumptionDialogFragment dialog = new DataConsumptionDialogFragment();
            FragmentManager fm = activity.getFragmentManager();
            String tag = DataConsumptionDialogFragment.class.getSimpleName();
            // show() can throw IllegalStateException, for example after the activity has saved its
            // state; the flag is then left false, so a later call tries again.
            try {
                dialog.show(fm, tag);
                sHasShownDataConsuptionDialog = true;
                Settings.setBool(Settings.Feature.DATA_CONSUMPTIOM_DIALOG_SHOWN,
                        sHasShownDataConsuptionDialog);
            } catch (IllegalStateException e) {
                Log.w("Illegal state");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.live_warning_large_data_consumption);
        builder.setPositiveButton(R.string.music_playing_charges_warning_dialog_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DataConsumptionDialogFragment.this.dismiss();
                    }
                }
        );
        // Closes only through the button: setCancelable blocks the back key and
        // setCanceledOnTouchOutside blocks taps outside the dialog.
        setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
