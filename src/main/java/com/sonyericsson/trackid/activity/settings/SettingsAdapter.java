/*
 * Backs the Settings list with a fixed set of rows: a notifications switch, about, legal, terms of
 * use, privacy policy and, in debug builds, a debug row. Each position is its own view type. Each
 * row is inflated once and cached in a field, so getView ignores convertView and returns the same
 * instance every time. The hosting screen forwards clicks to onItemClicked with the clicked
 * position. That opens the legal dialog, a web page or the debug popup menu. The popup changes
 * debug settings through Debug and ConfigManager.
 */
package com.sonyericsson.trackid.activity.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.Switch;

import com.sonyericsson.trackid.LegalDialogFragment;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.debug.BuildInfoFragment;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.debug.ServerChangeFragment;
import com.sonyericsson.trackid.notificationservice.NotificationService;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;

/**
 * Adapter to the ListView with content for the Settings screen.
 */
public class SettingsAdapter extends BaseAdapter {
    /**
     * These values are both row positions and view type ids. getView and onItemClicked switch on
     * the position against them, so their numeric order is the order in which rows are shown.
     */
    private static final int VIEW_TYPE_NOTIFICATIONS = 0;
    private static final int VIEW_TYPE_ABOUT = 1;
    private static final int VIEW_TYPE_LEGAL = 2;
    private static final int VIEW_TYPE_TERMS = 3;
    private static final int VIEW_TYPE_PRIVACY = 4;
    private static final int VIEW_TYPE_DEBUG = 5;
    /**
     * Serves as both row count and view type count. It is 6 when the debug row is shown and 5
     * otherwise, which drops VIEW_TYPE_DEBUG, the last position.
     */
    private int mViewTypeCount;

    private Activity mActivity;
    private View mNotificationsView;
    private View mAboutView;
    private View mLegalView;
    private View mTermsView;
    private View mPrivacyView;
    private View mDebugView;

    /**
     * Creates a new instance of the SettingsAdapter.
     * @param activity The hosting Activity.
     */
    public SettingsAdapter(Activity activity) {
        mActivity = activity;
        mViewTypeCount = showDebugItem() ? 6 : 5;
    }

    private boolean showDebugItem() {
        // Hidden while input comes from the platform's monkey test tool, so random test input
        // never opens the debug menu.
        return Config.debug && !ActivityManager.isUserAMonkey();
    }

    @Override
    public int getCount() {
        return mViewTypeCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data item; every view is built from resources inside the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so the list never passes one row's view to another
        // row as convertView.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; the cached views are returned instead. A position outside
        // 0..5 falls through every case and yields null.
        View view = null;
        switch (position) {
            case VIEW_TYPE_NOTIFICATIONS:
                view = getNotificationsView(parent);
                break;
            case VIEW_TYPE_ABOUT:
                view = getAboutView(parent);
                break;
            case VIEW_TYPE_LEGAL:
                view = getLegalView(parent);
                break;
            case VIEW_TYPE_TERMS:
                view = getTermsOfUseView(parent);
                break;
            case VIEW_TYPE_PRIVACY:
                view = getPrivacyPolicyView(parent);
                break;
            case VIEW_TYPE_DEBUG:
                view = getDebugView(parent);
                break;
        }
        return view;
    }

    /**
     * To know the position of each list item, call {@link #getItemViewType(int)}.
     *
     * @param position The position of the item within the {@link android.widget.Adapter}'s data set of the item
     * which was clicked.
     */
    public void onItemClicked(int position) {
        // Positions match the VIEW_TYPE constants. Clicking About does nothing here.
        switch (position) {
            case VIEW_TYPE_NOTIFICATIONS:
                // The notifications switch handles its own clicks.
                break;
            case VIEW_TYPE_ABOUT:
                break;
            case VIEW_TYPE_LEGAL:
                LegalDialogFragment fragment = new LegalDialogFragment();
                // Uses the platform FragmentManager of the activity, not a support one.
                fragment.show(mActivity.getFragmentManager(), LegalDialogFragment.TAG);
                break;
            case VIEW_TYPE_TERMS:
                // ACTION_VIEW lets the system pick an app that can open the web page.
                Intent termsIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.vendor.example/terms-of-use-applications"));
                mActivity.startActivity(termsIntent);
                break;
            case VIEW_TYPE_PRIVACY:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.vendor.example/privacy"));
                mActivity.startActivity(privacyIntent);
                break;
            case VIEW_TYPE_DEBUG:
                showDebugMenu();
                break;
        }
    }

