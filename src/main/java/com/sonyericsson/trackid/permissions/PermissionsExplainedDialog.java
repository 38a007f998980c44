/*
 * Shows a dialog that explains why the app needs a runtime permission, in either a pre-request or
 * a post-request mode. The static show methods set the dialog type, request code, a non-cancelable
 * flag and the listener before showing it. onCreateDialog then fills the inflated layout's header,
 * body and permission text from the dialog type and request code, and adds buttons by the dialog
 * type. The confirming buttons open the app's settings page before reporting a result code and the
 * request code to the listener. The type and request code survive re-creation through the saved
 * state, but the listener does not.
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
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.FontUtils;
import com.velnenor.trackidcommon.util.Log;

import java.util.List;

/**
 * Dialog that will be presented to the user when permissions should be explained.
 *
 */
public class PermissionsExplainedDialog extends DialogFragment {
    private static final String TAG = PermissionsExplainedDialog.class.getSimpleName();
    /**
     * Bundle keys used to carry the dialog type and request code across a re-creation of the
     * fragment.
     */
    private static final String KEY_DIALOG_TYPE = "dialog_type";
    private static final String KEY_REQUEST_CODE = "request_code";
    /**
     * The two accepted dialog types; the switches in the setup methods act only on these two
     * values and log a warning for any other.
     */
    public static final int DIALOG_PRE_REQUEST = 1;
    public static final int DIALOG_POST_REQUEST = 2;

    //Result codes from the dialog that the listener gets
    public static final int SOMC_TRACKID_DIALOG_RESULT_OK = 0;
    /**
     * Reported to the listener by the post-request dialog: CONTINUE after opening settings, CANCEL
     * without opening anything.
     */
    public static final int SOMC_TRACKID_DIALOG_RESULT_CONTINUE = 1;
    public static final int SOMC_TRACKID_DIALOG_RESULT_CANCEL = 2;

    /**
     * -1 marks an unset value: an unset type reaches the default branch of every switch, and an
     * unset request code leaves the permission text empty.
     */
    private int dialogType = -1;
    private int requestCode = -1;
    /**
     * The listener is held only in a field, not in fragment arguments, so an instance re-created
     * by the framework starts again without one.
     */
    private PermissionsExplainedResultListener resultListener = null;

    /**
     * Set what type of dialog this fragment should use.
     * Available options:
     * 1 - alert dialog
     * 2 - continue dialog
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Needed to identify this specific request for the listener
     *
     * @param requestCode the request code for this specific request
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Set result listener
     */
    public void setResultListener(PermissionsExplainedResultListener listener) {
        resultListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two ints are saved, so a re-created dialog rebuilds the same text and buttons,
        // while resultListener stays null.
        outState.putInt(KEY_DIALOG_TYPE, dialogType);
        outState.putInt(KEY_REQUEST_CODE, requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Passing the current field as the default keeps the value set before show if a key is
            // absent.
            dialogType = savedInstanceState.getInt(KEY_DIALOG_TYPE, dialogType);
            requestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, requestCode);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The layout is inflated with no parent and then handed to the builder; if inflation
        // yields null, the dialog is built with buttons only.
        ViewGroup container = (ViewGroup)LayoutInflater
                .from(getActivity())
                .inflate(R.layout.permissions_dialog, null);
        if (container != null) {
            // Each view is null-checked inside its setup method, so a layout lacking one of these
            // ids just skips that part.
            TextView headerTextView = (TextView)Find.view(container,
                    R.id.permissions_dialog2_header_txt);
            TextView body1TextView = (TextView)Find.view(container,
                    R.id.permissions_dialog2_body1_txt);
            TextView permissionsTextView = (TextView)Find.view(container,
                    R.id.permissions_dialog2_permissions_txt);
            TextView body2TextView = (TextView)Find.view(container,
                    R.id.permissions_dialog2_body2_txt);

            setupHeaderView(headerTextView);
            setupBody1TextView(body1TextView);
            setupPermissionTextView(permissionsTextView);
            setupBody2TextView(body2TextView);
            builder.setView(container);
        }

        // Buttons are set outside the container check, so they depend only on the dialog type.
        setupDialogButtons(builder);

        return builder.create();
    }

