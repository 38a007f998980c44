/*
 * Handles client messages one at a time on the main looper. The registered messengers live in
 * FacebookLikeService.clients, shared with the service, so every read and write here locks on that
 * list. init must run before any like succeeds, because a like is stored, track id with its time,
 * in private preferences through the application context.
 */
package com.sonyericsson.trackid.model.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.facebook.AccessToken;

/**
 * The handler behind {@link FacebookLikeService}'s messenger. Bound clients register their
 * messenger ({@link #MSG_REGISTER_CLIENT}, {@link #MSG_UNREGISTER_CLIENT}) and ask for a track to
 * be liked ({@link #MSG_LIKE}, track id under {@link #KEY_TRACK_ID}). A like needs a signed-in
 * Facebook account; the liked tracks are kept, and every registered client is told the result
 * ({@link #MSG_LIKE_RESULT}, {@link #KEY_TRACK_ID} and {@link #KEY_SUCCESS}).
 */
public class FacebookLikeHandler extends Handler {
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_LIKE = 3;
    public static final int MSG_LIKE_RESULT = 4;
    public static final String KEY_TRACK_ID = "trackId";
    public static final String KEY_SUCCESS = "success";

    private static final String PREFS_NAME = "facebook_likes";

    private static FacebookLikeHandler sInstance;

    private Context mContext;

    private FacebookLikeHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized FacebookLikeHandler getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookLikeHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The handler lives for the process, so it keeps the application context rather than the
        // caller's.
        mContext = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                synchronized (FacebookLikeService.clients) {
                    // Without replyTo there is nowhere to send results; skipping a listed
                    // messenger means each client gets one reply per like.
                    if (msg.replyTo != null && !FacebookLikeService.clients.contains(msg.replyTo)) {
                        FacebookLikeService.clients.add(msg.replyTo);
                    }
                }
                break;
            case MSG_UNREGISTER_CLIENT:
                synchronized (FacebookLikeService.clients) {
                    // A messenger not in the list leaves it unchanged.
                    FacebookLikeService.clients.remove(msg.replyTo);
                }
                break;
            case MSG_LIKE:
                Bundle data = msg.getData();
                // A missing bundle or key gives a null id, which like rejects; clients are still
                // told, with a null id and false.
                String trackId = data != null ? data.getString(KEY_TRACK_ID) : null;
                notifyClients(trackId, like(trackId));
                break;
            default:
                super.handleMessage(msg);
        }
    }

    private boolean like(String trackId) {
        // Fails when the id is null, init has not run, or no Facebook user is signed in.
        if (trackId == null || mContext == null || AccessToken.getCurrentAccessToken() == null) {
            return false;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A second like of the same track overwrites its time; apply writes in the background, so
        // true is returned before the write ends.
        prefs.edit().putLong(trackId, System.currentTimeMillis()).apply();
        return true;
    }

    private void notifyClients(String trackId, boolean success) {
        synchronized (FacebookLikeService.clients) {
            // Walks backwards so removing a gone client at i does not shift the ones still to
            // visit.
            for (int i = FacebookLikeService.clients.size() - 1; i >= 0; i--) {
                Message reply = Message.obtain(null, MSG_LIKE_RESULT);
                Bundle result = new Bundle();
                result.putString(KEY_TRACK_ID, trackId);
                result.putBoolean(KEY_SUCCESS, success);
                reply.setData(result);
                try {
                    ((Messenger) FacebookLikeService.clients.get(i)).send(reply);
                } catch (RemoteException e) {
                    // The client is gone.
                    FacebookLikeService.clients.remove(i);
                }
            }
        }
    }
}
