package com.velnenor.legal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Util;

import java.util.Locale;

/**
 * - MainActivity should launch this activity with: {@code startActivityForResult(intent,
 * DISCLAIMER_ACCEPTED_REQCODE);} <br>
 * {@code intent.putExtra(DISCLAIMER_SELECTION_EXTRA, 
 * LegalDisclaimerActivity.DATA_CHARGES|LegalDisclaimerActivity.PERSONAL_DATA|LegalDisclaimerActivity.TERMS_OF_USE);}
 * - onActivityResult(int requestCode, int resultCode, Intent data) should respond with:
 * {@code if (requestCode == LegalDisclaimerActivity.DISCLAIMER_ACCEPTED_REQCODE) {
 *         if (resultCode == RESULT_OK) {
 *                 // User accepted data collection
 *         } else if (resultCode == RESULT_CANCELED) {
 *                 // User did not accept
 *         }
 * } } <br>
 */
@SuppressLint("Registered")
public class LegalDisclaimerActivity extends Activity
{
    /**
     * A Set EXTRA string value to Intent with which disclaimer varies.
     */
    public static final String DISCLAIMER_SELECTION_EXTRA = "discselect";

    /**
     * Use this EXTRA boolean flag to show google analytics info.
     */
    public static final String GOOGLE_ANALYTICS_EXTRA = "google-analytics-extra";

    /**
     * A Set EXTRA string value to Intent with Personal Data for disclaimer.
     */
    public static final String DISCLAIMER_CUSTOM_PERSONAL_DATA_TEXT_EXTRA = "personaldata";

    /**
     * Disclaimer shows only the Terms Of Use.
     */
    public static final int TERMS_OF_USE = 1;

    /**
     * Disclaimer shows info about data charges
     */
    public static final int DATA_CHARGES = 2;

    /**
     * Disclaimer shows custom personal data message
     */
    public static final int CUSTOM_PERSONAL_DATA_MESSAGE = 4;

    /**
     * Disclaimer creates it's own message about personal data collection
     */
    public static final int PERSONAL_DATA = 8;

    /**
     * This class's TAG
     */
    private static final String TAG = LegalDisclaimerActivity.class.getSimpleName();

    /**
     * Preferences store name
     */
    private static final String LEGAL_PREFS_STORE_NAME = "legal";

    /**
     * Key for the boolean in the preferences store denoting if the user as accepted the
     * disclaimer.
     */
    private static final String DISCLAIMER_KEY = "DisclaimerAccepted";

    /**
     * Intent requestCode, arbitrary constant to distinguish activity result
     */
    public static final int DISCLAIMER_ACCEPTED_REQCODE = 54570;

    /**
     * Checkbox state kept across recreation through onSaveInstanceState. displayLegalDisclaimer
     * reapplies it to the new dialog.
     */
    private boolean mIsChecked = false;

    /**
     * The dialog view.
     */
    private AlertDialog mAlert;

    /**
     * Pending acceptance check started in onResume.
     */
    private CheckUserPreferenceTask mCheckTask;

    protected void onCreate(final Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Phones are locked to portrait. Tablets follow the user's orientation setting.
        if (!getResources().getBoolean(R.bool.is_tablet))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // Without extras the type stays 0. If the disclaimer is not yet accepted,
        // displayLegalDisclaimer rejects 0 with IllegalArgumentException.
        int disclaimerType = 0;
        String personalDataMessage = "";
        final Bundle extras = getIntent().getExtras();
        if (null != extras)
        {
            disclaimerType = extras.getInt(DISCLAIMER_SELECTION_EXTRA);
            personalDataMessage = extras.getString(DISCLAIMER_CUSTOM_PERSONAL_DATA_TEXT_EXTRA);
        }
        // Runs on every resume. onPause dismisses the dialog, so each resume checks acceptance
        // again and shows a fresh dialog.
        final CheckUserPreferenceTask taskToCheckDisclaimerValue =
                new CheckUserPreferenceTask(disclaimerType, personalDataMessage);
        // The check reads package info and preferences, so it runs off the main thread.
        taskToCheckDisclaimerValue.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mCheckTask = taskToCheckDisclaimerValue;
    }