    private void setupHeaderView(TextView headerTextView) {
        if (headerTextView == null) {
            return;
        }

        // Both title strings are format strings that take the application name as their argument.
        switch (dialogType) {
            case DIALOG_PRE_REQUEST:
                headerTextView.setText(String.format(
                        getActivity().getResources().getString(
                                R.string.runtimepermission_strings_somc_dialog1_title_txt),
                        getActivity().getResources().getString(R.string.application_name)));
                break;
            case DIALOG_POST_REQUEST:
                headerTextView.setText(String.format(
                        getActivity().getResources().getString(
                                R.string.runtimepermission_strings_somc_dialog2_title_txt),
                        getActivity().getResources().getString(R.string.application_name)));
                break;
            default:
                Log.w(TAG, "Dialog type not defined, call setDialogType before show");
                break;
        }

        // The font is applied in every case, including an unset type where the layout's own text
        // is kept.
        FontUtils.setRobotoRegular(getActivity(), headerTextView);
    }

    private void setupBody1TextView(TextView body1TextView) {
        if (body1TextView == null) {
            return;
        }

        switch (dialogType) {
            case DIALOG_PRE_REQUEST:
                body1TextView.setText(String.format(
                        getActivity().getResources().getString(
                                R.string.runtimepermission_strings_somc_dialog1_body1_txt),
                        getActivity().getResources().getString(R.string.application_name)));
                break;
            case DIALOG_POST_REQUEST:
                // Unlike the pre-request text, the post-request body string is used as is, without
                // formatting in the application name.
                body1TextView.setText(
                        getActivity().getResources().getString(
                                R.string.runtimepermission_strings_somc_dialog2_body1_txt));
                break;
            default:
                Log.w(TAG, "Dialog type not defined, call setDialogType before show");
                break;
        }

    }

