package com.sonyericsson.trackid.musicprovider.deezer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

/**
 * Utility class for handling connection tasks with deezer api.
 */
public enum DeezerUtils {

    /**
     * A single enum constant, so the whole process shares one DeezerConnect.
     */
    INSTANCE;

    /**
     * The application id given to the DeezerConnect created in getDeezerConnect.
     */
    private static final String DEVELOPMENT_API_ID = "YOUR_DEEZER_APP_ID";

    public static final String DEEZER_BRAND_NAME = "Deezer";

    /**
     * Deezer permissions set.
     */
    public static final String[] DEEZER_PERMISSIONS_SET = new String[] {
            "basic_access",
            "manage_library"
    };

    private DeezerConnect mDeezerConnect;

    public static DeezerUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Method to add a song to DeezerUtils TrackID playlist.
     *
     * @param trackIdentifier Deezer track id
     * @param activity Parent activity
     * @param listener The listener for the completion of the process.
     */
    public void addToPlaylist(
            final String trackIdentifier, final Activity activity, final Listener listener) {
        Log.d("addToPlaylist");
        // isUserConnected also restores the saved session into the shared connection.
        // addTrackToPlaylist then uses that connection through mDeezerConnect.
        if (isUserConnected()) {
            addTrackToPlaylist(trackIdentifier, listener);
        } else {
            launchLoginActivity(activity, new Listener() {
                @Override
                public void onFinish(State state) {
                    // After COMPLETE the method runs again, so the session check repeats and the
                    // login opens again if no session was restored. CANCELLED is passed to the
                    // caller. The caller's listener is not notified on FAILED; only a toast is
                    // shown.
                    if (state == State.COMPLETE) {
                        addToPlaylist(trackIdentifier, activity, listener);
                    } else if (state == State.CANCELLED) {
                        notifyListenerFinish(listener, state);
                    } else {
                        showAddToPlaylistErrorToast(DeezerAddToPlaylist.DEEZER_UNKNOWN_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Return if the user is successfully connect and profile setup is finished. Returns true if
     * user is connected to deezer, false otherwise
     *
     * @return True if user is connected to deezer false otherwise.
     */
    public boolean isUserConnected() {
        boolean retValue = false;
        // Where Deezer is not available, this always returns false and the stored session is not
        // touched.
        boolean deezerEnabled = CountryFeatureManager.getInstance().isDeezerAvailable();
        if (deezerEnabled) {
            DeezerConnect deezerConnect = getDeezerConnect();
            SessionStore sessionStore = new SessionStore();
            // True only if a stored session was loaded into the shared connection.
            retValue = sessionStore.restore(deezerConnect, TrackIdApplication.getAppContext());
            Log.d("isUserConnected - exit");
        }
        return retValue;
    }

    /**
     * Connect user to Deezer and show a toast if process was successful.
     *
     * @param activity Parent activity.
     * @param listener The listener for the completion of the process.
     */
    public void connectToDeezer(Activity activity, final Listener listener) {
        launchLoginActivity(activity, new Listener() {
            @Override
            public void onFinish(State state) {
                // The listener is called only on COMPLETE. A cancelled or failed login produces no
                // callback.
                if (state == State.COMPLETE) {
                    // Show a toast set the user is logged to deezer
                    Context appContext = AppContext.get();
                    Toast.makeText(
                            appContext,
                            appContext.getString(R.string.connected_to_deezer),
                            Toast.LENGTH_SHORT).show();
                    listener.onFinish(state);
                }
            }
        });
    }

    /**
     * Disconnect session to deezer and show a toast message.
     *
     * @param activity Parent activity.
     */
    public void disconnectFromDeezer(Activity activity) {
        Context appContext = AppContext.get();
        Log.d("disconnect");
        DeezerConnect deezerConnect = getDeezerConnect();
        // Logging out and then clearing the stored session makes later isUserConnected calls
        // return false.
        deezerConnect.logout(activity);
        SessionStore sessionStore = new SessionStore();
        sessionStore.clear(appContext);
        final Resources resources = appContext.getResources();
        final String toast = resources.getString(
                R.string.disconnected_from_music_provider, DEEZER_BRAND_NAME);
        ViewUtils.showLongToast(appContext, toast);
    }

    /**
     * Created lazily with the application context, so the shared instance never holds an Activity.
     */
    private DeezerConnect getDeezerConnect() {
        if (mDeezerConnect == null) {
            mDeezerConnect = new DeezerConnect(
                    TrackIdApplication.getAppContext(),
                    DEVELOPMENT_API_ID);
        }
        return mDeezerConnect;
    }

    /**
     * Launch deezer dialogActivity for user session handling.
     *
     * @param activity Parent activity
     * @param listener The listener for the completion of the process.
     */
    private void launchLoginActivity(Activity activity, final Listener listener) {
        Log.d("launchDeezerLoginActivity");
        getDeezerConnect().authorize(activity, DEEZER_PERMISSIONS_SET, new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                SessionStore sessionStore = new SessionStore();
                // Saving the session lets later isUserConnected calls restore it without a new
                // login. mDeezerConnect was set by getDeezerConnect before authorize ran.
                sessionStore.save(mDeezerConnect, TrackIdApplication.getAppContext());
                notifyListenerFinish(listener, Listener.State.COMPLETE);
            }

            @Override
            public void onCancel() {
                notifyListenerFinish(listener, Listener.State.CANCELLED);
            }

            @Override
            public void onException(Exception e) {
                notifyListenerFinish(listener, Listener.State.FAILED);
            }
        });
    }

    /**
     * Start the process to add the track to a playlist.
     *
     * @param trackIdentifier Deezer track id
     * @param listener The listener for the completion of the process.
     */
    private void addTrackToPlaylist(String trackIdentifier, final Listener listener) {
        Log.d("addTrackToPlaylist");
        // A new instance is used per request because DeezerAddToPlaylist keeps its state in
        // fields.
        DeezerAddToPlaylist trackIdDeezerAddTopPlaylist = new DeezerAddToPlaylist();
        // This is reached only after isUserConnected returned true, which had already created
        // mDeezerConnect.
        trackIdDeezerAddTopPlaylist.addTrackToPlaylist(
                mDeezerConnect,
                trackIdentifier,
                new DeezerAddToPlaylist.Listener() {

                    @Override
                    public void onSuccess() {
                        showAddToPlaylistSuccessToast();
                        notifyListenerFinish(listener, Listener.State.COMPLETE);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // The listener hears FAILED before the error toast is shown.
                        notifyListenerFinish(listener, Listener.State.FAILED);
                        showAddToPlaylistErrorToast(errorCode);
                    }
                });
    }

    private void notifyListenerFinish(Listener listener, Listener.State state){
        if (listener != null) {
            listener.onFinish(state);
        }
    }

    private void showAddToPlaylistSuccessToast() {
        Context appContext = AppContext.get();
        Toast.makeText(appContext,
                appContext.getString(R.string.add_to_playlist_feedback), Toast.LENGTH_SHORT).show();
    }

    /**
     * Codes other than the two constants show no toast.
     */
    private void showAddToPlaylistErrorToast(int resultCode) {
        Context appContext = AppContext.get();
        if (resultCode == DeezerAddToPlaylist.DEEZER_TRACK_ALREADY_ADDED) {
            Toast.makeText(appContext,
                    appContext.getString(R.string.already_in_playlist),
                    Toast.LENGTH_SHORT).show();
        } else if (resultCode == DeezerAddToPlaylist.DEEZER_UNKNOWN_ERROR) {
            Toast.makeText(appContext,
                    appContext.getString(R.string.playlist_error_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback interface to notify the process result.
     */
    public interface Listener {
        public enum State {
            COMPLETE,
            CANCELLED,
            FAILED
        }

        /**
         * Callback method called when the operation is finished.
         * @param state The state of completion of the operation.
         */
        public void onFinish(State state);
    }

}
