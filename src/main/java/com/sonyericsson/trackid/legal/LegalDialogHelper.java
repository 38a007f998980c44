/*
 * Starts the legal disclaimer activity for a result. It always requests terms of use, and adds the
 * data charges notice only when a resource flag enables it and the device is not Wi-Fi only.
 */
package com.sonyericsson.trackid.legal;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.trackid.R;
import com.velnenor.legal.LegalDisclaimerActivity;
import com.velnenor.trackidcommon.util.Util;

/**
 * Helper class for legal dialog.
 */
public class LegalDialogHelper {

    /**
     * Shows the legal dialog.
     *
     * @param parentActivity the parent
     */
    public static void showLegalDialog(final Activity parentActivity) {
        boolean isBillingNotice = parentActivity.getResources()
                .getBoolean(R.bool.show_advice_of_charge);
        // Wi-Fi only devices skip the charge notice even when the resource enables it.
        if (isBillingNotice && Util.isWiFiOnly(parentActivity.getApplicationContext())) {
            isBillingNotice = false;
        }

        Intent shareLegalIntent = new Intent(parentActivity, LegalDisclaimerActivity.class);
        // Notices are bit flags OR-ed into one mask, which is passed under the discselect extra.
        int disclaimerMask = LegalDisclaimerActivity.TERMS_OF_USE;
        if (isBillingNotice) {
            disclaimerMask |= LegalDisclaimerActivity.DATA_CHARGES;
        }
        shareLegalIntent.putExtra("discselect", disclaimerMask);
        parentActivity.startActivityForResult(shareLegalIntent,
                LegalDisclaimerActivity.DISCLAIMER_ACCEPTED_REQCODE);
    }
}
