/*
 * A DialogFragment that shows one of two permission dialogs. The pre-request type explains a
 * permission and has a single OK button. The post-request type, used after a denial, has Continue,
 * which opens this app's settings screen, and Cancel. showPreDialog and showPostDialog create the
 * fragment, set its type, permission and listener, make it non-cancelable and show it; the setters
 * must run before show, because onCreateDialog reads mDialogType and mPermission to fill the texts
 * and pick the buttons. Button clicks report a result code through Listener, the fragment
 * dismisses itself on pause, and onStart recolors the buttons.
 */
package com.sonyericsson.trackid.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Log;

import java.util.List;

/**
 * Handles dialogs regarding requesting permissions
 */
public class PermissionsDialog extends DialogFragment {

    /**
     * Codes passed to Listener.onResult: OK comes only from the pre-request dialog, CONTINUE and
     * CANCEL only from the post-request dialog.
     */
    public static final int SOMC_TRACKID_DIALOG_RESULT_OK = 0;
    public static final int SOMC_TRACKID_DIALOG_RESULT_CONTINUE = 1;
    public static final int SOMC_TRACKID_DIALOG_RESULT_CANCEL = 2;
    /**
     * Values accepted by setDialogType; any other value makes every setup step take its default
     * branch, which only logs a warning.
     */
    public static final int DIALOG_PRE_REQUEST = 1;
    public static final int DIALOG_POST_REQUEST = 2;
    /**
     * Stays -1 until setDialogType is called, so a dialog shown without it gets no texts and no
     * buttons.
     */
    private int mDialogType = -1;
    /**
     * If null, setupPermissionTextView leaves the permissions text as inflated.
     */
    private Permission mPermission = null;
    /**
     * If null, button clicks still close the dialog but report nothing.
     */
    private Listener mResultListener = null;

    /**
     * Listener used to handle result from dialogs
     */
    public interface Listener {
        /**
         * permission is the one given to setPermission; result is one of the
         * SOMC_TRACKID_DIALOG_RESULT_ codes.
         */
        void onResult(Permission permission, int result);
    }

    /**
     * Set the type of dialog to show.
     *
     * @param dialogType Dialog type to show, see DIALOG_PRE_REQUEST and DIALOG_POST_REQUEST
     */
    public void setDialogType(int dialogType) {
        mDialogType = dialogType;
    }

    /**
     * Setting permission
     *
     * @param permission Instance of Permission
     */
    public void setPermission(Permission permission) {
        mPermission = permission;
    }

    /**
     * Set result listener that should ge notified onResult
     *
     * @param listener Instance of Listener
     */
    public void setResultListener(Listener listener) {
        mResultListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ViewGroup view = (ViewGroup) View.inflate(activity, R.layout.permissions_dialog, null);

        // If inflation gives no view, the dialog is built without content but still gets its
        // buttons from setupDialogButtons.
        if (view != null) {

            // A lookup may return null; each setup method checks its own view and skips it if it
            // is absent.
            TextView headerTextView = (TextView) Find.view(view, R.id.permissions_dialog2_header_txt);
            TextView body1TextView = (TextView) Find.view(view, R.id.permissions_dialog2_body1_txt);
            TextView permissionsTextView = (TextView) Find.view(view, R.id.permissions_dialog2_permissions_txt);
            TextView body2TextView = (TextView) Find.view(view, R.id.permissions_dialog2_body2_txt);


            setupHeaderView(headerTextView);
            setupBody1TextView(body1TextView);
            setupPermissionTextView(permissionsTextView);
            setupBody2TextView(body2TextView);

            builder.setView(view);
        }
        setupDialogButtons(builder);
        return builder.create();
    }

    private void setupHeaderView(TextView headerTextView) {
        if (headerTextView != null) {
            switch (mDialogType) {
                case DIALOG_PRE_REQUEST:
                    // The pre-request title and first body are format strings that take the
                    // application name as their argument.
                    headerTextView.setText(String.format(Res.string(R.string
                                    .runtimepermission_strings_somc_dialog1_title_txt),
                            Res.string(R.string.application_name)));
                    break;

                case DIALOG_POST_REQUEST:
                    headerTextView.setText(Res.string(R.string
                            .runtimepermission_strings_somc_dialog2_title_txt));
                    break;

                default:
                    Log.w("Dialog type not defined, call setDialogType before show");
                    break;
            }
            // The font is set whatever the dialog type, even when no text was set.
            Font.setRobotoRegularOn(headerTextView);
        }
    }

    private void setupBody1TextView(TextView body1TextView) {
        if (body1TextView != null) {
            switch (mDialogType) {
                case DIALOG_PRE_REQUEST:
                    body1TextView.setText(String.format(Res.string(R.string
                                    .runtimepermission_strings_somc_dialog1_body1_txt),
                            Res.string(R.string.application_name)));
                    break;

                case DIALOG_POST_REQUEST:
                    body1TextView.setText(Res.string(R.string
                            .runtimepermission_strings_somc_dialog2_body1_txt));
                    break;

                default:
                    Log.w("Dialog type not defined, call setDialogType before show");
                    break;
            }
        }
    }

