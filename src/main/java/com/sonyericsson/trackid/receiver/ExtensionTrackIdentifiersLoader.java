/*
 * Forwards audio-recognition broadcasts to extensions as extension-specific broadcasts, after
 * optionally enriching a match with a track object from the server. onReceive hands the intent to
 * an AsyncTask whose background step reads the serialized TrackingResult and the
 * "acr.track_object_needed" flag into receiver fields, which fireIntent and the identifiers
 * listener read later. For a match, loadTrackObject fetches the track synchronously on that
 * background thread, then loadIds starts a TrackIdentifiersLoader whose listener sends the final
 * broadcast. No-match and no-network actions are returned to onPostExecute and re-broadcast on the
 * main thread.
 */
package com.sonyericsson.trackid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsLoader;
import com.sonyericsson.trackid.activity.trackdetails.TrackIdentifiersLoadedListener;
import com.sonyericsson.trackid.activity.trackdetails.TrackIdentifiersLoader;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Identifier;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.List;

/**
 * This is receiver intended for extensions.
 */
public class ExtensionTrackIdentifiersLoader extends BroadcastReceiver {
    public static final String ACTION_MATCH_EXTENSION = "com.velnenor.acr.ACTION_MATCH_EXTENSION";
    public static final String ACTION_NO_MATCH_EXTENSION =
            "com.velnenor.acr.ACTION_NO_MATCH_EXTENSION";
    public static final String ACTION_NO_NETWORK_EXTENSION =
            "com.velnenor.acr.ACTION_NO_NETWORK_EXTENSION";
    public static final String ACTION_MATCH_UPDATED_EXTENSION =
            "com.velnenor.acr.ACTION_MATCH_UPDATED_EXTENSION";
    private static final String TAG = ExtensionTrackIdentifiersLoader.class.getSimpleName();
    public static final String ORIGINAL_INTENT = "original_intent";
    /**
     * Set per received intent in doInBackground; it decides whether MATCH goes out at once (false)
     * or only after the server download attempt (true).
     */
    private boolean mIsTrackObjectFromServerNeeded = false;
    /**
     * Shared between the background task, fireIntent and the identifiers listener; may be null if
     * the intent carried no "result.extra".
     */
    private TrackingResult mResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "action = " + intent.getAction());

        // Intents without the "acr.source" extra are ignored entirely.
        if (intent.hasExtra("acr.source")) {
            new IdentifyTrackLoaderTask(context).execute(intent);
        }
    }

    enum IntentType {NO_MATCH, MATCH, NO_NETWORK, MATCH_UPDATED}

    class IdentifyTrackLoaderTask extends AsyncTask<Intent, Void, String> {

        private Context mContext;

        public IdentifyTrackLoaderTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Intent... params) {
            Intent broadcastIntent = params[0];
            if (broadcastIntent != null && mContext != null) {
                // A missing extra leaves mResult null, which every later use checks except
                // loadIds, reached only after a non-null mResult produced a URI.
                mResult = (TrackingResult)broadcastIntent.getSerializableExtra("result.extra");
                String action = broadcastIntent.getAction();
                mIsTrackObjectFromServerNeeded = broadcastIntent.getBooleanExtra(
                        "acr.track_object_needed", false);
                Log.d(TAG, "doInBackground : " + action);
                Log.d(TAG, "doInBackground : download full track? " +
                        mIsTrackObjectFromServerNeeded);

               // Only the match action does work here; the track download runs on this worker
               // thread, so the whole chain below executes off the main thread.
               if ("com.velnenor.acr.ACTION_MATCH".equals(action)) {
                   showMatchLogs();
                   loadTrackObject(mContext);
               } else {
                   // Any non-match action is passed through; onPostExecute handles just two of
                   // them and silently drops the rest.
                   return action;
               }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String action) {
            super.onPostExecute(action);
            // NO_MATCH and NO_NETWORK are fired from the main thread, using the mResult set during
            // doInBackground.
            if ("com.velnenor.acr.ACTION_NO_MATCH".equals(action)) {
                fireIntent(IntentType.NO_MATCH);
            } else if ("com.velnenor.acr.ACTION_NO_NETWORK".equals(action)) {
                fireIntent(IntentType.NO_NETWORK);
            }
        }
    }

    /**
     * Logs the received match result.
     */
    private void showMatchLogs() {
        if (mResult != null) {
            // A result without a fingerprint is logged as a match; one carrying a fingerprint is
            // logged as a no-match.
            if (mResult.getFingerprint() == null) {
                Log.d(TAG, "MATCH_ID          = " + mResult.getIxdavanId());
                Log.d(TAG, "MATCH_TITLE       = " + mResult.getTitle());
                Log.d(TAG, "MATCH_ARTIST   = " + mResult.getArtist());
                Log.d(TAG, "MATCH_SOURCE_TITLE   = " + mResult.getAlbumName());

            } else {
                Log.d(TAG, "NO MATCH - WITH FINGERPRINT");
            }
        } else {
            Log.d(TAG, "NO MATCH - NO FINGERPRINT");
        }
    }

    /**
     * Maps each IntentType to an extension action; every type except NO_MATCH also carries mResult
     * under "result.extra".
     */
    private void fireIntent(IntentType type) {
        Intent it = new Intent();
        Log.d(TAG, "Firing : " + type.toString());
        switch (type) {
            case NO_MATCH:
                it.setAction(ACTION_NO_MATCH_EXTENSION);
                break;
            case MATCH:
                it.setAction(ACTION_MATCH_EXTENSION);
                it.putExtra("result.extra", mResult);
                break;
            case MATCH_UPDATED:
                it.setAction(ACTION_MATCH_UPDATED_EXTENSION);
                it.putExtra("result.extra", mResult);
                break;
            case NO_NETWORK:
                it.setAction(ACTION_NO_NETWORK_EXTENSION);
                it.putExtra("result.extra", mResult);
                break;
            default:
                it = null;
                break;
        }
        if (it != null) {
            // Sent through the application context rather than the receiver's context.
            TrackIdApplication.getAppContext().sendBroadcast(it);
        }
    }

    /**
     * When the track has no identifiers link or an empty href, the listener is invoked immediately
     * with null so a broadcast still follows.
     */
    private void loadIds(Track track) {
        boolean isMissingInfo = true;
        if (track != null) {
            Link link = track.getIdentifiersLink();
            if (link != null && !TextUtils.isEmpty(link.href)) {
                isMissingInfo = false;
                TrackIdentifiersLoader loader =
                        new TrackIdentifiersLoader(mOnTrackIdentifiersLoadedListener);
                // The loader gets the link href and the match id, in that order.
                String[] params = new String[]{link.href, mResult.getIxdavanId() };
                loader.execute(params);
            }
        }
        if (isMissingInfo && mOnTrackIdentifiersLoadedListener != null) {
            mOnTrackIdentifiersLoadedListener.onIdentifiersLoaded(null);
        }
    }

    TrackIdentifiersLoadedListener mOnTrackIdentifiersLoadedListener =
            new TrackIdentifiersLoadedListener() {
                @Override
                public void onIdentifiersLoaded(List<Identifier> identifiers) {
                    // With the flag false, MATCH was already sent in loadTrackObject, so this
                    // second broadcast is MATCH_UPDATED; with it true, this is the first and only
                    // MATCH.
                    if (mIsTrackObjectFromServerNeeded) {
                        // Send original intent received from ACR
                        fireIntent(IntentType.MATCH);
                    } else {
                        // Fire extension specific intent
                        fireIntent(IntentType.MATCH_UPDATED);
                    }
                }
            };

    private void loadTrackObject(Context context) {
        // Without the flag, a match is announced before any network work, so extensions get ACR
        // data even if the download fails; a non-match stops here.
        if (!mIsTrackObjectFromServerNeeded) {
            if (mResult != null && mResult.isMatch()) {
                // Fire the original intent with ACR data even if download of full track fails
                fireIntent(IntentType.MATCH);
            } else {
                fireIntent(IntentType.NO_MATCH);
                return;
            }
        }

        Uri uri = null;
        ServerApis apis = ServerApiManager.getServerApis();
        // The URI stays null when server APIs are unavailable or there is no result.
        if (apis != null && mResult != null) {
            uri = apis.getUri("application/com.velnenor.acr.music.track+json",
                    "id", mResult.getIxdavanId(),
                    "lang",
                    ConfigManager.getUserLanguage());
        }
        if (uri != null) {
            Bundle args = new Bundle();
            args.putString("URL_KEY", uri.toString());
            args.putString("URL_CONTENT_TYPE_KEY",
                    "application/com.velnenor.acr.music.track");
            TrackDetailsLoader loader = new TrackDetailsLoader(args);
            // Called directly, so the load is synchronous on the AsyncTask thread.
            Track track = loader.loadInBackground();
            // A failed load only needs a fallback MATCH when the flag is set; otherwise MATCH was
            // sent already.
            if (track != null) {
                loadIds(track);
            } else if (mIsTrackObjectFromServerNeeded) {
                // Fire the original intent with ACR data if download of full track fails
                fireIntent(IntentType.MATCH);
            }
        } else if (mIsTrackObjectFromServerNeeded) {
            // With no URI and the flag set, nothing has been broadcast yet, so the ACR result
            // alone decides MATCH or NO_MATCH.
            if (mResult != null && mResult.isMatch()) {
                // Fire the original intent with ACR data if download of full track fails
                fireIntent(IntentType.MATCH);
            } else {
                fireIntent(IntentType.NO_MATCH);
            }
        }
    }
}
