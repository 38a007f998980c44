/*
 * Shows a debug dialog with build, device, server and account details, filling one TextView per
 * value in onCreateView from private getters that each return a readable fallback such as
 * "Unknown" or "Not logged in" instead of an empty field. The server user id and token both come
 * through getUserAuthData, which caches the looked-up AuthData in a field so the second getter
 * reuses the first lookup. The two public static version strings start empty and are shown exactly
 * as they stand when the view is built, so a caller must assign them before the dialog opens.
 * Callers open it through the static show method, which guards against a second copy.
 */
package com.velnenor.trackidcommon.debug;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.SENHelper;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.UserApiManager;

/**
 * Displays information about the current build.
 * It is used as the content of a DialogFragment.
 * In order to use, perform the following actions:
 *
 * <ol>
 *  <li>Add import statement<br/>"import com.velnenor.trackidcommon.debug.BuildInfoFragment;"</li>
 *  <li>Add a menu option for launching the content activity. Conditionally show the menu item
 *  depending on the build type;</li>
 *  <li>implement the onOptionsItemSelected() method of the menu adapter;</li>
 *  <li>In the onOptionsItemSelected() method, implement functionality and launch the dialog
 *  from a click on the menu option:<br/>
 *  "BuildInfoFragment.show(getFragmentManager());"</li>
 * </ol>
 *
 */
public class BuildInfoFragment extends DialogFragment {

    /**
     * Tag under which the dialog is added, so show can detect an instance that is already on
     * screen.
     */
    public static final String TAG = "build_info";

    /**
     * Shown in the ixdavan_sdk_version_text field; read only when a view is created, so a later
     * assignment does not update an open dialog.
     */
    public static String entourageVersion = "";
    public static String productVersion = "";
    /**
     * Cache filled by getUserAuthData; it stays null while the lookup fails, so each later call
     * tries again.
     */
    private AuthData authData;

    /**
     * @return a new instance of BuildInfoFragment
     */
    public static BuildInfoFragment newInstance() {
        return new BuildInfoFragment();
    }

    /**
     * Show the BuildInfoFragment dialog
     *
     * @param fragmentManager the fragment manager
     */
    public static void show(FragmentManager fragmentManager) {
        // A null manager shows nothing, and if a fragment with TAG already exists no second dialog
        // is added, so repeated menu taps open only one.
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                BuildInfoFragment buildInfoFragment = BuildInfoFragment.newInstance();
                buildInfoFragment.show(fragmentManager, TAG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.build_info_fragment, container, false);
        // getDialog is not null only when the fragment is displayed as a dialog, which is how show
        // adds it.
        getDialog().setTitle("Build Information");
        // A single TextView variable is reused for every field; each lookup must match an id in
        // build_info_fragment or setText fails on null.
        TextView tv = (TextView) result.findViewById(R.id.version_name_text);
        tv.setText(getVersionName());
        tv = (TextView) result.findViewById(R.id.version_code_text);
        tv.setText(getVersionCode());
        tv = (TextView) result.findViewById(R.id.sdk_version_text);
        tv.setText(Build.VERSION.RELEASE);
        tv = (TextView) result.findViewById(R.id.ixdavan_sdk_version_text);
        tv.setText(entourageVersion);
        tv = (TextView) result.findViewById(R.id.ixdavan_product_version_text);
        tv.setText(productVersion);
        tv = (TextView) result.findViewById(R.id.phone_model_text);
        // Passes the raw model code through PhoneModels, which appends a readable name only for
        // codes it knows.
        tv.setText(PhoneModels.getPhoneModel(Build.MODEL));
        tv = (TextView) result.findViewById(R.id.screen_density_text);
        tv.setText(getScreenDensity());
        tv = (TextView) result.findViewById(R.id.screen_size_text_dp);
        tv.setText(getScreenSizeDp());
        tv = (TextView) result.findViewById(R.id.screen_size_text_px);
        tv.setText(getScreenSizePx());
        tv = (TextView) result.findViewById(R.id.country_code_text);
        tv.setText(getCountryCode());
        tv = (TextView) result.findViewById(R.id.server_user_id_text);
        tv.setText(getServerUserId());
        tv = (TextView) result.findViewById(R.id.server_user_token_text);
        tv.setText(getServerUserToken());
        tv = (TextView) result.findViewById(R.id.user_id_text);
        tv.setText(getUserId());
        tv = (TextView) result.findViewById(R.id.access_token_text);
        tv.setText(getAccessToken());
        tv = (TextView) result.findViewById(R.id.discovery_url_text);
        tv.setText(getDiscoveryUrl());
        return result;
    }

    /**
     * get the version of the application
     */
    private String getVersionName() {
        String result = "Unknown";
        PackageInfo packageInfo;
        try {
            // Queries this app's own package with no extra flags; if the package is not found the
            // "Unknown" default is kept. getActivity must be attached here.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore on purpose
        }
        return result;
    }

