/*
 * Walks the app's start through its launcher intent. WidgetHandlerActivity starts
 * OnBoardingActivity for consent, and the test hands the consent result back to the launcher
 * itself. Declining finishes the launcher and leaves the legal disclaimer unaccepted. Accepting
 * stores the disclaimer and starts MainActivity, whose tabs, pager and drawer are then driven.
 * Each test runs against a StandInServer that is started before it and stopped after it.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid.activity.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * The app's start through its launcher intent: the consent screen, then home with its tabs and
 * drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Kept so that answer delivers the consent result to the same launcher instance that asked for
     * it.
     */
    private ActivityController<WidgetHandlerActivity> mLauncher;
    /**
     * The intent that started the consent screen. receiveResult pairs the result with it.
     */
    private Intent mConsentIntent;
    private StandInServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StandInServer.start(StandInServer.data());
        // The app is pointed at the server before any activity is built, so the first start
        // already reads the URL.
        StandIn.pointAppAt(mServer.url());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private OnBoardingActivity startToConsent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WidgetHandlerActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the launcher through its lifecycle until it is visible. By then it must
        // already have started the consent screen.
        mLauncher = Robolectric.buildActivity(WidgetHandlerActivity.class, intent).setup();
        mConsentIntent = shadowOf(mLauncher.get()).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), mConsentIntent.getComponent().getClassName());
        return Robolectric.buildActivity(OnBoardingActivity.class, mConsentIntent).setup().get();
    }

    private void answer(OnBoardingActivity consent, int buttonId) {
        consent.findViewById(buttonId).performClick();
        // Either button finishes the consent screen with a result code.
        assertTrue(consent.isFinishing());
        // Robolectric does not deliver activity results on its own, so the consent screen's result
        // code is passed to the launcher by hand.
        shadowOf(mLauncher.get()).receiveResult(mConsentIntent, shadowOf(consent).getResultCode(), null);
    }

    @Test
    public void declineEndsTheApp() {
        OnBoardingActivity consent = startToConsent();
        answer(consent, R.id.onboarding_negative_button);
        assertEquals(OnBoardingActivity.STATUS_NOT_APPROVED, shadowOf(consent).getResultCode());
        assertTrue(mLauncher.get().isFinishing());
        assertTrue(!ApplicationInitializer.readLegalDisclaimer());
    }

    @Test
    public void acceptStoresConsentAndShowsHomeWithTabsAndDrawer() {
        OnBoardingActivity consent = startToConsent();
        answer(consent, R.id.onboarding_positive_button);
        assertTrue(ApplicationInitializer.readLegalDisclaimer());
        Intent home = shadowOf(mLauncher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ViewPager pager = main.findViewById(R.id.main_tab_fragment_view_pager);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // There are three pages. Selecting tab 1 must move the pager, and setting the pager to 2
        // must move the tab, which checks both directions of the link. The looper is idled after
        // each change so the change is applied before the check.
        assertEquals(3, pager.getAdapter().getCount());
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.getSelectedTabPosition());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open after a single idle.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // The history item does not start a screen: it switches MainActivity back to page 0.
        navigation.getMenu().performIdentifierAction(R.id.nav_history, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        // Each of these items must start an activity, and launching that activity checks that the
        // screen can be built.
        for (int item : new int[] {R.id.nav_back_up_history, R.id.nav_settings, R.id.nav_debug}) {
            navigation.getMenu().performIdentifierAction(item, 0);
            Intent screen = shadowOf(main).getNextStartedActivity();
            assertNotNull(screen);
            launch(screen);
        }
    }

    /**
     * Builds the activity class named in the intent's component. A class that is not found fails
     * the test as an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
