package com.sonyericsson.trackid.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Settings;

import java.util.concurrent.TimeUnit;

/**
 * Show dialogs that the sen account will soon be removed
 */
public class SenAboutToBeRemovedDialogs {

    /**
     * Listener for the positive button
     */
    public interface Listener {
        void onPositiveButtonClicked();
    }

    /**
     * Warns before login but do not sign in
     * @param activity activity to show the dialog in
     * @param listener The listener for callbacks
     * @see {@link SenAboutToBeRemovedDialogs.Listener}
     */
    public static void beforeLoginWarnThatSenWillBeRemoved(final Activity activity, final Listener listener) {
            // This dialog shows on every call, with no weekly limit, unlike the logged-in warning.
            String title = Res.string(R.string.setup_account_sony_login_dialog_title);
            String messageBody = Res.string(R.string.setup_account_sony_not_logged_in_login_dialog_text);
            String signInAnywayText = Res.string(R.string.sign_in_anyway_dialog_button_text);
            String cancelText = Res.string(android.R.string.cancel);
            launchAlertDialog(activity,title, messageBody, signInAnywayText, cancelText, listener);
    }

    /**
     * If the user is already logged in we should warn that it will be removed soon.
     * Note that the warning dialog will pop up at most once a week.
     *
     * @param activity activity to use for context.
     */
    public static void ifLoggedInWarnSenWillBeRemoved(final Activity activity) {
        final boolean isSenLoggedIn = Settings.isLoggedInSEN();
        // The login check must come first. The throttle check records the display day, so running
        // it while logged out would use up the week's slot with no dialog shown.
        if (isSenLoggedIn && shallIfLoggedInWarningBeDisplayed()) {
            String title = Res.string(R.string.setup_account_sony_login_dialog_title);
            String messageBody = Res.string(R.string.setup_account_sony_already_logged_in_login_dialog_text);
            String signInText = Res.string(R.string.setup_account_logout);
            String cancelText = Res.string(android.R.string.cancel);
            launchAlertDialog(activity, title, messageBody, signInText, cancelText, new Listener() {
                @Override
                public void onPositiveButtonClicked() {
                    AccountSetupActivity.startActivity(activity);
                }
            });
        }
    }

    /**
     * Will make sure the sign in warning can't be too frequent. When displayed, stores the
     * current time as a number which represents <b>days since 1970</b>
     * @return true if more than seven days have passed since last time this dialog was displayed.
     */
    private static boolean shallIfLoggedInWarningBeDisplayed() {
        final boolean shallShow;
        // Both values are whole days since 1970 in UTC.
        int lastTimeDisplayedDays = Settings.getLastTimeSenWarningDays();
        long currentTime = System.currentTimeMillis();
        // toDays truncates toward zero, and the day count fits easily in an int.
        int currentDays = (int) TimeUnit.MILLISECONDS.toDays(currentTime);
        // The check is strictly greater than 7. Shown on day 100, it can show again on day 108 at
        // the earliest.
        if (currentDays - lastTimeDisplayedDays > 7) {
            shallShow = true;
            // The day is stored when the dialog is chosen, before it is shown.
            Settings.setLastTimeSenWarningDays(currentDays);
        } else {
            shallShow = false;
        }
        return shallShow;
    }

    /** Inform the user that the sen login has been removed */
    public static void tellUserSenHasBeenRemoved(final Activity activity) {
        String title = Res.string(R.string.sony_login_has_been_remvoed_dialog_title);
        String messageBody = Res.string(R.string.sony_login_has_been_remvoed_dialog_message);
        String signInText = Res.string(R.string.sign_in_dialog_button_text);
        String cancelText = Res.string(android.R.string.cancel);
        launchAlertDialog(activity, title, messageBody, signInText, cancelText, new Listener() {
            @Override
            public void onPositiveButtonClicked() {
                AccountSetupActivity.startActivity(activity);
            }
        });
    }

    /** Set a common alert dialog design */
    private static void launchAlertDialog(final Activity activity, String title, String messageBody, String signInAnywayText, String cancelText, final Listener  listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The title goes through Html.fromHtml, so any markup inside the title string is also
        // interpreted.
        String titleHtml = "<b>"+title+"</b>";
        dialog.setTitle(Html.fromHtml(titleHtml));
        dialog.setMessage(messageBody);
        // The positive label is whatever the caller passes; it is not always "sign in anyway".
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, signInAnywayText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // There is no null check, so listener must be non-null or the positive tap throws.
                listener.onPositiveButtonClicked();
            }
        });
        // The dialog dismisses itself on either button, so the negative button needs no action.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        dialog.show();
    }
}
