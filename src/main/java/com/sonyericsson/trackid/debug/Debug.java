/*
 * Static helpers around a private SharedPreferences file that holds debug settings. Getters read a
 * value by a string-resource key and return either the stored override or the caller's default.
 * toggle and showChoices write the values, and the menu helpers copy stored booleans into
 * checkable menu items. The sample-rate and volume-boost overrides announce themselves with a
 * toast only the first time they take effect in the process.
 */
package com.sonyericsson.trackid.debug;

import android.content.Context;
import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.ThreadUtils;

import io.fabric.sdk.android.Fabric;

public class Debug {

    /**
     * Cleared after the first override is applied, so each of these toasts appears at most once
     * per process.
     */
    private static boolean showSampleRateToast = true;
    private static boolean showVolumeBoostToast = true;

    public static void clearHistory() {
        History history = HistoryHolder.getHistory();
        // Deletes from the last index down, so removing an entry cannot shift any entry that has
        // not been visited yet.
        for (int i = history.size(); i > 0; i--) {
            history.delete(history.get(i - 1));
        }
    }

    public static boolean vibrateOnMatch() {
        String key = AppContext.get().getString(R.string.key_vibrate_on_match);
        return getPreferences().getBoolean(key, true);
    }

    public static void initCrashLytics() {
        // Starts Fabric with Crashlytics first, then sets the user identifier, which happens only
        // in debug builds.
        Fabric.with(AppContext.get(), new Crashlytics());
        SetCrashLyticsUser();
    }

    public static String getFluxGroup() {
        String key = AppContext.get().getString(R.string.key_flux_group);
        String group = getPreferences().getString(key, null);
        // An empty string, which is what the "Default" choice stores, is treated the same as no
        // value and returned as null.
        if (TextUtils.isEmpty(group)) {
            group = null;
        }
        return group;
    }

    public static boolean showFluxViewTypes() {
        String key = AppContext.get().getString(R.string.key_flux_show_view_types);
        return getPreferences().getBoolean(key, false);
    }

    /**
     * Returns the stored rate if it parses to a positive int, otherwise the given rate; for
     * example, a stored "16000" with 44100 passed in returns 16000. A non-numeric stored string
     * makes parseInt throw, but showChoices stores only the listed numbers or "".
     */
    public static int getDebugSampleRate(int sampleRate) {
        String key = AppContext.get().getString(R.string.key_sample_rate);
        String sampleRateString = getPreferences().getString(key, null);
        if (!TextUtils.isEmpty(sampleRateString)) {
            int tmpSampleRate = Integer.parseInt(sampleRateString);
            if (tmpSampleRate > 0) {
                sampleRate = tmpSampleRate;
                // Copied into a final local so the Runnable can capture it.
                final int toastSampleRate = sampleRate; //to be used on UI thread
                if (showSampleRateToast) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.get(), "Using sample rate: "+toastSampleRate
                                    , Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Set even when the toast was skipped, so later calls stay silent.
                showSampleRateToast = false;
            }
        }
        return sampleRate;
    }

    /**
     * Unlike the other overrides there is no positivity check, so a stored "0" replaces the
     * default with 0.
     */
    public static long getAudioTimeToDiscard(long timeToDiscard) {
        String key = AppContext.get().getString(R.string.key_audio_time_to_discard);
        String timeToDiscardString = getPreferences().getString(key, null);
        if (!TextUtils.isEmpty(timeToDiscardString)) {
            timeToDiscard = Long.parseLong(timeToDiscardString);
        }
        return timeToDiscard;
    }