    /**
     * Inflated on the first request only. With attachToRoot false, parent supplies only the layout
     * parameters.
     */
    private View getNotificationsView(ViewGroup parent) {
        Log.d("");
        if (mNotificationsView == null) {
            mNotificationsView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.settings_list_item_switch, parent, false);

            // Notifications count as enabled when no value has been stored yet.
            boolean userAllowNotifications = Settings.getBool(Settings.Feature.NOTIFICATIONS_ENABLE, true);

            Switch notificationsSwitch = Find.view(mNotificationsView, R.id.settings_switch);
            // The checked state is set before the listener is attached, so setting the initial
            // value does not trigger a toggle.
            notificationsSwitch.setChecked(userAllowNotifications);
            notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the fact of a change is reported; isChecked is not passed to the
                    // service.
                    NotificationService.userToggleNotificationSetting();
                }
            });
            ViewUtils.updateTextRegular(mNotificationsView, R.id.text1, R.string.settings_notifications);
        }
        return mNotificationsView;
    }

    private View getAboutView(ViewGroup parent) {
        Log.d("");
        if (mAboutView == null) {
            mAboutView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.settings_list_item_two_rows, parent, false);
            ViewUtils.updateTextRegular(mAboutView, R.id.text1, R.string.settings_about);
            // If the package lookup fails, the stack trace is printed and the second text row
            // keeps its layout default.
            try {
                Context context = AppContext.get();
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                String version = pInfo.versionName;
                // versionName is inserted into the settings_version format string.
                ViewUtils.updateTextRegular(mAboutView, R.id.text2, Res.string(R.string.settings_version, version));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            When.clicked(mAboutView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return mAboutView;
    }

    private View getLegalView(ViewGroup parent) {
        if (mLegalView == null) {
            mLegalView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.settings_list_item_one_row, parent, false);
            ViewUtils.updateTextRegular(mLegalView, R.id.text1,
                    R.string.legal_title);
        }
        return mLegalView;
    }

    private View getTermsOfUseView(ViewGroup parent) {
        if (mTermsView == null) {
            mTermsView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.settings_list_item_one_row, parent, false);
            ViewUtils.updateTextRegular(mTermsView, R.id.text1,
                    R.string.settings_terms_of_use);
        }
        return mTermsView;
    }

    private View getPrivacyPolicyView(ViewGroup parent) {
        if (mPrivacyView == null) {
            mPrivacyView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.settings_list_item_one_row, parent, false);
            ViewUtils.updateTextRegular(mPrivacyView, R.id.text1,
                    R.string.settings_privacy_policy);
        }
        return mPrivacyView;
    }

    /**
     * This cached view is also the anchor for the debug popup and its sub-menus. The row is
     * displayed before it can be clicked, so the view exists when showDebugMenu runs.
     */
    private View getDebugView(ViewGroup parent) {
        if (mDebugView == null) {
            mDebugView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.settings_list_item_one_row, parent, false);
            ViewUtils.updateTextRegular(mDebugView, R.id.text1, "Debug");
        }
        return mDebugView;
    }

    private void showDebugMenu() {
        // Anchored to the debug row so the menu opens next to it.
        PopupMenu popup = new PopupMenu(mActivity, mDebugView);
        popup.inflate(R.menu.debug);
        Menu menu = popup.getMenu();

        // Update toggle menu captions when popup is built
        Debug.setChinaModeTitle(menu.findItem(R.id.menu_china_mode));
        Debug.setHelpBubblesTitle(menu.findItem(R.id.menu_help_bubbles));
        Debug.setVibrateTitle(menu.findItem(R.id.menu_toggleVibrate));
        Debug.setNoMatchRetryTitle(menu.findItem(R.id.menu_no_match_retry));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item either opens a dialog or sub-menu anchored to the debug row, or flips
                // a debug setting. Toggle items also receive the MenuItem so their captions can
                // change.
                switch (item.getItemId()) {
                    case R.id.menu_change_server:
                        ServerChangeFragment.show(mActivity.getFragmentManager());
                        break;
                    case R.id.menu_build_info:
                        BuildInfoFragment.show(mActivity.getFragmentManager());
                        break;
                    case R.id.menu_china_mode:
                        Debug.chinaMode(item);
                        break;
                    case R.id.menu_clear_history:
                        Debug.clearHistory();
                        break;
                    case R.id.menu_help_bubbles:
                        Debug.helpBubbles(item);
                        break;
                    case R.id.menu_sampling_freq:
                        Debug.showSampleRateMenu(mActivity, mDebugView);
                        break;
                    case R.id.menu_mic_volume_boost:
                        Debug.showMicVolumeBoostMenu(mActivity, mDebugView);
                        break;
                    case R.id.menu_toggleVibrate:
                        Debug.toggleVibrate();
                        break;
                    case R.id.menu_saveToWav:
                        Debug.toggleSaveToWav();
                        break;
                    case R.id.menu_discard_audio:
                        Debug.setAmountOfAudioToDiscard(mActivity, mDebugView);
                        break;
                    case R.id.menu_no_match_retry:
                        Debug.noMatchRetry(item);
                        break;
                    case R.id.menu_update_none:
                        // The three update items each pass a different mode string to
                        // ConfigManager.setUpdateMode.
                        ConfigManager.setUpdateMode("");
                        break;
                    case R.id.menu_update_promote:
                        ConfigManager.setUpdateMode("promote");
                        break;
                    case R.id.menu_update_force:
                        ConfigManager.setUpdateMode("force");
                        break;
                }
                // Returns true for every id, including unlisted ones, so each click counts as
                // handled.
                return true;
            }
        });
        popup.show();
    }
}
