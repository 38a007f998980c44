/*
 * Hosts the three-tab home screen (history, discover and live) in a ViewPager tied to a TabLayout,
 * with a navigation drawer that both switches tabs and starts other screens. onCreate wires the
 * pieces in a fixed order: the drawer, then the caching fragment adapter, the pager that uses it,
 * the tabs that follow the pager, and listeners that need the tab height. The page-change listener
 * keeps mCurrentTabPage, fragment focus and the checked drawer item in step with the visible tab.
 * Fragment tags and the font scale are saved when the activity is recreated, so the adapter's
 * cache can be refilled from the fragment manager and stale list views can be dropped.
 */
package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.debug.DebugActivity;
import com.sonyericsson.trackid.activity.history.HistoryFragment;
import com.sonyericsson.trackid.activity.live.LiveFragment;
import com.sonyericsson.trackid.activity.pendingsearch.PendingSearchActivity;
import com.sonyericsson.trackid.activity.search.SearchActivity;
import com.sonyericsson.trackid.activity.settings.SettingsActivity;
import com.sonyericsson.trackid.activity.setup.AccountSetupActivity;
import com.sonyericsson.trackid.activity.tracking.TrackingActivity;
import com.sonyericsson.trackid.activity.tracking.ViewPagerScrollingBehaviorMonitor;
import com.sonyericsson.trackid.badge.HamburgerBadger;
import com.sonyericsson.trackid.dialog.LoginAgainDialogFragment;
import com.sonyericsson.trackid.flux.ads.FanAdCache;
import com.sonyericsson.trackid.flux.ui.TabFragment;
import com.sonyericsson.trackid.fragment.ViewPagerFragment;
import com.sonyericsson.trackid.fragment.ViewPagerFragmentAdapter;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.musicprovider.MusicProvider;
import com.sonyericsson.trackid.pendingsearch.PendingSearch;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.rating.Rating;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.login.FacebookLogin;
import com.velnenor.trackidcommon.login.GoogleLogin;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Main activity.
 */
public class MainActivity extends MainBaseActivity {

    /**
     * Tab indices are used as ViewPager positions, TabLayout tab positions, adapter array slots
     * and drawer menu item indices, so all of these must list the tabs in this same order.
     */
    public static final int LIVE_TAB   = 2;
    private static final int HOME_TAB = 0;
    private static final int DISCOVER_TAB = 1;
    /**
     * Bundle key for the font scale saved in onSaveInstanceState; restoreViewPool compares the
     * saved value with the current scale.
     */
    private static final String BUNDLE_KEY_FONT_SCALE = "fontScale";

    private ViewPagerFragmentAdapter mFragmentAdapter;

    /**
     * Index of the tab currently shown. It is changed only in onPageSelected and is read by back
     * handling, onNewIntent and onResume.
     */
    private int mCurrentTabPage = HOME_TAB;

    private DrawerLayout mDrawerLayout;
    private NavigationView.OnNavigationItemSelectedListener mNavigationListener;
    private NavigationView mNavigationView;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private TabLayout mTabLayout;
    private CountryFeatureManager.Listener mCountryFeatureListener;
    private HamburgerBadger mHamburgerBadger;

    /**
     * Intent extra key read by setTab. Only the live-tracks mime type value preselects a tab; any
     * other value leaves the pager where it is.
     */
    public static final String SELECTED_TAB = "SELECTED_TAB";

    /**
     * Static flag read by onBackPressed: when it is true on the live tab, Back goes to the
     * discover tab instead of home. It is cleared on every resume and whenever the live tab is
     * left.
     */
    public static boolean sLiveFromDiscoverFlux = false;


