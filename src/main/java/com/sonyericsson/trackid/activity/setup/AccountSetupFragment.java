/*
 * Runs the login screen for Facebook and Google accounts. It shows the login buttons, the
 * logged-in view with the user name and a logout button, or a notice that login is unavailable.
 * onResume waits for application initialization, then picks a view from the stored login flags and
 * hides the loading view. Button clicks pass connectivity and reaction checks before they start or
 * end a login. A successful login starts one background thread that initializes the user APIs and
 * tells ApplicationInitializer the identity changed, and a logout invalidates those APIs. A static
 * welcome flag, mirrored to Settings, decides which texts a connected user sees.
 */
package com.sonyericsson.trackid.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.components.RoundedButton;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.login.FacebookLogin;
import com.velnenor.trackidcommon.login.GoogleLogin;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.ThreadUtils;
import com.velnenor.trackidcommon.util.UserApiManager;
import com.velnenor.trackidcommon.util.UserInteraction;
import com.velnenor.trackidcommon.util.Util;

import java.util.Collections;

/**
 * Screen where the user logs in.
 */
public class AccountSetupFragment extends Fragment implements View.OnClickListener {

    /**
     * Class's TAG for debugging.
     */
    public static final String TAG = AccountSetupFragment.class.getSimpleName();
    /**
     * Boxed so that null means not yet read: onResume loads it from Settings only while it is
     * null, and setUserBeenWelcomed writes both this field and Settings, so the flag is shared by
     * every instance in the process.
     */
    private static Boolean sHasUserBeenWelcomed = null;
    /**
     * Receives the Facebook login result that onActivityResult forwards; it is created in
     * onCreate, before any click can start a login.
     */
    private CallbackManager mFacebookCallbackManager;
    private AccessTokenTracker mAccessTokenTracker;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mUserNameTextView;
    private View mPrivacyPolicyView;
    private View mLoginButtonView;
    private View mLoggedInTexts;
    private RoundedButton mGoogleLoginButtonView;
    private RoundedButton mFacebookButtonView;
    /**
     * Non-null while a user-API initialization thread runs; onClick ignores clicks then and
     * inititalizeUserApis starts no second thread. Volatile because the worker thread clears it
     * while the UI thread reads it.
     */
    private volatile Thread mApiInitializer;

    /**
     * Needed to check if the app is allowed to react.
     */
    private View mReactControlView = null;

    /**
     * Lets a caller of inititalizeUserApis learn whether initialization worked; the call is always
     * posted to the UI thread.
     */
    private interface InitApiListener {

        /**
         * Called when user api is initialized.
         *
         * @param success If initialization was successful.
         */
        void onUserApisInitialized(boolean success);

    }

