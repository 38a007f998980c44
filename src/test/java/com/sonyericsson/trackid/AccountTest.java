/*
 * Tests signing out and a sign-in lost while the app is away, on the screen AccountScreen opens.
 * The first test signs in with the Facebook button, then taps the same button again, and expects
 * both the login and the user APIs to be gone and the Google button to be offered. The second test
 * signs in with Google, signs out behind the app's back, and expects the home screen to show the
 * login-again dialog.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.ContentObserver;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.sonyericsson.trackid.dialog.LoginAgainDialogFragment;
import com.sonyericsson.trackid.util.TrackIdConstants;
import com.velnenor.trackidcommon.login.FacebookLogin;
import com.velnenor.trackidcommon.login.Login;
import com.velnenor.trackidcommon.util.UserApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing out from the account screen, and a sign-in lost while away from the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AccountScreen {

    @Test
    public void signOutDropsTheUsersApisAndOffersSignInAgain() {
        // A one-element array lets the anonymous observer set a flag that the test method reads.
        final boolean[] identityChanged = {false};
        mSetup.getContentResolver().registerContentObserver(TrackIdConstants.USER_ID_CHANGED_URI, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        identityChanged[0] = true;
                    }
                });
        tap(R.id.setup_fb_button);
        // Waits for both the user-id change notice and the user APIs, so the sign-out below starts
        // from a complete sign-in.
        StandIn.waitFor("user apis", () -> identityChanged[0] && UserApiManager.isUserApisInitialized());
        assertTrue(FacebookLogin.isLoggedIn());

        tap(R.id.setup_fb_button);
        assertFalse(Login.isUserLoggedIn());
        assertFalse(UserApiManager.isUserApisInitialized());
        assertEquals(View.VISIBLE, mSetup.findViewById(R.id.setup_google_login_button).getVisibility());
    }

    @Test
    public void lostSignInAsksToSignInAgainOnResume() {
        signInWithGoogle();
        // The account is removed from the phone while the app is away.
        Auth.GoogleSignInApi.signOut(null);
        final Activity main = Drawer.home().get();
        // Done with a wait rather than a single check, because the dialog is added after the home
        // screen resumes.
        StandIn.waitFor("login again", () -> main.getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoginAgainDialogFragment));
        assertFalse(Login.isUserLoggedIn());
    }
}