    /**
     * Create and start this activity.
     *  @param from activity that you come from.
     */
    public static void startActivity(Activity from, Bundle extraIntents) {
        // A null caller makes this a no-op. The ad cache is initialised before the launch, and
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity instead
        // of stacking a second one.
        if (from != null) {
            FanAdCache.init();
            final Intent intent = new Intent(from, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (extraIntents != null) {
                intent.putExtras(extraIntents);
            }
            from.startActivity(intent);
            from.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long start = Log.performanceEnter();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The order matters: the drawer must exist before setCurrentItemInDrawer runs, the adapter
        // before the pager that takes it, the pager before setupWithViewPager in setupTabLayout,
        // and mTabLayout before setupScrollingBehavior reads its height.
        setupDrawerFramework();
        setupFragmentAdapter();
        setupViewPager();
        setupTabLayout();
        setupScrollingBehavior();
        setCurrentItemInDrawer(HOME_TAB);
        setupSearchBar();
        setupHamburgerBadger();
        setupCountryFeatureManagerListener();

        // Restoring runs after setupFragmentAdapter because it replaces that adapter's fragment
        // cache with the fragments the fragment manager recreated.
        if (savedInstanceState != null) {
            restoreActivity(savedInstanceState);
        }

        setupHideMusicMiniPlayerOnScroll();

        Log.performanceExit(start);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each fragment's tag is stored under its page title; for example, the live tab's tag is
        // stored under the key "LIVE". restoreFragmentAdapter uses the same titles to find the
        // fragments again. Calling getItem here creates any fragment not yet built.
        for (int i = 0; i < mFragmentAdapter.getCount(); i++) {
            outState.putString(mFragmentAdapter.getPageTitle(i).toString(),
                    mFragmentAdapter.getItem(i).getTag());
        }
        outState.putFloat(BUNDLE_KEY_FONT_SCALE, getResources().getConfiguration().fontScale);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This runs when an existing instance is brought forward, for example by the SINGLE_TOP
        // intent from onGoToHomeActivitySelected, and it switches the screen back to the home tab.
        if (mCurrentTabPage != HOME_TAB) {
            selectTab(HOME_TAB);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible tab logs its start event; getItem creates that fragment if its cache
        // slot is still empty.
        ViewPagerFragment fragment = mFragmentAdapter.getItem(mCurrentTabPage);
        fragment.logAnalyticsActivityStartEvent();
        verifyLogin();
        PendingSearchActivity.resumePendingSearchIfOngoing(this);
        sLiveFromDiscoverFlux = false;
    }


    @Override
    public void onBackPressed() {
        // Back unwinds in steps. An open drawer is closed first. From any other tab, Back returns
        // to home, except that the live tab returns to discover when sLiveFromDiscoverFlux is set.
        // Only on the home tab is a rating offered before the activity leaves.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mCurrentTabPage != HOME_TAB) {
            if (mCurrentTabPage == LIVE_TAB && sLiveFromDiscoverFlux) {
                selectTab(DISCOVER_TAB);
            } else {
                selectTab(HOME_TAB);
            }
        } else {
            Rating.startIfAvailable(true);
            super.onBackPressed();
        }
    }

    /**
     * Select tab in the {@link TabLayout}
     * @param nbr :- the id for the tab
     */
    public void selectTab(int nbr) {
        // Out-of-range numbers and calls made before the tab layout exists are ignored. Selecting
        // a tab moves the ViewPager through setupWithViewPager, which then fires onPageSelected
        // when the page changes.
        if (mTabLayout != null) {
            TabLayout.Tab tab = mTabLayout.getTabAt(nbr);

            if (tab != null) {
                tab.select();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // A successful result for TrackingActivity's discover request code switches to the
        // discover tab; other request codes and results are ignored.
        if (requestCode == TrackingActivity.START_DISCOVER_REQUEST && resultCode == RESULT_OK) {
            selectTab(DISCOVER_TAB);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate: the pager listener and adapter, the hamburger
        // badger, the scrolling monitor and the country feature listener.
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(null);
        mPageChangeListener = null;
        mFragmentAdapter = null;
        mHamburgerBadger.release();
        ViewPagerScrollingBehaviorMonitor.release();
        CountryFeatureManager.getInstance().removeListener(mCountryFeatureListener);
        super.onDestroy();
    }

    /**
     * If the user is connected to an account, the user credentials are verified silently.
     */
    private void verifyLogin() {
        // Credentials are checked only when online, so being offline is not reported as a failed
        // login. Each provider is checked only if the user is signed in with it.
        if (NetworkMonitor.getInstance().isOnline()) {
            verifyFacebookLogin();
            verifyGoogleLogin();
        }
    }

    private void setupHamburgerBadger() {
        mHamburgerBadger = new HamburgerBadger();
        mHamburgerBadger.init(this);
    }

    /**
     * Set up the base framework for the drawer to function properly.
     */
    private void setupDrawerFramework() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) Find.view(this, R.id.drawer_layout);
        // The toggle is added as a drawer listener and synced, so the toolbar's hamburger icon
        // matches whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = (NavigationView) Find.view(this, R.id.nav_view);
        // A null tint list keeps the menu icons' own colours instead of applying the default tint.
        mNavigationView.setItemIconTintList(null);
        setupNavigationListener();
        mNavigationView.setNavigationItemSelectedListener(mNavigationListener);

        // The debug entry is made visible only when showDebugMenu allows it.
        if (showDebugMenu()) {
            mNavigationView.getMenu().findItem(R.id.nav_debug).setVisible(true);
        }

        setupDrawerListener();
    }

    private void setupViewPager() {
        mViewPager = (ViewPager) Find.view(this, R.id.main_tab_fragment_view_pager);
        mViewPager.setAdapter(mFragmentAdapter);
        setupPageChangeListener();
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    private void setupHideMusicMiniPlayerOnScroll() {
        final MusicMiniPlayerView musicMiniPlayerView =
                (MusicMiniPlayerView) Find.view(this, R.id.mini_music_player);
        // Any change in the pager's top position reported by the scrolling monitor is passed to
        // the mini player as user navigation.
        ViewPagerScrollingBehaviorMonitor.addListener(new ViewPagerScrollingBehaviorMonitor.AppBarListener() {
            @Override
            public void onTopChange(float top) {
                musicMiniPlayerView.userNavigatesInUx();
            }
        });
    }

    private void setupTabLayout() {
        mTabLayout = (TabLayout) Find.view(this, R.id.tabLayout);
        // setupWithViewPager makes the tabs take their titles from the pager's adapter and keeps
        // tab selection and page selection in sync.
        mTabLayout.setupWithViewPager(mViewPager);

        // The preselected tab is applied on a layout pass, after the tabs exist, rather than
        // directly in onCreate.
        ViewUtils.addOnGlobalLayoutListener(mTabLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setTab();
            }
        });

    }

    private void setupScrollingBehavior() {
        ViewUtils.addOnGlobalLayoutListener(mTabLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The negative tab height is passed as the monitor's offset; with a 48 px tab bar
                // the monitor receives -48.
                ViewPagerScrollingBehaviorMonitor.startMonitor(mViewPager, -mTabLayout.getHeight());
            }
        });
    }