    /**
     * checkSelfPermission on a Context exists only from API 23, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setupPermissionTextView(TextView permissionsTextView) {
        if (permissionsTextView == null) {
            return;
        }

        // Request code 1 lists the microphone only while RECORD_AUDIO is not granted, so with it
        // already granted the view is set to an empty string; code 2 always lists the phone
        // permission; any other code also clears the view.
        StringBuffer message = new StringBuffer();
        switch (requestCode) {
            case 1:
                if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    message.append(getActivity().getResources().getString(
                            R.string.permission_microphone));
                    message.append("\n");
                    message.append(getActivity().getResources().getString(
                            R.string.permission_rational_microphone));
                }
                break;

            case 2:
                message.append(getActivity().getResources().getString(
                        R.string.permission_phone));
                message.append("\n");
                message.append(getActivity().getResources().getString(
                        R.string.permission_rational_phone));
                break;
        }
        permissionsTextView.setText(message);
    }

    private void setupBody2TextView(TextView body2TextView) {
        if (body2TextView == null) {
            return;
        }

        switch (dialogType) {
            case DIALOG_PRE_REQUEST:
                // The pre-request dialog shows no second body paragraph, so the view is hidden
                // rather than left with layout text.
                ViewUtils.setGone(body2TextView);
                break;
            case DIALOG_POST_REQUEST:
                body2TextView.setText(getActivity().getResources().getString(
                        R.string.runtimepermission_strings_somc_dialog2_body2_txt));
                break;
            default:
                Log.w(TAG, "Dialog type not defined, call setDialogType before show");
                break;
        }
    }

    /**
     * Pre-request gets a single OK button, post-request gets Continue and Cancel; with any other
     * type no buttons are added.
     */
    private void setupDialogButtons(AlertDialog.Builder builder) {
        switch (dialogType) {
            case DIALOG_PRE_REQUEST:
                builder.setPositiveButton(
                        getActivity().getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Settings are opened before the listener is told, and the
                                // listener is reached only if one was set on this instance.
                                goToAppDetailsSettings(getActivity());
                                if (resultListener != null) {
                                    resultListener.onPermissionsExplainedResult(requestCode,
                                            SOMC_TRACKID_DIALOG_RESULT_OK);
                                }
                            }
                        }
                );
                break;
            case DIALOG_POST_REQUEST:
                builder.setPositiveButton(
                        getActivity().getResources().getString(
                                R.string.runtimepermission_strings_somc_dialog2_continue_btn_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Same flow as the OK button, but reported as CONTINUE so the
                                // listener can tell the two dialog types apart.
                                goToAppDetailsSettings(getActivity());
                                if (resultListener != null) {
                                    resultListener.onPermissionsExplainedResult(requestCode,
                                            SOMC_TRACKID_DIALOG_RESULT_CONTINUE);
                                }
                            }
                        }
                );
                builder.setNegativeButton(
                        getActivity().getResources().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only reports the result; it does not open settings.
                                if (resultListener != null) {
                                    resultListener.onPermissionsExplainedResult(requestCode,
                                            SOMC_TRACKID_DIALOG_RESULT_CANCEL);
                                }
                            }
                        }
                );
                break;
            default:
                Log.w(TAG, "Dialog type not defined, call setDialogType before show");
                break;
        }
    }

    /**
     * Show dialog in pre request state
     *
     * @param activity - activity
     * @param requestCode - the request code
     * @param listener - will be notified on result
     */
    public static void showPreDialog(Activity activity, int requestCode,
            PermissionsExplainedResultListener listener) {
        Log.d(TAG, "showDialog, requestCode: " + requestCode);
        PermissionsExplainedDialog dialog = new PermissionsExplainedDialog();
        // Type, request code, cancelable flag and listener must all be set before show, because
        // onCreateDialog reads them when the dialog is built.
        dialog.setDialogType(DIALOG_PRE_REQUEST);
        dialog.setRequestCode(requestCode);
        // Back presses and outside taps do not dismiss the dialog, so it closes through one of its
        // buttons.
        dialog.setCancelable(false);
        dialog.setResultListener(listener);
        // The fragment is shown with no tag, so it cannot be looked up by tag later.
        dialog.show(activity.getFragmentManager(), null);
    }

    /**
     * Show dialog in post request state
     *
     * @param activity - activity
     * @param requestCode - the request code
     * @param listener - will be notified on result
     */
    public static void showPostDialog(Activity activity, int requestCode,
            PermissionsExplainedResultListener listener) {
        Log.d(TAG, "showDialog, requestCode: " + requestCode);
        PermissionsExplainedDialog dialog = new PermissionsExplainedDialog();
        // Same setup as showPreDialog except for the type, which switches the text and adds the
        // Cancel button.
        dialog.setDialogType(DIALOG_POST_REQUEST);
        dialog.setRequestCode(requestCode);
        dialog.setCancelable(false);
        dialog.setResultListener(listener);
        dialog.show(activity.getFragmentManager(), null);
    }

    /**
     * Tries to open this app's own details page in system settings, falling back to the general
     * application list.
     */
    private static void goToAppDetailsSettings(Activity activity) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The data URI is the package name behind a "package:" scheme, which the details settings
        // screen uses to pick the app.
        i.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));

        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(i,
                PackageManager.MATCH_DEFAULT_ONLY);
        // The details page is started only when exactly one activity resolves; with zero matches,
        // or with two, the code goes to the fallback instead.
        if (resolveInfos.size() == 1) {
            //Should have only one target
            activity.startActivity(i);
        } else {
            // The fallback intent is started without a resolution check.
            i = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            activity.startActivity(i);
        }
    }
}
