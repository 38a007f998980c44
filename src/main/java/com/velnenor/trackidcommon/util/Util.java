package com.velnenor.trackidcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Browser;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    public static final String HEADER_USER_AGENT = "User-Agent";

    private static String sUserAgent = null;

    /**
     * Matches one brace block with no "}" inside, e.g. "{id}" or "{?apiKey,language}"; blocks
     * cannot nest.
     */
    private static final String TEMPLATE_ITEM_REGEXP = "\\{[^\\}]*\\}";

    private static final String PARAMETER_TEMPLATE_DIVIDER = ",";

    // Replaces the URL spans of the text with clickable spans that open the link in a browser.
    public static void setTextViewHTML(TextView text, String html) {
        setTextViewHTML(text, Html.fromHtml(html));
    }

    /**
     * Makes the links already in the view's text clickable, as {@link #setTextViewHTML(TextView,
     * CharSequence)} does with the view's own text.
     */
    public static void setTextViewHTML(TextView text) {
        if (text != null) {
            setTextViewHTML(text, text.getText());
        }
    }

    /**
     * True on a device with no mobile network (no telephony), where data goes over Wi-Fi only.
     */
    public static boolean isWiFiOnly(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * A null view or text leaves the view as it was. Each URLSpan is swapped for a ClickableSpan
     * over the same range with the same flags, so positions and styling stay as parsed.
     */
    public static void setTextViewHTML(TextView text, CharSequence sequence) {
        if (text == null || sequence == null) {
            return;
        }

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                    // Tagging the intent with this package lets the browser reuse one window for
                    // links from this app.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                    // Needed because the view's context need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            // Safe to remove inside the loop because it walks the array fetched before the loop,
            // not the live spans.
            strBuilder.removeSpan(span);
        }
        text.setText(strBuilder);
    }

    private static class TimeFormatHelper {
        private static final String TEMPLATE_TIMESTAMP_RFC822 = "EEE, dd MMM yyyy HH:mm:ss ZZ";

        private static TimeFormatHelper instance;
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own. Locale.ENGLISH keeps
         * day and month abbreviations in English whatever the device locale is.
         */
        private final ThreadLocal<DateFormat> rfc822DateFormatter = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                return new SimpleDateFormat(TEMPLATE_TIMESTAMP_RFC822, Locale.ENGLISH);
            }
        };

        public static TimeFormatHelper getInstance() {
            if (instance == null) {
                instance = new TimeFormatHelper();
            }
            return instance;
        }

        public String formatDateTimeRfc822(Date date) {
            return rfc822DateFormatter.get().format(date);
        }
    }

    /**
     * Format to rfc822 date time string
     *
     * @param date Date object
     *
     * @return date in rfc822
     */
    public static String formatDateTimeRfc822(Date date) {
        // Null is rejected here, so callers get IllegalArgumentException rather than a failure
        // inside the formatter.
        if (date == null) {
            throw new IllegalArgumentException("Date cannot be null.");
        }

        return TimeFormatHelper.getInstance().formatDateTimeRfc822(date);
    }

    /**
     * Formats when a pending recording was saved, as the device's short date and time, e.g.
     * "12/24/2015 6:30 PM".
     *
     * @param date when the recording was saved
     *
     * @return the formatted date and time
     */
    public static String formatPendingTime(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("Date cannot be null.");
        }
        return DateUtils.getShortDateFormat().format(date) + " "
                + DateUtils.getShortTimeFormat().format(date);
    }

    /**
     * Example with:
     * uriTemplate = "/api/program/{id}{?apiKey,language}"
     * keyVals = [
     *     "id", "42",
     *     "language", "sv-se",
     *     "apiKey", "key"
     * ]
     * will result in:
     * "/api/program/42?apiKey=key&language=sv-se"
     *
     * @param uriTemplate The template to modify.
     * @param keyVals [key1, val1, key2, val2, ...] of objects and <String> values.
     * @return an uri mapped to the template and keys/vals.
     */
    public static Uri templateUri(String uriTemplate, String... keyVals) {
        return templateUri(uriTemplate, null, keyVals);
    }

    /**
     * Example:
     * "/api/program/{id}{?apiKey,language}"
     * with baseKeyVals = new HashMap<String, String> [
     *     "apiKey" => "key"
     * ]
     * and keyVals = [
     *     "id", "42",
     *     "language", "sv-se",
     *     "apiKey", "other" // This alternative value will be ignored since baseKeyVals.
     * ]
     * will result in:
     * "/api/program/42?apiKey=key&language=sv-se"
     *
     * @param uriTemplate The template to modify.
     * @param baseKeyVals The base key/vals separately added to all queries.
     * @param keyVals [key1, val1, key2, val2, ...] of objects and <String> values.
     * @return an uri mapped to the template and keys/vals.
     * @see {@link #templateUri(String, String...)}
     */
    public static Uri templateUri(String uriTemplate, Map<String, String> baseKeyVals,
            String... keyVals) {
        // Use a copy so that the given baseKeyVals will not change.
        if (baseKeyVals != null) {
            baseKeyVals = new HashMap<String, String>(baseKeyVals);
        } else {
            baseKeyVals = new HashMap<String, String>();
        }
        // Pairs are read two at a time. With an odd count, the last key has no value and is
        // dropped. Null or empty values are skipped. A key already in baseKeyVals keeps that
        // value, and among duplicate keys the first non-empty value wins. Values are form-encoded,
        // so "sv se" becomes "sv+se".
        for (int i = 0; i < keyVals.length - 1; i += 2) {
            String encodedValue = null;
            if (keyVals[i + 1] != null) {
                try {
                    encodedValue = URLEncoder.encode(keyVals[i + 1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset, so this raw-value fallback is not expected to
                    // run.
                    encodedValue = keyVals[i + 1];
                }
            }
            if (!baseKeyVals.containsKey(keyVals[i])
                    && !TextUtils.isEmpty(encodedValue)) {
                baseKeyVals.put(keyVals[i], encodedValue);
            }
        }

        Pattern pattern = Pattern.compile(TEMPLATE_ITEM_REGEXP);
        Matcher matcher = pattern.matcher(uriTemplate);
        StringBuilder sb = new StringBuilder();
        // lastIndex marks the end of the last block handled. Text between blocks is copied
        // verbatim.
        int lastIndex = 0;
        // Loops through all values matching the pattern happening in a template string.
        while (matcher.find()) {
            int idx = matcher.start();
            sb.append(uriTemplate.substring(lastIndex, idx));
            // Does the actual mapping from key => value.
            sb.append(doTemplate(matcher.group(), baseKeyVals));
            lastIndex = idx + matcher.group().length();
        }
        // Copies literal text after the last block, e.g. "/details" in "/api/{id}/details".
        if (lastIndex < uriTemplate.length()) {
            sb.append(uriTemplate.substring(lastIndex, uriTemplate.length()));
        }
        // Keys with no value expand to nothing, so "/api/program/{id}" without an id gives
        // "/api/program/".
        return Uri.parse(sb.toString());
    }

    /**
     * Does the actual mapping key => value from the template.
     *
     * @param templateItem A block starting with { and ending with } containing keys and flags.
     * @param keyVals an object containing the keys to be searched for.
     * @return a value if the key was found or a blank string if not.
     */
    private static String doTemplate(String templateItem, Map<String, String> keyVals) {
        // "{?a,b}" opens a query and writes "?" only before the first key found. "{&a,b}" writes
        // "&" before every key found. "{a}" inserts the bare value. With only language set,
        // "{?apiKey,language}" gives "?language=sv-se". A block with no key found yields "".
        StringBuilder sb = new StringBuilder("");

        // Determine flag.
        String[] items = null;
        boolean appendParamName = false;
        boolean needDivider = false;
        boolean firstDynamicParam = false;
        if (templateItem.length() > 2 && templateItem.charAt(1) == '?') {
            // Starts new query.
            firstDynamicParam = true;
            appendParamName = true;
            // Keys are split on "," only, so spaces stay part of the key: "{?a, b}" looks up " b".
            items = templateItem.substring(2, templateItem.length() - 1).split(
                    PARAMETER_TEMPLATE_DIVIDER);
        } else if (templateItem.length() > 2 && templateItem.charAt(1) == '&') {
            // Append to existing query.
            needDivider = true;
            appendParamName = true;
            items = templateItem.substring(2, templateItem.length() - 1).split(
                    PARAMETER_TEMPLATE_DIVIDER);
        } else if (templateItem.length() > 1) {
            // Insert directly to path without parameter name.
            items = templateItem.substring(1, templateItem.length() - 1).split(
                    PARAMETER_TEMPLATE_DIVIDER);
        }
        // If items are left, after flags are removing, compare against list with choices.
        if (items != null) {
            for (String item : items) {
                // Output order follows the template, not the order of keyVals.
                if (keyVals.containsKey(item) == true) {
                    if (firstDynamicParam) {
                        firstDynamicParam = false;
                        sb.append("?");
                    }
                    if (appendParamName) {
                        if (needDivider) {
                            sb.append("&");
                        }
                        sb.append(item);
                        sb.append("=");
                        // After the first pair, later pairs in the same block are preceded by "&".
                        needDivider = true;
                    }
                    sb.append(keyVals.get(item));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the fallback while sUserAgent is unset.
     */
    public static String getUserAgent() {
        if (sUserAgent != null) {
            return sUserAgent;
        }
        return "unknown/unknown";
    }

    /**
     * Always false below API 18. Any user with DISALLOW_MODIFY_ACCOUNTS set counts as restricted.
     */
    @SuppressLint("NewApi")
    public static boolean isRestrictedUser() {
        boolean isRestricted = false;
        Context context = AppContext.get();

        // Check wrapper since only API 18 has UserManager UserRestrictions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final UserManager userManager = (UserManager) context.getSystemService(
                    Context.USER_SERVICE);
            final Bundle restrictions = userManager.getUserRestrictions();
            // Check one of the unique restricted user restrictions.
            isRestricted = restrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
        }

        return isRestricted;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned spanned;
        // The flags overload exists only from API 24. LEGACY mode matches the older
        // single-argument behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }

}
