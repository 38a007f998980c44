/*
 * Sets up the account tests: one StandInServer is shared by every test in a class, and before each
 * test the back-up-history setup screen is opened from the home screen's drawer. Each test then
 * starts once the app is initialized and the loading view is gone. Subclasses work through mSetup,
 * tap and signInWithGoogle. signInWithGoogle relays the sign-in hub's result back to the
 * ActivityForResultProxy by hand, then waits until the user APIs are initialized.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.sonyericsson.trackid.activity.setup.AccountSetupActivity;
import com.velnenor.trackidcommon.login.GoogleLogin;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.UserApiManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.server.StandInServer;

/** Base of the account tests: the drawer's "back up history" screen on the server stand-in. */
public abstract class AccountScreen {

    /**
     * Static so every test of the class uses the same server, which startServer starts and
     * stopServer stops.
     */
    private static StandInServer sServer;
    protected Activity mMain;
    protected Activity mSetup;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start(StandInServer.data());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void openAccountScreen() {
        // The app is pointed at the server before the home screen is built, so the requests it
        // makes at start go to that server.
        StandIn.pointAppAt(sServer.url());
        mMain = Drawer.home().get();
        StandIn.waitFor("app init", ApplicationInitializer::isAppInitiated);
        mSetup = Drawer.open(mMain, R.id.nav_back_up_history, AccountSetupActivity.class).get();
        StandIn.waitFor("login buttons", () -> mSetup.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    /** Taps a button a second after the last tap (the screen ignores quicker repeats). */
    protected void tap(int button) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Interruption becomes an AssertionError, so the test fails instead of tapping early.
            throw new AssertionError(e);
        }
        mSetup.findViewById(button).performClick();
    }

    /** Signs in through Google's sign-in screen, which picks the device's account. */
    protected void signInWithGoogle() {
        tap(R.id.setup_google_login_button);
        Activity proxy = Drawer.start(mSetup, ActivityForResultProxy.class).get();
        Activity hub = Drawer.start(proxy, SignInHubActivity.class).get();
        // The hub's result code and intent are fed to the proxy with receiveResult, matched by the
        // hub's starting intent, to finish the sign-in the proxy started.
        shadowOf(proxy).receiveResult(hub.getIntent(), shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        StandIn.waitFor("user apis", UserApiManager::isUserApisInitialized);
        assertTrue(GoogleLogin.isLoggedIn());
    }
}