    /**
     * get the version code of the application
     */
    private String getVersionCode() {
        String result = "Unknown";
        PackageInfo packageInfo;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // versionCode is an int, so it is converted to text before being shown.
            result = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore on purpose
        }
        return result;
    }

    /**
     * get the device screen density
     */
    private String getScreenDensity() {
        String result = "Unknown";
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Maps only the named density buckets; any other value, for example a densityDpi of 420,
        // matches no case and reports "Unknown".
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                result = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                result = "mdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                result = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                result = "xxxhdpi";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * get device screen size in dp
     */
    private String getScreenSizeDp() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts pixels to dp by dividing by the density scale and truncating, e.g. 1080x1920 px
        // at density 3.0 gives 360x640 dp, shown width first.
        int dpHeight = (int) (metrics.heightPixels / metrics.density);
        int dpWidth = (int) (metrics.widthPixels / metrics.density);
        return String.valueOf(dpWidth) + "x" + String.valueOf(dpHeight) + " dp";
    }

    /**
     * get device screen size in px
     */
    private String getScreenSizePx() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Raw pixel size of the default display, width first, in the same format as the dp value.
        return String.valueOf(metrics.widthPixels) + "x" + String.valueOf(metrics.heightPixels) + " px";
    }

    /**
     * get the country code
     */
    private String getCountryCode() {
        String result = "Unknown";
        ConfigManager configManager = ConfigManager.getInstance();
        // Falls back to "Unknown" when there is no ConfigManager instance or its country code is
        // null or empty.
        if (configManager != null) {
            String countryCode = configManager.getCountryCode();
            if (!TextUtils.isEmpty(countryCode)) {
                result = countryCode;
            }
        }
        return result;
    }

    private AuthData getUserAuthData() {
        // Looks up only when nothing is cached and the user APIs are initialized; the href of the
        // "activities.music" link is the key passed to AuthenticationManager, and a missing link,
        // empty href or absent manager leaves the result null.
        if (authData == null && UserApiManager.isUserApisInitialized()) {
            Link link = UserApiManager.getApiLinkWithRel("activities.music");
            AuthenticationManager authManager = AuthenticationManager.getInstance();
            if (link != null && !TextUtils.isEmpty(link.href)
                    && authManager != null) {
                authData = authManager.getAuthData(link.href);
            }
        }
        return authData;
    }

    /**
     * get server access token
     */
    private String getServerUserToken() {
        String result = "Unknown";
        AuthData authData = getUserAuthData();
        // A null AuthData or a null or empty token both produce "Unknown".
        if (authData != null && !TextUtils.isEmpty(authData.token)) {
            result = authData.token;
        }
        return result;
    }

    /**
     * get server user ID
     */
    private String getServerUserId() {
        String result = "Unknown";
        AuthData authData = getUserAuthData();
        // Same fallback rule as the token, applied to the user_id field of the shared cached
        // AuthData.
        if (authData != null && !TextUtils.isEmpty(authData.user_id)) {
            result = authData.user_id;
        }
        return result;
    }


    /**
     * get the user id
     */
    private String getUserId() {
        String result;

        // An open Facebook SDK session takes priority, so a SEN login is reported only when no
        // such session is open; the name itself comes from Settings, not from the session.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            result = Settings.getAccountUserName() + " (FB)";
        } else {
            SENHelper senSession = SENHelper.getInstance();
            Activity activity = getActivity();
            // The SEN branch needs an instance, an attached activity and a logged-in state; any of
            // them missing gives "Not logged in".
            if (senSession != null && activity != null && senSession.isLoggedIn()) {
                result = SENHelper.getInstance().getUsername() + " (SEN)";
            } else {
                result = "Not logged in";
            }
        }
        return result;
    }

    /**
     * get the user access token
     */
    private String getAccessToken() {
        String result;

        Session session = Session.getActiveSession();
        // Uses the same precedence as getUserId, so the displayed id and token describe the same
        // account.
        if (session != null && session.isOpened()) {
            result = session.getAccessToken() + " (FB)";
        } else {
            SENHelper senSession = SENHelper.getInstance();
            Activity activity = getActivity();
            if (senSession != null && activity != null && senSession.isLoggedIn()) {
                result = SENHelper.getInstance().getAccessToken() + " (SEN)";
            } else {
                result = "Not logged in";
            }
        }
        return result;
    }

    /**
     * gets the active discovery URL
     */
    private String getDiscoveryUrl() {
        // TextUtils.isEmpty treats null and "" alike, so both are shown as "Unknown".
        String result = ServerApiManager.getDiscoveryUrl();
        if (TextUtils.isEmpty(result)) {
            result = "Unknown";
        }
        return result;
    }
}
