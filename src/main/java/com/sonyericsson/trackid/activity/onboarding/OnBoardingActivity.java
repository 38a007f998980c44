package com.sonyericsson.trackid.activity.onboarding;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.RoundedButton;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Util;

import java.util.Locale;

/**
 * An activity that shows the On Boarding experience menu
 */
public class OnBoardingActivity extends Activity {

    /**
     * Custom result codes for the caller, not RESULT_OK or RESULT_CANCELED. If the activity ends
     * any other way, the caller gets RESULT_CANCELED (0), which matches neither.
     */
    public static final int STATUS_APPROVED = 1;
    public static final int STATUS_NOT_APPROVED = 2;
    public static final int REQUEST_DISCLAIMER = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_layout);

        /* Setting welcome to track id message with custom padding
         * according to status bar height*/
        View welcomeMessage = Find.view(this, R.id.welcome_to_track_id);
        welcomeMessage.setVisibility(View.VISIBLE);
        // The padding is added to the visible view so the welcome text starts below the status
        // bar.
        SystemBarsUtil.addViewTopPadding(welcomeMessage);

        TextView welcomeMessageTitle = Find.view(this, R.id.welcome_to_track_id_title);
        Font.setRobotoRegularOn(welcomeMessageTitle);

        TextView welcomeMessageBody = Find.view(this, R.id.welcome_to_track_id_msg);
        Font.setRobotoLightOn(welcomeMessageBody);

        TextView onboardingDisclaimerTerms = Find.view(this, R.id.onboarding_terms_text);
        setTextWithLinks(onboardingDisclaimerTerms,
                getResources().getString(R.string.welcome_legal_terms_of_use));

        TextView onboardingPrivacyPolicy = Find.view(this, R.id.onboarding_policy_text);
        setTextWithLinks(onboardingPrivacyPolicy,
                getResources().getString(R.string.welcome_legal_personal_data_policy_text));

        RoundedButton onboardingAccept = Find.view(this, R.id.onboarding_positive_button);
        onboardingAccept.setText(getResources().getString(R.string.legal_positive_button).toUpperCase());
        RoundedButton onboardingDecline = Find.view(this, R.id.onboarding_negative_button);
        onboardingDecline.setText(getResources().getString(R.string.legal_negative_button).toUpperCase());

        // These two calls touch different views, so their order does not matter.
        showGoogleAnalyticsTextIfLanguageIsJapanese();
        hideAdviceOfChargeText(onboardingDisclaimerTerms);
    }

    /**
     * Method for showing google analytics disclaimer for Japanese language
     */
    private void showGoogleAnalyticsTextIfLanguageIsJapanese() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        // Only a Japanese device language shows the analytics disclaimer. In any other language
        // the view keeps its layout visibility.
        if (deviceLanguage.equalsIgnoreCase("ja")) {
            TextView analyticWebServices = Find.view(this, R.id.onboarding_google_analytics_text);
            analyticWebServices.setText(getString(R.string.disclaimer_google_analytics));
            analyticWebServices.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param disclaimerTermsTextView a TextView containing the legal disclaimer
     */
    private void hideAdviceOfChargeText(TextView disclaimerTermsTextView) {
        Resources resources = getResources();
        if (resources != null) {
            boolean showAdviceOfCharge = resources.getBoolean(R.bool.show_advice_of_charge);
            if (!showAdviceOfCharge) {
                // When the flag is false, the whole terms TextView passed in is hidden, not just
                // part of its text.
                disclaimerTermsTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Format the text value using html.
     */
    private void setTextWithLinks(TextView textView, String text) {
        Util.setTextViewHTML(textView, text);
        // enable the links in this TextView
        textView.setLinksClickable(true);
        // turn off the highlight color when a link is clicked
        // We don't want the background color of the TextView to change when a link is clicked
        textView.setLinkTextColor(getResources().getColor(R.color.onboarding_accept_button_color));
        textView.setHighlightColor(0);
        // Without LinkMovementMethod, taps on links in the HTML text would not open them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Handles the press on the Accept btn
     */
    public void onAcceptedLegalClicked(View view) {
        // Acceptance is persisted before finishing, so it is recorded even if the caller ignores
        // the result.
        ApplicationInitializer.getInstance().storeDisclaimerAccepted();
        setResult(STATUS_APPROVED, null);
        finish();
    }

    /**
     * Handles the press on the decline btn. This will finish the current Activity.
     */
    public void onDeclineLegalClicked(View view) {
        setResult(STATUS_NOT_APPROVED, null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a decline. Without this override the activity would finish with
        // RESULT_CANCELED.
        setResult(STATUS_NOT_APPROVED, null);
        finish();
    }
}