    private void setTab() {
        Intent intent = getIntent();
        if (intent != null) {
            String preSelectedTab = intent.getStringExtra(SELECTED_TAB);
            TabLayout.Tab tab = null;

            // Only the live-tracks mime type maps to a tab. A missing extra or any other string
            // leaves tab null, and nothing changes.
            if ("application/com.velnenor.acr.music.tracks.live+json".equals(preSelectedTab)) {
                tab = mTabLayout.getTabAt(LIVE_TAB);
            }

            if (tab != null) {
                tab.select();
            }
        }
    }

    private void setupFragmentAdapter() {
        // The adapter caches one fragment per slot, so repeated getItem calls return the same
        // instance. The cache is filled lazily and can be replaced as a whole by restore.
        mFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager()) {
            private int[] titles = new int[] {R.string.tab_history, R.string.tab_discover,
                    R.string.drawer_live};
            private ViewPagerFragment[] fragments = new ViewPagerFragment[titles.length];

            @Override
            public ViewPagerFragment getItem(int position) {
                ViewPagerFragment fragment = null;
                // A slot is filled on its first request and reused after that, so the focus calls
                // in onPageSelected and the analytics calls reach the same fragment object each
                // time.
                if (fragments[position] == null) {
                    switch (position) {
                        case HOME_TAB:
                            fragment = HistoryFragment.newInstance();
                            // The home fragment starts out focused because it is the first page
                            // shown, and ViewPager does not fire onPageSelected for the initial
                            // page.
                            fragment.setIsFocused(true);
                            break;
                        case DISCOVER_TAB:
                            fragment = TabFragment.create("application/flux/com.velnenor.flux.discover+json");
                            break;
                        case LIVE_TAB:
                            fragment = LiveFragment.newInstance();
                            break;
                        default:
                            break;
                    }
                    fragments[position] = fragment;
                } else {
                    fragment = fragments[position];
                }
                return fragment;
            }

            @Override
            public void restore(ViewPagerFragment[] fragments) {
                // Replaces the cache with the fragments found by tag after recreation. A slot with
                // no matching fragment stays null and is rebuilt on its next getItem call.
                this.fragments = fragments;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from string resources, except for the live tab, which is always the
                // literal "LIVE". These titles are also the bundle keys used when saving fragment
                // tags.
                String title = Res.string(titles[position]);
                if (position == LIVE_TAB) {
                    title = "LIVE";
                }
                return title;
            }
        };
    }

    private void setupPageChangeListener() {
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // mCurrentTabPage still holds the previous tab at this point, so this clears the
                // flag when the user leaves the live tab. For example, swiping from 2 to 1 clears
                // it before the index becomes 1.
                if (mCurrentTabPage == LIVE_TAB) {
                    sLiveFromDiscoverFlux = false;
                }

                Log.d("selected " + position);
                // The old tab is defocused before the index moves and the new tab is focused
                // afterwards, so the focus calls pass from the old fragment to the new one.
                mFragmentAdapter.getItem(mCurrentTabPage).onDeFocused();
                mCurrentTabPage = position;
                ViewPagerFragment fragment = mFragmentAdapter.getItem(mCurrentTabPage);
                Log.userFlow(fragment);
                Log.d("flux tab position " + position);

                fragment.onFocused();
                fragment.logAnalyticsPageSelectEvent();
                // Keeps the checked drawer item matching the tab, whether the change came from a
                // swipe, a tab tap or the drawer.
                setCurrentItemInDrawer(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    private void setupNavigationListener() {
        mNavigationListener = new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Tab entries only pick a tab here and select it after the switch. The other
                // entries start screens or toggle the music service connection. The drawer closes
                // in every case, and returning true marks the item as selected.
                TabLayout.Tab tab = null;

                int id = item.getItemId();
                switch (id) {
                    case R.id.nav_history:
                        tab = mTabLayout.getTabAt(HOME_TAB);
                        break;
                    case R.id.nav_discover:
                        tab = mTabLayout.getTabAt(DISCOVER_TAB);
                        break;
                    case R.id.nav_live:
                        tab = mTabLayout.getTabAt(LIVE_TAB);
                        break;
                    case R.id.nav_pending_items:
                        PendingSearchActivity.startPendingIdentification(MainActivity.this);
                        break;
                    case R.id.nav_connect_music_service:
                        MusicProvider.toggleConnect(MainActivity.this);
                        break;
                    case R.id.nav_back_up_history:
                        AccountSetupActivity.startActivity(MainActivity.this);
                        break;
                    case R.id.nav_settings:
                        SettingsActivity.startActivity(MainActivity.this);
                        break;
                    case R.id.nav_debug:
                        DebugActivity.startActivity(MainActivity.this);
                        break;
                    default:
                        Log.d("Unhandled drawer action");
                        break;
                }

                if (tab != null) {
                    tab.select();
                }

                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        };
    }

    private void setupDrawerListener() {
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) { }

            @Override
            public void onDrawerOpened(View view) { }

            @Override
            public void onDrawerClosed(View view) { }

            /**
             * Refreshes the dynamic drawer items whenever the drawer state changes.
             */
            @Override
            public void onDrawerStateChanged(int i) {
                // Drawer state changes include dragging and settling, so the labels are refreshed
                // before the drawer is fully open.
                Log.userFlow(this);
                Menu menu = mNavigationView.getMenu();
                if (menu != null) {
                    configureConnectToMusicProviderMenu(menu);
                    configureBackupHistoryMenu(menu);
                    configurePendingItemsMenu(menu);
                }
            }
        });
    }

    private void configurePendingItemsMenu(Menu menu) {
        PendingSearch pendingSearch = PendingSearchHolder.getInstance();
        MenuItem item = menu.findItem(R.id.nav_pending_items);
        if (item != null) {
            // The badge shows the number of pending searches; for example, three pending searches
            // show "3". With none, the entry is hidden.
            if (pendingSearch.getCount() > 0) {
                FrameLayout actionLayout = (FrameLayout) item.getActionView();
                if (actionLayout != null) {
                    TextView badge = (TextView) Find.view(actionLayout, R.id.badger);
                    if (badge != null) {
                        badge.setText(String.valueOf(pendingSearch.getCount()));
                    }
                }
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    private void configureBackupHistoryMenu(Menu menu) {
        Log.d();
        MenuItem item = menu.findItem(R.id.nav_back_up_history);
        if (item != null) {
            String text;
            // Facebook is checked first, so a user signed in with both providers sees the Facebook
            // sign-out label.
            if (FacebookLogin.isLoggedIn()) {
                text = Res.string(R.string.drawer_back_up_history_sign_out, "Facebook");
            } else if (GoogleLogin.isLoggedIn()) {
                text = Res.string(R.string.drawer_back_up_history_sign_out, "Google");
            } else {
                text = Res.string(R.string.drawer_back_up_history);
            }
            item.setTitle(text);
        }
    }


    private void configureConnectToMusicProviderMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.nav_connect_music_service);

        // When the country feature manager reports no music app, the entry is hidden. Otherwise
        // its label offers either to disconnect from the named provider or to connect.
        if (CountryFeatureManager.getInstance().isMusicAppAvailable()) {
            Log.d();
            if (item != null) {
                if (MusicProvider.isUserConnectedToMusicService()) {
                    String providerName = MusicProvider.getConnectedProviderName();
                    String title = Res.string(R.string.menu_item_disconnect_named_streaming_service,
                            providerName);

                    item.setTitle(title);
                } else {
                    item.setTitle(Res.string(R.string.drawer_connect_music_service));
                }
                item.setVisible(true);
            }
        } else {
            item.setVisible(false);
            Log.d("Removing item");
        }
    }

    /**
     * Listens for the country features being loaded so the search bar can be updated.
     */
    private void setupCountryFeatureManagerListener() {
        mCountryFeatureListener = new CountryFeatureManager.Listener() {
            @Override
            public void onLoaded() {
                setupSearchBar();
            }
        };
        // The listener is removed again in onDestroy.
        CountryFeatureManager.getInstance().addListener(mCountryFeatureListener);
    }

    /**
     * Sets up the search field, hint and click listener, to only work if text search is
     * available.
     */
    private void setupSearchBar() {
        TextView search = (TextView) Find.view(this, R.id.search_view);

        // The search bar has three states. Before the features load, it is blank. When text search
        // is available, it gets the hint, the font and a click listener that opens search.
        // Otherwise it shows only the app name. The country feature listener runs this again once
        // the features load.
        if (!CountryFeatureManager.getInstance().isLoaded()) {
            search.setText("");
        } else if (CountryFeatureManager.getInstance().isTextSearchAvailable()) {
            search.setText(Res.string(R.string.search_help));

            Font.setRobotoRegularOn(search);
            When.clicked(search, goToSearch());
        } else {
            search.setText(Res.string(R.string.application_name));
        }
    }

    /**
     * On click logic for the search view, when clicked opens search activity.
     *
     * @return the click listener for the search view.
     */
    private View.OnClickListener goToSearch() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.startActivity(MainActivity.this);
            }
        };
    }

    private void setCurrentItemInDrawer(int position) {
        // Indexes the drawer menu by position, so its first three items must be the history,
        // discover and live entries in tab order.
        mNavigationView.getMenu().getItem(position).setChecked(true);
    }

    /**
     * Go back to {@link MainActivity}, closing the activities on top of it.
     * @param from activity that you come from.
     */
    public static void onGoToHomeActivitySelected(Activity from) {
        if (from != null) {
            Intent restartIntent = new Intent(from, MainActivity.class);
            // With SINGLE_TOP added to CLEAR_TOP, an existing MainActivity is kept rather than
            // recreated and receives onNewIntent, which switches it to the home tab.
            restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            from.startActivity(restartIntent);
            from.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Verifies if Google login credentials are valid.
     */
    private void verifyGoogleLogin() {
        if (GoogleLogin.isLoggedIn()) {
            GoogleLogin.verifyLogin(new GoogleLogin.Listener() {
                @Override
                public void onLoginComplete(boolean success, boolean cancelled) {
                    // Only a failed verification triggers a response; the cancelled flag is not
                    // used.
                    if (!success) {
                        silentLoggedInFailed();
                    }
                }
            });
        }
    }

    /**
     * Verifies if Facebook login credentials are valid.
     */
    private void verifyFacebookLogin() {
        if (FacebookLogin.isLoggedIn()) {
            FacebookLogin.verifyFacebookLogin(new FacebookLogin.Listener() {
                @Override
                public void showLoginFailedDialog() {
                    silentLoggedInFailed();
                }
            });
        }
    }

    private void silentLoggedInFailed() {
        // The dialog asking the user to log in again is shown only while the activity reports
        // itself resumed, so a verification answer that arrives after the user has left shows
        // nothing.
        if (mIsResumed) {
            LoginAgainDialogFragment.newInstance().show(getFragmentManager(), null);
        }
    }

    /*
    Restores the fragments and the view pool state after the activity is recreated.
     */
    private void restoreActivity(Bundle mySavedInstanceState) {
        restoreFragmentAdapter(mySavedInstanceState);
        restoreViewPool(mySavedInstanceState);
    }

    /**
     * Restore correct fragments
     * @param mySavedInstanceState Bundle saved in onSaveInstanceState
     */
    private void restoreFragmentAdapter(Bundle mySavedInstanceState) {
        // Each slot is looked up by the tag saved under the same page title during
        // onSaveInstanceState.
        ViewPagerFragment[] fragments = new ViewPagerFragment[mFragmentAdapter.getCount()];
        for (int i = 0; i < mFragmentAdapter.getCount(); i++) {
            fragments[i] = (ViewPagerFragment) getSupportFragmentManager().findFragmentByTag(
                    mySavedInstanceState.getString(mFragmentAdapter.getPageTitle(i).toString()));
        }
        mFragmentAdapter.restore(fragments);
    }

    /**
     * Check if clearing the viewpool is needed and do so if required
     * @param mySavedInstanceState Bundle saved in onSaveInstanceState
     */
    private void restoreViewPool(Bundle mySavedInstanceState) {
        // The saved and current font scales are compared exactly. For example, a change from 1.0
        // to 1.15 in the system settings clears the list view pool.
        if (mySavedInstanceState.getFloat(BUNDLE_KEY_FONT_SCALE)
                != getResources().getConfiguration().fontScale) {
            Log.d("Clearing view pool due to font size configuration changed by user...");
            ListViewAdapter.clearViewPool();
        }
    }

    private boolean showDebugMenu() {
        // The debug menu requires the debug configuration flag and is excluded when
        // ActivityManager reports a monkey test user.
        return Config.debug && !ActivityManager.isUserAMonkey();
    }
}
