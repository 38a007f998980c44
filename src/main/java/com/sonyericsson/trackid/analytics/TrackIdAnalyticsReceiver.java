/*
 * Handles install-referrer broadcasts before passing every intent on to the Google Analytics
 * AnalyticsReceiver delegate. When the action is the Play Store INSTALL_REFERRER and a "referrer"
 * extra is present, it parses that extra's URL-encoded key/value pairs. It then reports one
 * REFERRALS event, with utm_campaign as the action and utm_source as the label, sampled at 100
 * percent. All other intents reach only the delegate.
 */
package com.sonyericsson.trackid.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.AnalyticsReceiver;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.util.Log;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Listens for INSTALL_REFERRER broadcast. Overrides Google implementation
 * of AnalyticsReceiver to include track of referrals as events.
 */
public class TrackIdAnalyticsReceiver extends BroadcastReceiver {
    private final AnalyticsReceiver mDelegate = new AnalyticsReceiver();
    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static GoogleAnalyticsTracker analytics = GoogleAnalyticsTracker.getInstance();
    private static final String CATEGORY = "REFERRALS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The referral event is sent first, and the delegate then gets the same intent whether or
        // not it was a referral.
        trackReferrals(intent);
        mDelegate.onReceive(context, intent);
    }

    private static void trackReferrals(Intent intent) {
        if (isInstallReferral(intent)) {
            HashMap<String, String> params = parseReferrer(intent);
            // A missing key gives a null action or label. For example,
            // "utm_source=store&utm_campaign=spring%20sale" yields action "spring sale" and label
            // "store".
            String action = params.get("utm_campaign");
            String label = params.get("utm_source");
            analytics.trackEvent(CATEGORY, action, label, SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    /**
     * Splits the referrer on "&" and then "=", and URL-decodes each side. A pair without "=" is
     * skipped; any exception stops parsing and returns the pairs decoded so far.
     */
    @NonNull
    private static HashMap<String, String> parseReferrer(Intent intent) {
        // Percent escapes are decoded with the platform default charset's name.
        String charset = Charset.defaultCharset().name();
        HashMap<String, String> ret = new HashMap<String, String>();
        try {
            String referrer = intent.getStringExtra("referrer");
            String[] pairs = referrer.split("&");
            for (String pair : pairs) {
                // The limit of 2 keeps any later "=" inside the value, so "a=b=c" maps "a" to
                // "b=c".
                String[] parts = pair.split("=", 2);
                if (parts.length < 2) {
                    continue;
                }
                ret.put(URLDecoder.decode(parts[0], charset), URLDecoder.decode(parts[1], charset));
            }
        } catch (Exception e) {
            Log.w("Parsing of referrer values failed", e);
        }
        return ret;
    }

    private static boolean isInstallReferral(Intent intent) {
        // The action is compared ignoring case, and the event needs both the matching action and a
        // "referrer" extra.
        return ACTION_INSTALL_REFERRER.equalsIgnoreCase(intent.getAction())
                && intent.hasExtra("referrer");
    }
}
