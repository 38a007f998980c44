package com.velnenor.trackidcommon.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.velnenor.trackid_common.R;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Wrapper class for CustomerID.
 * The CustomerID is retrieved from content://com.sonyericsson.provider.customization/
 * If none is found there, it is read from R.string.customer_id.
 */

public class CustomerIDHelper {
    public static final String DEFAULT_VALUE = "-1";

    private static final String LEGACY_APP_ID = "com.sonyericsson.trackid3.client";
    private String mCustomerId;


    /**
     * mCustomerId is never null after construction. It holds the provider value, else the
     * R.string.customer_id value.
     */
    public CustomerIDHelper() {
        findCustomerID();
        if (mCustomerId == null) { //Set to default value
            mCustomerId = DEFAULT_VALUE;
        }
    }

    /**
     * Lookup order is the customization provider keyed by this package name, then the same
     * provider keyed by the legacy id, then the resource string. A provider value of "-1" counts
     * as not found.
     */
    private void findCustomerID() {
        // Read customization settings to find CID, package name as key
        String appID = AppContext.get().getApplicationInfo().packageName;
        Uri uri = Uri.parse("content://com.sonyericsson.provider.customization/settings/" + appID);
        ContentResolver cr = AppContext.get().getContentResolver();
        InputStream in;
        try {
            in = cr.openInputStream(uri);
            CustomizedSettingsParser csp = new CustomizedSettingsParser();
            // The parser sets mCustomerId from endElement. Each "setting" element overwrites it,
            // so the last one wins.
            csp.parse(in);
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException means the provider has no entry for this key. Other exceptions
            // are logged and treated the same way, so the next source is tried.
            log("Not a customized phone. Setting customerid to: -1");
        } catch (Exception e) {
            log("Exception finding customer ID : " + e.toString());
        }

        if ((mCustomerId == null) || (mCustomerId.equals(DEFAULT_VALUE))) {
            // If not found, try legacy app id instead
            // Read customization settings to find CID, package name as key

            uri = Uri
                    .parse("content://com.sonyericsson.provider.customization/settings/"
                            + LEGACY_APP_ID);

            cr = AppContext.get().getContentResolver();
            try {
                in = cr.openInputStream(uri);
                CustomizedSettingsParser csp = new CustomizedSettingsParser();
                csp.parse(in);
            } catch (FileNotFoundException fnfe) {
                log("Not a customized phone. Setting customerid to: -1");
            } catch (Exception e) {
                log("Exception finding customer ID : " + e.toString());
            }
        }

        if ((mCustomerId == null) || (mCustomerId.equals(DEFAULT_VALUE))) {
                //No customerID found in setting db. Try to get from res.
                log("Reading customerid value from R.string.customer_id: " +
                        AppContext.get().getString(R.string.customer_id));
                mCustomerId = AppContext.get().getString(R.string.customer_id);

        }
    }

    /**
     * Returns the customer id for this user.
     * @return the customer id for this user.
     */
    public String getCustomerID() {
        return mCustomerId;
    }

    private void log(String message) {
        Log.d(message);
    }

    private class CustomizedSettingsParser extends XmlHandler {

        @Override
        protected void startElement(String uri, Attributes attrs) {
        }

        @Override
        protected void endElement(String uri, String value) {
            if (uri.equals("setting")) {
                mCustomerId = value;
                log("Setting customerid to: " + mCustomerId);
            }
        }

    }
}
