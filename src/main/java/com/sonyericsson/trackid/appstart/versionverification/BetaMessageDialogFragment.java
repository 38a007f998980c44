/*
 * Shows a beta message in an alert that the user can only leave through its OK button, using the
 * default beta message resource when the message argument is null or empty. Pressing OK stores the
 * version argument as the last shown version, which VersionVerifier reads to avoid showing the
 * same message again for that version. Callers must set both the MESSAGE_KEY and VERSION_NAME
 * arguments before showing the fragment, because getArguments() is read without a null check.
 */
package com.sonyericsson.trackid.appstart.versionverification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Util;

/**
 * Class used to show BetaMessageDialogFragment.
 */

public class BetaMessageDialogFragment extends DialogFragment {

    /**
     * Key where to store the message in the bundle.
     */
    public static final String MESSAGE_KEY = "MESSAGE";
    /**
     * The key where to store the version in the bundle.
     */
    public static final String VERSION_NAME = "VERSION";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is already built here because DialogFragment runs onCreateDialog before
        // onCreateView; blocking both outside touches and the back key leaves OK as the user's
        // only way out.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        final String message = getArguments().getString(MESSAGE_KEY);
        final String currentVersion = getArguments().getString(VERSION_NAME);
        String betaMessage = message;
        if (TextUtils.isEmpty(message)) {
            betaMessage = Res.string(R.string.default_beta_message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The text goes through Util.fromHtml, so the server message and the default resource can
        // both carry markup.
        builder.setMessage(Util.fromHtml(betaMessage))
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The version is only recorded on OK, so a dialog that is never
                        // acknowledged will be offered again on the next verification.
                        BetaMessageSharedPreferenceUtils.writeLastShownVersion(currentVersion);
                        BetaMessageDialogFragment.this.dismiss();
                    }
                });
        return builder.create();
    }
}