    /**
     * Displays the Disclaimer page as a pop-up dialog. <br>
     * 
     * @param pContext Activity context
     * @param pType Disclaimer type, cumulative set of flags to decide which message to present to
     *            user. The method will result in FORCE_CLOSE if wrong type gets passed.
     * @param pPersonalDataMessage Custom message of personal data collection.
     */
    private void displayLegalDisclaimer(final Context pContext, final int pType,
            final String pPersonalDataMessage)
    {
        // Valid types are 1 to 15, the OR of all four flags (1|2|4|8 = 15). Any combination in
        // that range is accepted.
        if ((pType < TERMS_OF_USE) || (pType > (CUSTOM_PERSONAL_DATA_MESSAGE | DATA_CHARGES
                | PERSONAL_DATA | TERMS_OF_USE)))
        {
            throw new IllegalArgumentException();
        }

        // Check for two and All cases
        boolean isChkBox = (PERSONAL_DATA & pType) != 0 || (TERMS_OF_USE & pType) != 0;

        // AlertDialog only has its buttons once shown, so the button lookup below must come after
        // show().
        mAlert = buildAlert(pContext, pType, pPersonalDataMessage, isChkBox).show();
        // Enable Accept button as per saved user's state on checkbox
        if (isChkBox && null != mAlert)
        {
            // Type 2 alone (data charges) shows no checkbox and leaves Accept enabled. Type 10
            // (8|2) shows the checkbox.
            Button btn = mAlert.getButton(DialogInterface.BUTTON_POSITIVE);

            // After recreation a box that was ticked is ticked again and Accept re-enabled.
            // Otherwise Accept stays disabled until the box is ticked.
            if (mIsChecked)
            {
                CheckBox chk = (CheckBox)mAlert.findViewById(R.id.chkbox);
                chk.setChecked(mIsChecked);

                // Enable Accept Button
                if (null != btn)
                {
                    btn.setEnabled(true);
                }

            }
            else if (null != btn)
            {
                btn.setEnabled(false);
            }
        }

    }

    /**
     * Sets a flag in preferences to indicate that the disclaimer has been accepted by the user.
     */
    private void storeDisclaimerAccepted()
    {
        final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                LEGAL_PREFS_STORE_NAME, MODE_PRIVATE);

