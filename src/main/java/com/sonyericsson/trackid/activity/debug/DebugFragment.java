/*
 * Shows debug and info settings kept in their own shared-preferences file, named by a string
 * resource, and acts on edits and clicks. onCreate points the preference manager at that file,
 * inflates the XML, fills the server and country lists, then walks the categories to attach this
 * fragment as click and change listener and to show saved list values as summaries. Changing
 * certain keys flags the hosting DebugActivity for restart, and a new server URL also clears
 * FluxApi. Clicking one of four action keys clears history, the Volley cache or hidden cards, or
 * shows build info.
 */
package com.sonyericsson.trackid.activity.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.debug.BuildInfoFragment;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.flux.FluxApi;
import com.sonyericsson.trackid.flux.HiddenCards;
import com.sonyericsson.trackid.model.Countries;
import com.sonyericsson.trackid.model.Country;
import com.sonyericsson.trackid.util.CountryHelper;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.util.List;

/**
 * A simple fragment to show some debug preferences and other informative preferences.
 */
public class DebugFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private String mFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFileName = getString(R.string.debug_configurations_file_name);
        // This must come before addPreferencesFromResource so the inflated preferences read and
        // write this file. setup later opens the same file by name to read the saved values.
        getPreferenceManager().setSharedPreferencesName(mFileName);
        addPreferencesFromResource(R.xml.debug_preferences);
        // All three steps look up preferences by key, so they must follow the inflation above.
        setupChangeServer();
        setupCountrySelector();
        setup();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The server URL check runs before the restart check, so FluxApi is cleared as well as the
        // restart being flagged.
        if (preference.getKey().equals(getString(R.string.key_server_url))) {
            FluxApi.clear();
        }

        // The host is cast to DebugActivity, so this fragment only works inside that activity.
        if (needsRestart(preference)) {
            ((DebugActivity)getActivity()).needsRestart();
        }

        // The summary shows the chosen value. An empty value, such as the country entry with code
        // "", shows the using_app_default text instead.
        if (preference instanceof ListPreference) {
            setSummary(preference, (String) newValue);
        }
        // Returning true accepts every change, so the preference stores the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true only for the four action keys. Any other preference returns false and keeps
        // its default click behaviour, such as opening a list dialog.
        boolean clickHandled = false;
        String key = preference.getKey();
        if (key.equals(getString(R.string.key_clear_history))) {
            Debug.clearHistory();
            clickHandled = true;
        } else if (key.equals(getString(R.string.key_build_info))) {
            BuildInfoFragment.show(getFragmentManager());
            clickHandled = true;
        } else if (key.equals(getString(R.string.key_clear_cache))) {
            // Clearing the cache here and resetting hidden cards below also flag the host activity
            // for restart.
            VolleyHelper.getQueue().getCache().clear();
            ((DebugActivity)getActivity()).needsRestart();
            clickHandled = true;
        } else if (key.equals(getString(R.string.key_clear_hidden))) {
            HiddenCards.reset();
            ((DebugActivity)getActivity()).needsRestart();
            clickHandled = true;
        }
        return clickHandled;
    }

    private void setup() {
        PreferenceScreen screen = this.getPreferenceScreen();
        SharedPreferences sharedPreferences =
                AppContext.get().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        // Each top-level entry of debug_preferences must be a PreferenceCategory, because it is
        // cast without a check. Only preferences nested directly in a category get listeners and
        // summaries.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            PreferenceCategory header = (PreferenceCategory) screen.getPreference(i);
            for (int j = 0; j < header.getPreferenceCount(); j++) {
                Preference p = header.getPreference(j);
                p.setOnPreferenceClickListener(this);
                p.setOnPreferenceChangeListener(this);
                if (p instanceof ListPreference) {
                    showCurrentValue(sharedPreferences, p.getKey());
                }
            }
        }
    }

    /**
     * This method is invoked when a ListPreference is created and will set the saved value
     * to the summary.
     * @param key the key of the ListPreference
     */
    private void showCurrentValue(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        // A null value means the key was never saved, so the summary from the XML stays. A saved
        // empty string reaches setSummary and shows the app-default text.
        String value = sharedPreferences.getString(key, null);

        if (value != null) {
            setSummary(preference, value);
        }
    }

    private void setSummary(Preference preference, String value) {

        if (!TextUtils.isEmpty(value)) {
            preference.setSummary(value);
        } else {
            preference.setSummary(getString(R.string.using_app_default));
        }
    }

    private boolean needsRestart(Preference preference) {
        String key = preference.getKey();

        // Only the keys listed here make onPreferenceChange call DebugActivity.needsRestart. Any
        // other key is stored without it.
        return key.equals(getString(R.string.key_sample_rate))
                || key.equals(getString(R.string.key_volume_boost))
                || key.equals(getString(R.string.key_server_url))
                || key.equals(getString(R.string.key_country))
                || key.equals(getString(R.string.key_flux_group))
                || key.equals(getString(R.string.key_flux_show_view_types))
                || key.equals(getString(R.string.key_update_mode));
    }

    private void setupChangeServer() {
        ListPreference serverUrl = (ListPreference) findPreference(
                getString(R.string.key_server_url));

        // Entries and entry values get the same strings, so the stored preference value is the
        // server string itself.
        List<String> serversList = ServerApiManager.getServerList();
        CharSequence[] serverEntry = new CharSequence[serversList.size()];
        for (int i = 0; i < serversList.size(); i++) {
            serverEntry[i] = serversList.get(i);
        }

        serverUrl.setEntries(serverEntry);
        serverUrl.setEntryValues(serverEntry);
    }

    private void setupCountrySelector() {
        final ListPreference countrySelector = (ListPreference) findPreference(
                getString(R.string.key_country));
        // Empty arrays are set first, so the list offers no entries until the regions arrive.
        countrySelector.setEntries(new CharSequence[0]);
        countrySelector.setEntryValues(new CharSequence[0]);

        CountryHelper.loadRegions(new VolleyDownloader.DataListener() {
            @Override
            public void onDataReceived(Object resp) {
                // The callback can arrive after the fragment is detached, when getString would
                // throw, so it returns early.
                if (!isAdded()) {
                    return;
                }
                Countries countries = (Countries) resp;
                if (countries != null) {
                    if (!ListUtils.isEmpty(countries.data)) {
                        List<Country> sortedCountriesList = CountryHelper
                                .sortCountryList(countries.data);
                        int items = sortedCountriesList.size();
                        // Index 0 holds the app-default entry with an empty code, so the arrays
                        // are one longer than the list. For example, 3 countries give 4 entries,
                        // with country i at i + 1.
                        CharSequence[] countryNames = new CharSequence[items + 1];
                        CharSequence[] countryCodes = new CharSequence[items + 1];
                        countryNames[0] = getString(R.string.using_app_default);
                        countryCodes[0] = "";
                        for (int i = 0; i < items; i++) {
                            Country country = sortedCountriesList.get(i);
                            countryNames[i + 1] = country.countryName;
                            countryCodes[i + 1] = country.countryCode;
                        }
                        countrySelector.setEntries(countryNames);
                        countrySelector.setEntryValues(countryCodes);
                    }
                }
            }
        }, false);
    }

}
