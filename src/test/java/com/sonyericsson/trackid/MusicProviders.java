package com.sonyericsson.trackid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.sonyericsson.trackid.flux.actions.NativeActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.spotify.SpotifyStandIn;

/**
 * The start for the music provider tests: the app against the server and Spotify stand-ins; the
 * drawer's connect item and ActivityForResultProxy are followed as the user and host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MusicProviders {

    protected final Application mApp = RuntimeEnvironment.getApplication();
    protected SpotifyStandIn mSpotify;
    protected Activity mMain;
    private StandInServer mServer;
    private Activity mProxy;
    private Intent mRequest;

    @Before
    public void startApp() throws Exception {
        mServer = StandInServer.start(StandInServer.data());
        mSpotify = SpotifyStandIn.start(SpotifyStandIn.data());
        SpotifyHost.route(mSpotify.url());
        StandIn.pointAppAt(mServer.url());
        mMain = StandIn.startAndAccept();
        StandIn.waitFor("country details", () -> CountryFeatureManager.getInstance().isMusicAppAvailable());
    }

    @After
    public void stop() {
        mServer.stop();
        mSpotify.stop();
    }

    /**
     * The toast record is reset first so the wait can only match a toast raised by this action;
     * the action runs against an item whose guid is 'item'.
     */
    protected void runAndWaitForToast(JSONObject action, String toast) throws Exception {
        ShadowToast.reset();
        NativeActions.run(mMain, null, new JSONObject("{guid:'item'}"), action);
        StandIn.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Menu navigation() {
        return ((NavigationView) mMain.findViewById(R.id.nav_view)).getMenu();
    }

    /** The drawer's music service item as the drawer shows it when opened. */
    protected String drawerItem() {
        DrawerLayout drawer = mMain.findViewById(R.id.drawer_layout);
        // The drawer is opened so the item's title is read as the open drawer shows it, then
        // closed without animation.
        drawer.openDrawer(GravityCompat.START);
        String title = navigation().findItem(R.id.nav_connect_music_service).getTitle().toString();
        drawer.closeDrawer(GravityCompat.START, false);
        return title;
    }

    protected Activity drawerConnect() {
        navigation().performIdentifierAction(R.id.nav_connect_music_service, 0);
        return proxied();
    }

    /** Follows ActivityForResultProxy to the screen it opens for a result. */
    protected Activity proxied() {
        Intent intent;
        // Earlier started activities are skipped until the proxy's start comes up.
        do {
            intent = shadowOf(mApp).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().endsWith("ActivityForResultProxy"));
        // The proxy and the request it starts are kept for answer; the screen the request names is
        // launched and returned.
        mProxy = StandIn.launch(intent);
        mRequest = shadowOf(mProxy).getNextStartedActivity();
        return StandIn.launch(mRequest);
    }

    /** Hands the finished screen's result back through the proxy. */
    protected void answer(Activity screen) {
        // The screen must already be finishing; its result code and data reach the proxy as the
        // result of the recorded request.
        assertTrue(screen.isFinishing());
        shadowOf(mProxy).receiveResult(mRequest, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