        // commit() writes synchronously; callers run it on a background thread through
        // StoreUserPreferenceTask.
        sharedPref.edit().putBoolean(DISCLAIMER_KEY, true).commit();
    }

    /**
     * Checks if user has accepted the disclaimer.
     * 
     * @param pReferencedContext Activity context
     * @return true if disclaimer has been accepted, false otherwise.
     */
    public static boolean isDisclaimerAccepted(final Context pReferencedContext)
    {
        // Creates the ConfigManager if none exists yet, so this method can be called before the
        // rest of the app has set it up.
        // In CN the stored flag is the only source of acceptance.
        if (!ConfigManager.getLocatedCountryCode().equalsIgnoreCase("CN"))
        {
            try
            {
                final String version = pReferencedContext.getPackageManager().getPackageInfo(
                        pReferencedContext.getPackageName(), 0).versionName;

                // Version names containing ".A." count as accepted
                final boolean isAAPk = version.indexOf(".A.") > 0;

                // indexOf > 0 means a match at position 0 does not count, e.g. "1.A.2" counts but
                // ".A.1" does not.
                if (isAAPk)
                {
                    return true;
                }

            }
            catch (final PackageManager.NameNotFoundException e)
            {
                Log.d(TAG, "Failed to get version from package manager " + e.getMessage());
            }
        }

        final SharedPreferences sharedPref = pReferencedContext.getApplicationContext()
                .getSharedPreferences(LEGAL_PREFS_STORE_NAME, MODE_PRIVATE);

        // Defaults to false when acceptance was never stored.
        return sharedPref.getBoolean(DISCLAIMER_KEY, false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (null != mCheckTask)
        {
            mCheckTask.cancel(false);
            mCheckTask = null;
        }

        // Dismissed so no dialog outlives the paused activity. onResume builds a new one.
        if (null != mAlert)
        {
            mAlert.dismiss();
            mAlert = null;
        }
    }

    /**
     * Builds the disclaimer message from the data charges text and the custom personal data
     * message, depending on the type flags.
     */
    private SpannableString buildTextMessage(final int pType, final String pPersonalDataMessage)
    {
        boolean dataChargesDisplay = false;
        boolean dataCollectionDisplay = false;

        // Data charges text comes first, then the custom message, joined with no separator.
        StringBuffer sbMessageDisclaimer = new StringBuffer();

        dataChargesDisplay = ((pType & DATA_CHARGES) != 0);
        // Only CUSTOM_PERSONAL_DATA_MESSAGE adds the caller's text. PERSONAL_DATA only affects the
        // consent text.
        dataCollectionDisplay = ((pType & CUSTOM_PERSONAL_DATA_MESSAGE) != 0);

        if (dataChargesDisplay)
        {
            sbMessageDisclaimer.append(getString(R.string.disclaimer_data_charges));
        }

        if (dataCollectionDisplay)
        {
            sbMessageDisclaimer.append(pPersonalDataMessage);
        }

        SpannableString reportingText = new SpannableString(sbMessageDisclaimer);
        Linkify.addLinks(reportingText, Linkify.WEB_URLS);

        return (reportingText);
    }

    /**
     * Method builds a presentable Spanned based on disclaimer type flags. 
     * Works with HTML tags.
     */
    @SuppressWarnings("deprecation")
    private Spanned buildTextMessageConcent(final int pType)
    {
        StringBuffer sbConsent = new StringBuffer();

        boolean showPersonalData = (PERSONAL_DATA & pType) != 0;
        boolean showTermsOfUse = (TERMS_OF_USE & pType) != 0;

        // Picks one of three consent strings. With neither PERSONAL_DATA nor TERMS_OF_USE set, the
        // consent text is empty.
        if(showPersonalData && showTermsOfUse)
        {
            sbConsent.append(getString(R.string.disclaimer_terms_and_privacy_consent));
        }
        else if(showPersonalData && !showTermsOfUse)
        {
            sbConsent.append(getString(R.string.disclaimer_privacy_consent));
        }
        else if(!showPersonalData && showTermsOfUse)
        {
            sbConsent.append(getString(R.string.disclaimer_terms_consent));
        }

        Spanned reportingText = Html.fromHtml(sbConsent.toString());
        return (reportingText);
    }

    /**
     * Method builds the an AlertDialog to view in caller Activity as a modal (user needs to press
     * Accept or Decline to continue).
     * 
     * @param pContext Activity context
     * @param pType Disclaimer type, cumulative set of flags to decide which message to present to
     *            user. The method will result in FORCE_CLOSE if wrong type gets passed.
     * @param pPersonalDataMessage Custom message of personal data collection.
     * @return AlertDialog to show for user to allow or disallow data charges.
     */
    private AlertDialog.Builder buildAlert(final Context pContext, final int pType,
            final String pPersonalDataMessage, final boolean pIsShowCheckBox)
    {
        final LayoutInflater inflater = (LayoutInflater)pContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final ScrollView mScrollView = (ScrollView)inflater.inflate(
                R.layout.legal_disclaimer_scrollview, null);
        final TextView textView = (TextView)mScrollView.findViewById(R.id.textView);

        textView.setText(buildTextMessage(pType, pPersonalDataMessage));
        Util.setTextViewHTML(textView);
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        /* Setup consent section in the disclaimer with the useful info */
        TextView consentTextView = (TextView)mScrollView.findViewById(R.id.textView2);
        consentTextView.setText(buildTextMessageConcent(pType));
        Util.setTextViewHTML(consentTextView);
        consentTextView.setLinksClickable(true);
        consentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();

        // The analytics notice appears only for Japanese and only when the extra is true. Extras
        // are non-null here, because a missing Bundle leaves type 0 and fails the range check
        // before buildAlert runs.
        if (language.equalsIgnoreCase("ja"))
        {
            final boolean isGoogleAnalytics = getIntent().getExtras().getBoolean(
                    GOOGLE_ANALYTICS_EXTRA, false);

            if (isGoogleAnalytics)
            {
                final TextView google_analytics_view = (TextView)mScrollView
                        .findViewById(R.id.google_analytics_textview);
                google_analytics_view.setText(getString(R.string.disclaimer_google_analytics));
                google_analytics_view.setVisibility(View.VISIBLE);
            }

        }

        CheckBox chkbox = (CheckBox)mScrollView.findViewById(R.id.chkbox);

        // Accept follows the checkbox: ticking enables it, unticking disables it. mIsChecked also
        // records the state for recreation.
        if (pIsShowCheckBox)
        {
            chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(final CompoundButton pButton,
                        final boolean pIsCheckedStatus)
                {
                    // mAlert is null while the dialog is being built, so the button is only
                    // toggled after show() has assigned it.
                    mIsChecked = pIsCheckedStatus;

                    // Enable Accept Button
                    if (mAlert != null)
                    {
                        final Button b = mAlert.getButton(DialogInterface.BUTTON_POSITIVE);

                        if (null != b)
                        {
                            if (pIsCheckedStatus)
                            {
                                b.setEnabled(true);
                            }
                            else
                            {
                                b.setEnabled(false);
                            }
                        }
                    }
                }

            });
        }
        else
        {
            // CheckBox is not required for this Disclaimer page
            chkbox.setVisibility(View.GONE);
        }

        // Not cancelable, so back or an outside touch cannot dismiss it. Only Accept or Decline
        // finish the activity with a result.
        return new AlertDialog.Builder(pContext)
                .setView(mScrollView)
                .setTitle(R.string.label_terms_and_conditions)
                .setPositiveButton(R.string.label_accept,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface pDialog, final int pWhichId)
                            {
                                // finish() does not wait for the background write to complete.
                                new StoreUserPreferenceTask().execute();
                                setResult(RESULT_OK, null);
                                finish();
                            }

                        })
                .setNegativeButton(R.string.label_decline,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface pDialog, final int pWhichId)
                            {
                                // Decline stores nothing, so the disclaimer appears again on the
                                // next launch.
                                setResult(RESULT_CANCELED, null);
                                finish();
                            }
                        })
                .setCancelable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Same key as read in onRestoreInstanceState.
        outState.putBoolean("checkbox", mIsChecked);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
            mIsChecked = savedInstanceState.getBoolean("checkbox");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * AsyncTask for storing the disclaimer acceptance
     */
    private class StoreUserPreferenceTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            storeDisclaimerAccepted();
            return null;
        }
    }

    /**
     * AsyncTask for retrieving the disclaimer acceptance
     */
    private class CheckUserPreferenceTask extends AsyncTask<Void, Void, Boolean>
    {
        private int type;
        private String personalDataMessage;

        public CheckUserPreferenceTask(final int pType, final String pPersonalDataMessage)
        {
            type = pType;
            personalDataMessage = pPersonalDataMessage;
        }
        
        @Override
        protected Boolean doInBackground(Void... pParams)
        {
            // May create the ConfigManager and query the package manager, so it stays in the
            // background.
            return isDisclaimerAccepted(getApplicationContext());
        }

        @Override
        protected void onPostExecute(Boolean pResult)
        {
            // Already accepted: the activity returns RESULT_OK at once without showing the dialog.
            if (pResult)
            {
                setResult(RESULT_OK, null);
                finish();
            }
            else
            {
                /* User has not decided about terms of usage */
                displayLegalDisclaimer(LegalDisclaimerActivity.this, type,
                        personalDataMessage);
            }
        }
    }
}