    /**
     * Returns a new instance of AccountSetupFragment.
     *
     * @return A new instance of fragment AccountSetupFragment.
     */
    public static AccountSetupFragment newInstance() {
        return new AccountSetupFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            mReactControlView = new View(getActivity().getApplicationContext());
        }
        // Facebook setup happens in onCreate so the callback manager and token tracker exist
        // before onActivityResult or a click can use them.
        initFacebookApi();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_account_fragment, container, false);

        mTitle = Find.view(view, R.id.setup_account_title);
        // Title and description stay invisible until changeTitleAndDescription fills them in for
        // the chosen state.
        mTitle.setVisibility(View.INVISIBLE);
        mDescription = Find.view(view, R.id.setup_account_description);
        mDescription.setVisibility(View.INVISIBLE);
        mPrivacyPolicyView = Find.view(view, R.id.privacy_policy_container);
        TextView privacyPolicyTextView = Find.view(view, R.id.text_privacy_policy);
        mLoginButtonView = Find.view(view, R.id.setup_account_button_container);
        mLoggedInTexts = Find.view(view, R.id.setup_account_logged_in_texts);
        mGoogleLoginButtonView = Find.view(view, R.id.setup_google_login_button);

        mFacebookButtonView = Find.view(view, R.id.setup_fb_button);
        // Button labels are set upper-cased here and again each time showOfflineView or
        // showFacebookConnectedView changes them.
        mFacebookButtonView.setText(getResources().getString(R.string.facebook).toUpperCase());

        mUserNameTextView = Find.view(view, R.id.setup_account_user_name);

        if (mFacebookButtonView != null) {
            mFacebookButtonView.setOnClickListener(this);
        }
        if (mGoogleLoginButtonView != null) {
            mGoogleLoginButtonView.setOnClickListener(this);
        }

        // Every login control starts hidden; one of the show...View methods reveals the matching
        // set once initializeLoginViews has picked a state.
        hideLoginRelatedViews();

        Font.setRobotoRegularOn(mTitle, privacyPolicyTextView, mUserNameTextView);
        Font.setRobotoLightOn(mDescription);
        // The disclaimer string is rendered as HTML; together with LinkMovementMethod below its
        // links open on tap, and the transparent highlight hides the press colour.
        Util.setTextViewHTML(privacyPolicyTextView, getString(R.string.account_legal_policy_disclamer_text));
        privacyPolicyTextView.setLinksClickable(true);
        privacyPolicyTextView.setLinkTextColor(Res.color(R.color.primary_text_light));
        privacyPolicyTextView.setHighlightColor(Color.TRANSPARENT);
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //Sets the loading text color.
        TextView loadingText = Find.view(view, R.id.loading_text);
        if (loadingText != null) {
            loadingText.setTextColor(Color.WHITE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // In that country no login is offered: the unavailable text is set and the login controls
        // hidden. Both steps need getView(), which exists from onActivityCreated onward.
        if (ConfigManager.isCurrentCountryChina()) {
            setupLoginTextsForCountriesThatDoNotSupportLogin();
            showAccountNotAvailableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();

        if (view != null) {
            // Read from Settings once per process; after that only setUserBeenWelcomed changes it.
            if (sHasUserBeenWelcomed == null) {
                sHasUserBeenWelcomed = Settings.getBool("user-been-welcomed");
            }
            // Runs on every resume, but it only changes views while the loading view is still
            // shown, so later resumes keep the current state.
            initializeLoginViews();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Facebook request codes are forwarded; the callback manager then calls the
        // FacebookLoginCallback registered in facebookButtonClicked.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View view) {
        // A click is dropped in any of these cases: no activity is attached, a user-API thread is
        // running, UserInteraction refuses to react, or the loading view still shows. So no login
        // can start before the first state is known or while another login is being set up.
        if (getActivity() != null && mApiInitializer == null && UserInteraction.isAllowedToReact(mReactControlView)
                && !isLoadingViewVisible()) {
            switch (view.getId()) {
                case R.id.setup_google_login_button:
                    googleButtonClicked();
                    break;

                case R.id.setup_fb_button:
                    facebookButtonClicked();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the token tracker keeps it from calling onLogout after the fragment is gone;
        // button listeners are cleared for the same reason.
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
        }
        if (mFacebookButtonView != null) {
            mFacebookButtonView.setOnClickListener(null);
        }
        if (mGoogleLoginButtonView != null) {
            mGoogleLoginButtonView.setOnClickListener(null);
        }
    }

    private void setupLoginTextsForCountriesThatDoNotSupportLogin() {
        if (ConfigManager.isCurrentCountryChina()) {
            TextView doesNotSupportLogin = Find.view(getView(), R.id.setup_account_unavailable);
            if (doesNotSupportLogin != null) {
                doesNotSupportLogin.setText(R.string.setup_account_text_unavailable_in_your_country);
            }
        }
    }

    private void hideLoginRelatedViews() {
        mPrivacyPolicyView.setVisibility(View.INVISIBLE);
        mLoginButtonView.setVisibility(View.INVISIBLE);
        mFacebookButtonView.setVisibility(View.GONE);
        mGoogleLoginButtonView.setVisibility(View.GONE);
        mLoggedInTexts.setVisibility(View.GONE);
    }

    /**
     * Receives the Facebook login outcome. On success the name comes from the current profile if
     * it is already loaded; otherwise a ProfileTracker waits for it. onError shows
     * LoginUnsuccessDialogFragment on the activity's fragment manager, while a cancel is only
     * logged.
     */
    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                Settings.setString("account-user-name", Profile.getCurrentProfile().getName());
            } else {
                setupProfileTracker();
            }
            facebookLoginSucceeded();
        }

        @Override
        public void onCancel() {
            Log.d();
        }

        @Override
        public void onError(final FacebookException error) {
            Log.d("Login to Facebook failed", error);
            LoginUnsuccessDialogFragment dialog = new LoginUnsuccessDialogFragment();
            dialog.show(getActivity().getFragmentManager(), null);
        }

        private void setupProfileTracker() {
            // Constructing a ProfileTracker starts tracking at once, so no start call is needed;
            // it stores and shows the name on the first profile change and then stops itself.
            new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(final Profile oldProfile, final Profile currentProfile) {
                    Settings.setString("account-user-name", currentProfile.getName());
                    showUserName();
                    stopTracking();
                }
            };
        }
    }

    /**
     * Marks Facebook as logged in and restarts the token tracker if an earlier logout stopped it.
     * It then starts user-API initialization with no listener and switches to the connected view
     * at once, without waiting for that thread.
     */
    private void facebookLoginSucceeded() {
        GoogleAnalyticsTracker.getInstance().trackScreenView("Facebook login confirmed");
        FacebookLogin.setLoggedIn(true);
        if (mAccessTokenTracker != null && !mAccessTokenTracker.isTracking()) {
            mAccessTokenTracker.startTracking();
        }
        inititalizeUserApis(null);
        showFacebookConnectedView();
    }

    /**
     * Popup to notify user that the login was unsuccessful.
     */
    public static class LoginUnsuccessDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.setup_account_login_failed_dialog_title))
                    .setMessage(getString(R.string.setup_account_login_failed_dialog_text))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Created once per fragment; facebookLoginSucceeded starts it again after each login.
     */
    private void setupFacebookAccessTokenTracker() {
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(final AccessToken oldAccessToken,
                    final AccessToken currentAccessToken) {
                // Only a change from a token to no token counts as a logout. The tracker stops
                // after the first one and is started again on the next Facebook login.
                if (oldAccessToken != null && currentAccessToken == null) {
                    Log.d("User logged out from Facebook");
                    onLogout();
                    stopTracking();
                }
            }
        };
    }

    private void initFacebookApi() {
        FacebookLogin.initApi();
        mFacebookCallbackManager = CallbackManager.Factory.create();
        setupFacebookAccessTokenTracker();
    }

    private void initializeLoginViews() {
        Log.d("");
        // The state is picked only after application initialization finishes, either right away or
        // later from the completion listener.
        waitForAppInitComplete(new Runnable() {
            @Override
            public void run() {
                // Google is checked before Facebook, so if both flags are set the Google view
                // wins. Only a run that finds the loading view still visible picks a state, and it
                // then hides the loading view, so the choice is made at most once per view.
                if (isLoadingViewVisible()) {
                    if (GoogleLogin.isLoggedIn()) {
                        showGoogleConnectedView();
                    } else if (FacebookLogin.isLoggedIn()) {
                        showFacebookConnectedView();
                    } else {
                        showOfflineView();
                    }
                    hideLoadingView();
                }
            }
        });
    }

    private void facebookButtonClicked() {
        // The same button logs in and logs out. A logout goes through LoginManager only, and the
        // screen updates when the token tracker sees the token disappear and calls onLogout.
        if (!NetworkMonitor.getInstance().isOnline()) {
            showNoNetworkToast();
        } else {
            GoogleAnalyticsTracker.getInstance().trackScreenView("Facebook login");
            LoginManager loginManager = LoginManager.getInstance();
            if (FacebookLogin.isLoggedIn()) {
                loginManager.logOut();
            } else {
                // The callback is registered right after the login request; the result arrives
                // later through onActivityResult and the callback manager.
                loginManager.logInWithReadPermissions(this, Collections.singletonList("public_profile"));
                loginManager.registerCallback(mFacebookCallbackManager, new FacebookLoginCallback());
            }
        }
    }

    private void googleButtonClicked() {
        Context appContext = TrackIdApplication.getAppContext();
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
        // Play services are checked before connectivity; if they are unavailable, the library's
        // own error dialog is shown and nothing else happens.
        if (result != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().showErrorDialogFragment(getActivity(), result, 123);
        } else if (!NetworkMonitor.getInstance().isOnline()) {
            showNoNetworkToast();
        } else {
            GoogleAnalyticsTracker.getInstance().trackScreenView("Google login");
            // Unlike Facebook, a Google logout updates the screen here directly through onLogout,
            // since no tracker reports it.
            if (GoogleLogin.isLoggedIn()) {
                GoogleLogin.logout();
                onLogout();
            } else {
                GoogleLogin.login(new GoogleLogin.Listener() {
                    @Override
                    public void onLoginComplete(final boolean success, final boolean cancelled) {
                        googleLoginComplete(success, cancelled);
                    }
                });
            }
        }
    }

    /**
     * A Google login counts only once the user APIs are initialized; if that fails, the login is
     * undone, a toast is shown and the logged-out view comes back. A cancelled login shows
     * nothing, and any other failure shows the toast.
     */
    private void googleLoginComplete(final boolean success, final boolean cancelled) {
        if (success) {
            inititalizeUserApis(new InitApiListener() {
                @Override
                public void onUserApisInitialized(final boolean success) {
                    if (success) {
                        GoogleAnalyticsTracker.getInstance().trackScreenView("Google login confirmed");
                        // The listener runs later on the UI thread, when the fragment may already
                        // be detached, so the view changes only while it is added.
                        if (isAdded()) {
                            showGoogleConnectedView();
                        }
                    } else {
                        GoogleLogin.logout();
                        showGoogleLoginFailedToast();
                        onLogout();
                    }
                }
            });
        } else if (!cancelled) {
            showGoogleLoginFailedToast();
        }
    }

    /**
     * Static and built on the application context, so it works even when the fragment is no longer
     * attached.
     */
    private static void showGoogleLoginFailedToast() {
        Context appContext = AppContext.get();
        String string = appContext.getString(R.string.login_google_error_message);
        ViewUtils.showToast(appContext, string);
    }

    private static void showNoNetworkToast() {
        Context appContext = AppContext.get();
        String string = appContext.getString(R.string.no_network);
        ViewUtils.showToast(appContext, string);
    }

    /**
     * Used after a Facebook token loss, a Google logout and a failed API setup. It resets the
     * screen to logged out, drops the user APIs, and tells ApplicationInitializer the identity
     * changed so it can react.
     */
    private void onLogout() {
        GoogleAnalyticsTracker.getInstance().trackScreenView("Logged out");
        showOfflineView();
        invalidateUserApis();

        ApplicationInitializer ai = ApplicationInitializer.getInstance();
        ai.notifyUserIdentityChanged();
    }

    /**
     * The Facebook button becomes the logout button and the Google button is hidden. The welcome
     * flag is set only after the texts are chosen. So the first connection after a logout shows
     * the welcome text, and later connections show the already-logged-in text.
     */
    private void showFacebookConnectedView() {
        showUserName();
        setVisibility(mLoggedInTexts, View.VISIBLE);
        setVisibility(mFacebookButtonView, View.VISIBLE);
        setVisibility(mPrivacyPolicyView, View.GONE);
        setVisibility(mGoogleLoginButtonView, View.GONE);
        mFacebookButtonView.setText(getResources().getString(R.string.setup_account_logout).toUpperCase());
        setVisibility(mLoginButtonView, View.VISIBLE);
        changeTitleAndDescription(true);
        setUserBeenWelcomed(true);
    }

    private void showGoogleConnectedView() {
        showUserName();
        setVisibility(mLoggedInTexts, View.VISIBLE);
        setVisibility(mFacebookButtonView, View.GONE);
        setVisibility(mPrivacyPolicyView, View.GONE);
        setVisibility(mGoogleLoginButtonView, View.VISIBLE);
        mGoogleLoginButtonView.setText(getResources().getString(R.string.setup_account_logout).toUpperCase());
        setVisibility(mLoginButtonView, View.VISIBLE);
        changeTitleAndDescription(true);
        setUserBeenWelcomed(true);
    }

    /**
     * Does nothing without an activity. It clears the welcome flag and the stored user name and
     * resets both login flags. It then shows only the buttons that CountryFeatureManager allows;
     * with neither allowed, the unavailable view replaces them.
     */
    private void showOfflineView() {
        Log.d("");
        if (getActivity() != null) {
            setUserBeenWelcomed(false);
            changeTitleAndDescription(false);
            setVisibility(mPrivacyPolicyView, View.VISIBLE);
            setVisibility(mLoginButtonView, View.VISIBLE);
            boolean isFacebookAvailable = CountryFeatureManager.getInstance().isFacebookLoginAvailable();
            boolean googleLoginAvailable = CountryFeatureManager.getInstance().isGoogleLoginAvailable();
            if (!isFacebookAvailable && !googleLoginAvailable) {
                showAccountNotAvailableView();
            } else {
                setVisibility(mPrivacyPolicyView, View.VISIBLE);
                setVisibility(mLoggedInTexts, View.GONE);
                setVisibility(mUserNameTextView, View.GONE);
                Settings.setString("account-user-name", null);
                if (isFacebookAvailable) {
                    setVisibility(mFacebookButtonView, View.VISIBLE);
                    mFacebookButtonView.setText(getResources().getString(R.string.facebook).toUpperCase());
                } else {
                    setVisibility(mFacebookButtonView, View.GONE);
                }
                if (googleLoginAvailable) {
                    setVisibility(mGoogleLoginButtonView, View.VISIBLE);
                } else {
                    setVisibility(mGoogleLoginButtonView, View.GONE);
                }
                FacebookLogin.setLoggedIn(false);
                GoogleLogin.setLoggedIn(false);
                mGoogleLoginButtonView.setText("GOOGLE");
            }
        }
    }

    private void showAccountNotAvailableView() {
        ViewUtils.setGone(mPrivacyPolicyView);
        ViewUtils.setGone(mLoggedInTexts);
        ViewUtils.setGone(mFacebookButtonView);
        ViewUtils.setGone(mTitle);
        ViewUtils.setGone(mDescription);
        // Finding the loading view through getView() means the unavailable state also ends
        // loading, so clicks are no longer blocked by it.
        ViewUtils.setGone(Find.view(getView(), R.id.loading_view));

        if (getView() != null) {
            ViewUtils.setVisible(Find.view(getView(), R.id.divider));
            ViewUtils.setVisible(Find.view(getView(), R.id.setup_account_unavailable));
        }
    }

    private void showUserName() {
        if (getActivity() != null && mUserNameTextView != null) {
            String userName = Settings.getString("account-user-name");
            mUserNameTextView.setText(userName);
            mUserNameTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A disconnected state gets the login prompt. A connected one gets the already-logged-in text
     * if the welcome flag is true, otherwise the welcome text. Example: after showOfflineView sets
     * the flag to false, the next connection shows the welcome title, and the caller then sets the
     * flag to true.
     */
    private void changeTitleAndDescription(final boolean isConnected) {
        if (!isConnected && isAdded()) {
            setText(mTitle, getString(R.string.login_title));
            setText(mDescription, getString(R.string.login_subtitle));
            setVisibility(mTitle, View.VISIBLE);
            setVisibility(mDescription, View.VISIBLE);
        } else if (sHasUserBeenWelcomed && isAdded()) {
            setText(mTitle, getString(R.string.setup_account_logged_in_title));
            setText(mDescription, getString(R.string.setup_already_logged_in_text));
            setVisibility(mTitle, View.VISIBLE);
            setVisibility(mDescription, View.VISIBLE);
        } else {
            setTextAccordingToUserState();
        }
    }

    private void setTextAccordingToUserState() {
        if (isAdded()) {
            setText(mTitle, getString(R.string.setup_logged_in_welcome_title));
            setText(mDescription, getString(R.string.setup_logged_in_new_user_text));
            setVisibility(mTitle, View.VISIBLE);
            setVisibility(mDescription, View.VISIBLE);
        }
    }

    /**
     * Skips a null view and does nothing once the fragment is detached, so late callbacks never
     * touch the views of a detached fragment.
     */
    private void setText(final TextView textView, final String text) {
        if (textView != null && isAdded()) {
            textView.setText(text);
        }
    }

    /**
     * Same guard as setText: null views and a detached fragment are skipped.
     */
    private void setVisibility(final View view, final int visibility) {
        if (view != null && isAdded()) {
            view.setVisibility(visibility);
        }
    }

    private void setUserBeenWelcomed(final boolean isWelcomed) {
        sHasUserBeenWelcomed = isWelcomed;
        Settings.setBool("user-been-welcomed", sHasUserBeenWelcomed);
    }

    /**
     * Runs at most one thread at a time. The thread initializes the user APIs only if they are not
     * yet initialized, and counts an already-initialized state as success. On success it notifies
     * ApplicationInitializer, then clears mApiInitializer and posts the result to the listener on
     * the UI thread. A call made while a thread runs is ignored, listener included.
     */
    private void inititalizeUserApis(final InitApiListener listener) {
        if (mApiInitializer == null) {
            mApiInitializer = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isInitialized = true;
                    if (!UserApiManager.isUserApisInitialized()) {
                        isInitialized = UserApiManager.initUserApis();
                    }
                    if (isInitialized) {
                        ApplicationInitializer ai = ApplicationInitializer.getInstance();
                        ai.notifyUserIdentityChanged();
                    }
                    // Cleared before the listener is notified, so a new initialization is allowed
                    // by the time the listener runs.
                    mApiInitializer = null;
                    notifyListener(isInitialized);
                }

                private void notifyListener(final boolean isInitialized) {
                    if (listener != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUserApisInitialized(isInitialized);
                            }
                        });
                    }
                }
            });
            mApiInitializer.start();
        }
    }

    /**
     * mApiInitializer is cleared only when the APIs were initialized, which lets a new
     * initialization start after the logout.
     */
    private void invalidateUserApis() {
        if (UserApiManager.isUserApisInitialized()) {
            UserApiManager.invalidateUserApis();
            mApiInitializer = null;
        }
    }

    /**
     * Runs the task at once if initialization is done, otherwise from the completion listener,
     * which removes itself first so the task runs only one time.
     */
    private void waitForAppInitComplete(final Runnable runnable) {
        if (ApplicationInitializer.isAppInitiated()) {
            runnable.run();
        } else {
            ApplicationInitializer.Listener appInitListener = new ApplicationInitializer.Listener() {
                @Override
                public void onInitComplete() {
                    ApplicationInitializer.getInstance().removeListener(this);
                    runnable.run();
                }
            };
            ApplicationInitializer.getInstance().addListener(appInitListener);
        }
    }

    private void hideLoadingView() {
        if (isAdded()) {
            View rootView = getView();
            if (rootView != null && getActivity() != null) {
                rootView.findViewById(R.id.loading_view).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts as visible unless the loading view is GONE, so INVISIBLE still blocks clicks. With no
     * root view or no loading view, or when the fragment is not added, it returns false.
     */
    private boolean isLoadingViewVisible() {
        boolean visible = false;
        if (isAdded()) {
            View rootView = getView();
            if (rootView != null) {
                View loadingView = rootView.findViewById(R.id.loading_view);
                if (loadingView != null) {
                    if (loadingView.getVisibility() != View.GONE) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                }
            }
        }

        return visible;
    }
}