    /**
     * Activity.checkSelfPermission needs API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setupPermissionTextView(TextView permissionsTextView) {
        if (permissionsTextView != null && mPermission != null) {
            // For a permission with no case below, the buffer stays empty, so the text view is set
            // to empty text.
            StringBuffer message = new StringBuffer();
            switch (mPermission) {

                // The microphone name and rationale appear only while the permission is not yet
                // granted; once it is granted, the view is cleared.
                case RECORD_AUDIO:
                    if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        message.append(getActivity().getResources().getString(R.string
                                .permission_microphone));
                        message.append("\n");
                        message.append(getActivity().getResources().getString(R.string
                                .permission_rational_microphone));
                    }
                    break;

                // Location always shows its name, a newline, then its rationale, with no
                // permission check.
                case LOCATION:
                    message.append(getActivity().getResources().getString(R.string.permission_location));
                    message.append("\n");
                    message.append(getActivity().getResources().getString(R.string.permission_rational_location));
                    break;
                default:
                    break;
            }
            permissionsTextView.setText(message);
        }
    }

    @Override
    public void onPause() {
        // A pause closes the dialog without calling the listener. Leaving for the settings screen
        // from Continue therefore closes it, and a pause for any other reason also closes it with
        // no result reported.
        super.onPause();
        // Close the dialog when the fragment pauses, e.g. when going to settings.
        dismiss();
    }

    private void setupBody2TextView(TextView body2TextView) {
        if (body2TextView != null) {
            switch (mDialogType) {
                case DIALOG_PRE_REQUEST:
                    // The pre-request dialog hides the second body entirely rather than leaving it
                    // empty.
                    ViewUtils.setGone(body2TextView);
                    break;

                case DIALOG_POST_REQUEST:
                    body2TextView.setText(getActivity().getResources().getString(R.string.runtimepermission_strings_somc_dialog2_body2_txt));
                    break;

                default:
                    Log.w("Dialog type not defined, call setDialogType before show");
                    break;
            }
        }
    }

    private void setupDialogButtons(AlertDialog.Builder builder) {
        switch (mDialogType) {
            case DIALOG_PRE_REQUEST:
                // The only button of the pre-request dialog. In Permissions.request, its listener
                // then makes the system permission request whatever result code is sent.
                builder.setPositiveButton(getActivity().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (mResultListener != null) {
                            mResultListener.onResult(mPermission, SOMC_TRACKID_DIALOG_RESULT_OK);
                        }
                    }
                });

                break;

            case DIALOG_POST_REQUEST:
                builder.setPositiveButton(getActivity().getResources().getString(R.string
                                .runtimepermission_strings_somc_dialog2_continue_btn_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The settings screen is started before the listener runs.
                                // PermissionsState uses CONTINUE to recheck permissions on the
                                // next resume.
                                goToAppDetailsSettings(getActivity());
                                if (mResultListener != null) {
                                    mResultListener.onResult(mPermission, SOMC_TRACKID_DIALOG_RESULT_CONTINUE);
                                }
                            }
                        });

                // CANCEL leads to no action in PermissionsState, which only acts on CONTINUE for
                // the microphone.
                builder.setNegativeButton(getActivity().getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (mResultListener != null) {
                            mResultListener.onResult(mPermission, SOMC_TRACKID_DIALOG_RESULT_CANCEL);
                        }
                    }
                });

                break;

            default:
                Log.w("Dialog type not defined, call setDialogType before show");
                break;
        }
    }

    /**
     * Show dialog asking about basic permission
     *
     * @param activity   {@link android.app.Activity}
     * @param permission The permission the dialog is about
     * @param listener   {@link com.sonyericsson.trackid.permissions.PermissionsDialog.Listener}
     */
    public static void showPreDialog(Activity activity, Permission permission, Listener listener) {
        Log.d("showDialog, permission: " + permission);
        PermissionsDialog dialog = new PermissionsDialog();
        dialog.setDialogType(DIALOG_PRE_REQUEST);
        dialog.setPermission(permission);
        // Back and outside touches do not close it, so a button press or a pause is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setResultListener(listener);
        // Shown without a tag, so it cannot be looked up later by name.
        dialog.show(activity.getFragmentManager(), null);
    }

    /**
     * Show dialog leading the user to the app settings after a denied permission
     *
     * @param activity   {@link android.app.Activity}
     * @param permission The permission the dialog is about
     * @param listener   {@link com.sonyericsson.trackid.permissions.PermissionsDialog.Listener}
     */
    public static void showPostDialog(Activity activity, Permission permission, Listener listener) {
        // The log text says requestCode, but it prints the permission.
        Log.d("showDialog, requestCode: " + permission);
        PermissionsDialog dialog = new PermissionsDialog();
        dialog.setDialogType(DIALOG_POST_REQUEST);
        dialog.setPermission(permission);
        // Non-cancelable like the pre-request dialog, so the user has to choose Continue or
        // Cancel.
        dialog.setCancelable(false);
        dialog.setResultListener(listener);
        dialog.show(activity.getFragmentManager(), null);
    }

    /**
     * Opens this package's app details screen when exactly one activity handles that intent. With
     * zero matches or several, it opens the general application list instead; for example, zero
     * matches on a device gives the application list.
     */
    private static void goToAppDetailsSettings(Activity activity) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() == 1) {
            activity.startActivity(i);
        } else {
            i = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(i);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so its buttons exist by now; the null checks cover a
        // missing dialog or a missing button.
        final AlertDialog alertDialog = ((AlertDialog) getDialog());

        if (alertDialog != null) {
            Button theButtonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (theButtonPositive != null) {
                // Both buttons take the same color; the pre-request dialog has only the positive
                // one.
                theButtonPositive.setTextColor(Res.color(R.color.primary_dark));
            }
            Button theButtonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (theButtonNegative != null) {
                theButtonNegative.setTextColor(Res.color(R.color.primary_dark));
            }
        }
    }
}
