package com.sonyericsson.trackid.musicprovider;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.AppLifecycleListener;
import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

/**
 * Encapsulates the menu items used for connect/disconnect with MusicProviders
 */
public class MusicProviderOptionsMenu {

    private MenuItem connectItem;
    private Activity attachedActivity;

    private Listener listener;

    /**
     * Matching is by identity with the hosting activity. On resume the title is rebuilt, because
     * the connection may have changed elsewhere. On destroy the listener is unregistered, so no
     * further events reach this instance.
     */
    private AppLifecycleListener lifecycleListener = new AppLifecycleListener() {

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == attachedActivity) {
                refresh();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == attachedActivity) {
                stopListenForActivitySwitches();
            }
        }
    };

    /**
     * Creates an instance for use with an {@code Activity}
     * and prepares its menu items.
     *
     * @param inflator the inflator used to create the items.
     * @param menu     the menu to insert the items into.
     */
    private MusicProviderOptionsMenu(MenuInflater inflator, Menu menu) {
        // The item is looked up after inflating into the caller's menu. refresh() checks it for
        // null.
        inflator.inflate(R.menu.disconnect_streaming_provider, menu);
        connectItem = menu.findItem(R.id.menu_connect_disconnect_from_streaming_service);
    }

    /**
     * Creates an instance for use with the passed {@code Activity}
     * and prepares its menu items. The menu items will be added to the passed
     * {@code menu}.
     *
     * Only of interest if there is a chance the user will be able to use it, this is to avoid
     * cluttering different flavors and countries.
     *
     * @see CountryFeatureManager#isMusicAppAvailable()
     * @param menu     the menu to insert the items into.
     * @param activity the activity that will host the menu items.
     * @return a {@link MusicProviderOptionsMenu} to configure and connect to {@code activity}
     */
    public static MusicProviderOptionsMenu addTo(Menu menu, Activity activity) {
        // Returns null when the music app is unavailable, so callers must check the result.
        MusicProviderOptionsMenu helper = null;
        if (CountryFeatureManager.getInstance().isMusicAppAvailable()) {
            MenuInflater inflater = activity.getMenuInflater();
            helper = new MusicProviderOptionsMenu(inflater, menu);
            // This must be set before configureMenuItem() and registration, because the click
            // handler and the lifecycle listener both read it.
            helper.attachedActivity = activity;
            helper.configureMenuItem();
            // Registration comes last, once the item is configured. It lasts until this activity
            // is destroyed.
            helper.listenForActivitySwitches();
        }
        return helper;
    }

    /**
     * Assigns an interface that can receive events.
     *
     * @param listener the listener
     * @see Listener
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Refresh so it displays the correct information
     */
    public void refresh() {
        Log.d("refresh");
        if (connectItem != null) {
            configureMenuItem();
        }
    }

    private void configureMenuItem() {
        // When connected, the title names the provider. Otherwise it is the generic connect title.
        // Each call replaces the item's click listener.
        if (MusicProvider.isUserConnectedToMusicService()) {
            String providerName = MusicProvider.getConnectedProviderName();
            setItemTitle(R.string.menu_item_disconnect_named_streaming_service, providerName);
        } else {
            setItemTitle(R.string.menu_item_connect_streaming_service);
        }
        connectItem.setOnMenuItemClickListener(toggleConnect());
    }

    private MenuItem.OnMenuItemClickListener toggleConnect() {
        return new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("clicked -> connectToMusicProvider");
                MusicProvider.toggleConnect(attachedActivity, new MusicProvider.Listener() {
                    @Override
                    public void onCompletion() {
                        // The title is updated before the listener is notified, so the listener
                        // already sees the new state.
                        configureMenuItem();
                        notifyListener();
                    }
                });
                // Returning true consumes the click.
                return true;
            }
        };
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onChangedEvent();
        }
    }

    private void setItemTitle(int resId) {
        connectItem.setTitle(resId);
    }

    private void setItemTitle(int resId, String argument) {
        // The title is formatted through the application context's resources, with providerName as
        // the format argument.
        String title = AppContext.get().getResources().getString(resId, argument);
        connectItem.setTitle(title);
    }

    private void listenForActivitySwitches() {
        AppLifecycleWatcher.getInstance().registerListener(lifecycleListener);
    }

    private void stopListenForActivitySwitches() {
        AppLifecycleWatcher.getInstance().unregisterListener(lifecycleListener);
    }

    /**
     * Implement this to receive callbacks about events useful to the calling activity.
     */
    public interface Listener {

        /**
         * Receive this event when something changes.
         */
        void onChangedEvent();
    }
}
