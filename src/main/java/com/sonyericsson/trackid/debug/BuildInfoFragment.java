/*
 * Shows a debug dialog with build, device, screen, region, server account and social login
 * details. show() checks the fragment tag so a dialog already on screen is not stacked again.
 * onCreateView fills each text view from a private getter, and the getters substitute a fixed text
 * such as "Unknown" or "Not logged in" when their source is missing. The server user id and the
 * token share one AuthData, fetched lazily and cached in mAuthData.
 */
package com.sonyericsson.trackid.debug;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.login.FacebookLogin;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.UserApiManager;

public class BuildInfoFragment extends DialogFragment {

    /**
     * The same tag is used both to add the dialog and to detect one that is already added.
     */
    public static final String TAG = "build_info";

    /**
     * Filled by getUserAuthData once a lookup returns a value, and kept for this fragment instance
     * only.
     */
    private AuthData mAuthData;

    /**
     * Public so other code can assign them; onCreateView shows whatever they hold at that moment,
     * which is empty until then.
     */
    public static String sEntourageVersion = "";
    public static String sProductVersion = "";

    /**
     * Instantiates the fragment.
     *
     * @return The new instance.
     */
    public static BuildInfoFragment newInstance() {
        BuildInfoFragment frag = new BuildInfoFragment();
        return frag;
    }

