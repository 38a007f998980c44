package com.sonyericsson.trackid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * Dialog shown when user is not connected to the internet.
 *
 */
public class NoNetworkIdentifyLater extends DialogFragment {

    /**
     * Shows dialog.
     *
     * @param activity The activity from which this was called.
     */
    public static void show(Activity activity) {
        NoNetworkIdentifyLater noNetworkDialog = new NoNetworkIdentifyLater();
        FragmentManager fragmentManager = activity.getFragmentManager();
        // The simple class name is used as the tag. Each call adds a new instance, even if one is
        // already showing.
        noNetworkDialog.show(fragmentManager, NoNetworkIdentifyLater.class.getSimpleName());
    }

    /**
     * Create a new instance of the dialog.
     * Used by the DialogFragment.
     */
    public NoNetworkIdentifyLater() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.network_failure_title);
        builder.setMessage(R.string.pending_search_identify_on_network);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // OK closes the whole hosting activity, not just the dialog.
                getActivity().finish();
            }
        });
        // This is set on the fragment, which DialogFragment passes on to its dialog, so Back
        // cannot dismiss it.
        setCancelable(false);
        Dialog dialog = builder.create();
        // Touches outside the dialog do not close it either, so OK is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Analytics when button is pressed.
     */
    public static void analyticsButtonPress() {
        // Button-press and pending-search events share a category and an action and differ only in
        // the label. Both are sampled at 100 percent.
        GoogleAnalyticsTracker.getInstance().trackEvent("IXDAVAN", "NO NETWORK DIALOG", "BUTTON",
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Analytics when dialog is shown due to a pending search.
     */
    public static void analyticsPendingSearch() {
        GoogleAnalyticsTracker.getInstance().trackEvent("IXDAVAN", "NO NETWORK DIALOG", "PENDING",
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