    /**
     * Follows the same flow as getDebugSampleRate for the float boost factor: a positive stored
     * value replaces micVolumeBoost, and the first one applied is announced in a toast.
     */
    public static float getDebugVolumeBoost(float micVolumeBoost) {
        String key = AppContext.get().getString(R.string.key_volume_boost);
        String volumeBoostString = getPreferences().getString(key, null);
        if (!TextUtils.isEmpty(volumeBoostString)) {
            float tmpVolumeBoost = Float.parseFloat(volumeBoostString);
            if (tmpVolumeBoost > 0.0f) {
                micVolumeBoost = tmpVolumeBoost;
                final float toastMicVolumeBoost = micVolumeBoost;
                if (showVolumeBoostToast) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.get(), "Mic volume "
                                            + "boost factor: " + toastMicVolumeBoost
                                    , Toast.LENGTH_LONG).show();
                        }
                    });
                }
                showVolumeBoostToast = false;
            }
        }
        return micVolumeBoost;
    }

    public static boolean saveToWav() {
        String key = AppContext.get().getString(R.string.key_save_audio_data_to_file);
        return getPreferences().getBoolean(key, false);
    }

    public static boolean showHelpBubbles() {
        String key = AppContext.get().getString(R.string.key_help_bubbles);
        return getPreferences().getBoolean(key, false);
    }

    public static boolean retryOnNoMatch() {
        String key = AppContext.get().getString(R.string.key_retry_on_no_match);
        return getPreferences().getBoolean(key, false);
    }

    private static void SetCrashLyticsUser() {
        if (Config.debug) {
            Crashlytics.setUserIdentifier("DebugUser");
        }
    }

    private static SharedPreferences getPreferences() {
        Context context = AppContext.get();
        // Every setting lives in one private file whose name comes from a string resource, and
        // every read and write in this class goes through here.
        return context.getSharedPreferences(context.getString(R.string.debug_configurations_file_name),
                Context.MODE_PRIVATE);
    }

    /**
     * Marks the item checkable and sets its check from the stored flag, which defaults to off.
     */
    public static void setChinaModeTitle(MenuItem item) {
        item.setCheckable(true).setChecked(isOn(R.string.key_china_mode, false));
    }

    public static void setHelpBubblesTitle(MenuItem item) {
        item.setCheckable(true).setChecked(showHelpBubbles());
    }

    public static void setVibrateTitle(MenuItem item) {
        item.setCheckable(true).setChecked(vibrateOnMatch());
    }

    public static void setNoMatchRetryTitle(MenuItem item) {
        item.setCheckable(true).setChecked(retryOnNoMatch());
    }

    /**
     * Flips the stored flag, then refreshes the item so its check mark shows the new value;
     * helpBubbles and noMatchRetry work the same way.
     */
    public static void chinaMode(MenuItem item) {
        toggle(R.string.key_china_mode, false);
        setChinaModeTitle(item);
    }

    public static void helpBubbles(MenuItem item) {
        toggle(R.string.key_help_bubbles, false);
        setHelpBubblesTitle(item);
    }

    public static void noMatchRetry(MenuItem item) {
        toggle(R.string.key_retry_on_no_match, false);
        setNoMatchRetryTitle(item);
    }

    public static void toggleVibrate() {
        // This default must match the one in vibrateOnMatch, which is true, so the first toggle
        // turns vibration off as the user sees it; a mismatched default would make the first
        // toggle appear to do nothing.
        toggle(R.string.key_vibrate_on_match, true);
    }

    public static void toggleSaveToWav() {
        toggle(R.string.key_save_audio_data_to_file, false);
    }

    public static void showSampleRateMenu(Activity activity, View anchor) {
        // The leading "" is shown as "Default" and clears the override when chosen.
        showChoices(activity, anchor, R.string.key_sample_rate, "", "8000", "16000", "22050", "44100", "48000");
    }

    public static void showMicVolumeBoostMenu(Activity activity, View anchor) {
        showChoices(activity, anchor, R.string.key_volume_boost, "", "1", "2", "4", "8");
    }

    public static void setAmountOfAudioToDiscard(Activity activity, View anchor) {
        showChoices(activity, anchor, R.string.key_audio_time_to_discard, "", "0", "250", "500", "1000");
    }

    /**
     * Offers the values in a popup and stores the chosen one under the key; "" clears it.
     */
    private static void showChoices(Activity activity, View anchor, final int keyId, String... values) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        for (String value : values) {
            // Empty values get the "Default" title, and every other item's title is the value
            // itself, so the listener can map titles back to the strings to store.
            popup.getMenu().add(TextUtils.isEmpty(value) ? "Default" : value);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String value = "Default".equals(item.getTitle().toString()) ? "" : item.getTitle().toString();
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                getPreferences().edit().putString(AppContext.get().getString(keyId), value).apply();
                return true;
            }
        });
        popup.show();
    }

    private static boolean isOn(int keyId, boolean defaultValue) {
        return getPreferences().getBoolean(AppContext.get().getString(keyId), defaultValue);
    }

    private static void toggle(int keyId, boolean defaultValue) {
        // Reads the current value with the same default the matching getter uses, then stores its
        // negation.
        getPreferences().edit().putBoolean(AppContext.get().getString(keyId), !isOn(keyId, defaultValue)).apply();
    }
}