    public static void show(FragmentManager fm) {
        // A null manager or an existing fragment with TAG means nothing is shown, so repeated
        // calls while the dialog is present do not add a second one.
        if (fm != null && fm.findFragmentByTag(TAG) == null) {
            BuildInfoFragment frag = newInstance();
            frag.show(fm, TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every getter used below calls getActivity(), so the fields can only be filled while the
        // fragment is attached.
        View v = inflater.inflate(R.layout.build_info_fragment, container, false);
        getDialog().setTitle("Build Information");

        TextView versionNameTitle = ((TextView) v.findViewById(R.id.version_name_text));
        versionNameTitle.setText(getVersionName());

        TextView versionCodeTitle = ((TextView) v.findViewById(R.id.version_code_text));
        versionCodeTitle.setText(getVersionCode());

        TextView androidVersionTitle = ((TextView) v.findViewById(R.id.sdk_version_text));
        androidVersionTitle.setText(Build.VERSION.RELEASE);

        TextView ixdavanSDKVersionTitle =
                ((TextView) v.findViewById(R.id.ixdavan_sdk_version_text));
        ixdavanSDKVersionTitle.setText(sEntourageVersion);

        TextView ixdavanProductVersionTitle =
                ((TextView) v.findViewById(R.id.ixdavan_product_version_text));
        ixdavanProductVersionTitle.setText(sProductVersion);

        TextView phoneModelTitle = ((TextView) v.findViewById(R.id.phone_model_text));
        // Shows the model code, with a readable name appended when PhoneModels has one for it.
        phoneModelTitle.setText(PhoneModels.getPhoneModel(Build.MODEL));

        TextView screenDensityTitle = ((TextView) v.findViewById(R.id.screen_density_text));
        screenDensityTitle.setText(getScreenDensity());

        TextView screenSizeTitleDp = ((TextView) v.findViewById(R.id.screen_size_text_dp));
        screenSizeTitleDp.setText(getScreenSizeDp());

        TextView screenSizeTitlePx = ((TextView) v.findViewById(R.id.screen_size_text_px));
        screenSizeTitlePx.setText(getScreenSizePx());

        TextView countryCodeTitle = ((TextView) v.findViewById(R.id.country_code_text));
        countryCodeTitle.setText(getCountryCode());

        TextView serverUserIdText = ((TextView) v.findViewById(R.id.server_user_id_text));
        serverUserIdText.setText(getServerUserId());

        TextView serverUserTokenText = ((TextView) v.findViewById(R.id.server_user_token_text));
        serverUserTokenText.setText(getServerUserToken());

        TextView userIdText = ((TextView) v.findViewById(R.id.user_id_text));
        userIdText.setText(getUserId());

        TextView accessTokenText = ((TextView) v.findViewById(R.id.access_token_text));
        accessTokenText.setText(getAccessToken());

        TextView discoveryUrlText = ((TextView) v.findViewById(R.id.discovery_url_text));
        discoveryUrlText.setText(getDiscoveryUrl());

        return v;
    }

    /**
     * Reads versionName from this app's own PackageInfo; a NameNotFoundException is swallowed,
     * which leaves "Unknown".
     */
    private String getVersionName() {
        String versionName = "Unknown";
        try {
            versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    private String getVersionCode() {
        String versionCode = "Unknown";
        try {
            // versionCode is an int, so it is converted to text for the TextView.
            versionCode = String.valueOf(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Only exact matches of the listed density constants get a bucket name; any other densityDpi,
     * for example an in-between value such as 400, returns "Unknown".
     */
    private String getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String density;
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "mdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                density = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "xxxhdpi";
                break;
            default:
                density = "Unknown";
                break;
        }
        return density;
    }

    private String getScreenSizeDp() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts pixels to dp by dividing by the density scale and truncating the result: 1080
        // px at density 3.0 gives 360 dp.
        int heightDp = (int) (metrics.heightPixels / metrics.density);
        int widthDp = (int) (metrics.widthPixels / metrics.density);

        String screenSize = String.valueOf(widthDp) + "x" + String.valueOf(heightDp) + " dp";
        return screenSize;
    }

    private String getScreenSizePx() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width comes first, matching the width x height order of the dp string.
        String screenSize =
                String.valueOf(metrics.widthPixels) + "x" +
                        String.valueOf(metrics.heightPixels) + " px";
        return screenSize;
    }

    private String getCountryCode() {
        String countryCode = ConfigManager.getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "Unknown";
        }
        return countryCode;
    }

    /**
     * Fetches auth data only when nothing is cached and the user APIs are initialized, using the
     * href of the "activities.music" link. A null result is not cached, so the next call tries
     * again; a non-null result is reused for the rest of this fragment's life.
     */
    private AuthData getUserAuthData() {
        if (mAuthData == null && UserApiManager.isUserApisInitialized()) {
            Link activityMusic = UserApiManager.getApiLinkWithRel("activities.music");
            AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
            if (activityMusic != null &&
                    !TextUtils.isEmpty(activityMusic.href) &&
                    authenticationManager != null) {
                mAuthData = authenticationManager.getAuthData(activityMusic.href);
            }
        }
        return mAuthData;
    }

    /**
     * Returns "Unknown" when there is no auth data or its token is empty, and shares the cached
     * lookup with getServerUserId.
     */
    private String getServerUserToken() {
        String serverUserToken = "Unknown";
        AuthData authData = getUserAuthData();
        if (authData != null && !TextUtils.isEmpty(authData.token)) {
            serverUserToken = authData.token;
        }
        return serverUserToken;
    }

    private String getServerUserId() {
        String serverUserId = "Unknown";
        AuthData authData = getUserAuthData();
        if (authData != null && !TextUtils.isEmpty(authData.user_id)) {
            serverUserId = authData.user_id;
        }
        return serverUserId;
    }

    /**
     * Shows the current profile's name only while FacebookLogin reports a login.
     */
    private String getUserId() {
        String userId = "Not logged in";
        if (FacebookLogin.isLoggedIn()) {
            userId = Profile.getCurrentProfile().getName();
        }
        return userId;
    }

    private String getAccessToken() {
        String accessToken = "Not logged in";
        if (FacebookLogin.isLoggedIn()) {
            // AccessToken.toString includes the token itself only when INCLUDE_ACCESS_TOKENS
            // logging is on, so debug logging is switched on around the call and off again
            // afterwards. clearLoggingBehaviors removes every logging behavior, not only the one
            // added here.
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
            accessToken = AccessToken.getCurrentAccessToken().toString();
            FacebookSdk.setIsDebugEnabled(false);
            FacebookSdk.clearLoggingBehaviors();
        }
        return accessToken;
    }

    /**
     * Shows the discovery URL from ServerApiManager, or "Unknown" when it is null or empty.
     */
    private String getDiscoveryUrl() {
        String discoveryUrl = ServerApiManager.getDiscoveryUrl();
        if (TextUtils.isEmpty(discoveryUrl)) {
            discoveryUrl = "Unknown";
        }
        return discoveryUrl;
    }

}
