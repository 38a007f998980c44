// Stand-in for the Deezer SDK (not available here): no sign-in or server; signs in one local account and keeps its playlists in memory, answering on the main thread.
package com.deezer.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.JsonRequestListener;
import com.deezer.sdk.network.request.event.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeezerConnect {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Playlist> mPlaylists = new ArrayList<>();
    private final Map<Long, List<Long>> mTracks = new HashMap<>();
    private boolean mSessionValid;

    public DeezerConnect(Context context, String appId) {
    }

    /**
     * No sign-in dialog is shown in this stub. The activity and permissions are ignored, and the
     * listener gets an empty bundle on the main thread, whereas the Deezer SDK asks the user to
     * sign in.
     */
    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        mSessionValid = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new Bundle());
            }
        });
    }

    public void logout(Context context) {
        mSessionValid = false;
    }

    public boolean isSessionValid() {
        return mSessionValid;
    }

    void setSessionValid(boolean sessionValid) {
        mSessionValid = sessionValid;
    }

    @SuppressWarnings("unchecked")
    public void requestAsync(final DeezerRequest request, final RequestListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionValid) {
                    listener.onException(new DeezerError("No session", "OAuthException"), null);
                } else if (request.method.equals("playlists")) {
                    // Playlists are answered as model objects, so this request takes a JsonRequestListener.
                    ((JsonRequestListener) listener).onResult(new ArrayList<>(mPlaylists), null);
                } else if (request.method.equals("create")) {
                    // Ids are numbered from one by list size rather than given by a server, so the
                    // third playlist created gets id 3.
                    long id = mPlaylists.size() + 1;
                    mPlaylists.add(new Playlist(id, (String) request.args[0]));
                    mTracks.put(id, new ArrayList<Long>());
                    listener.onComplete("{\"id\":" + id + "}", null);
                } else {
                    List<Long> tracks = mTracks.get((Long) request.args[0]);
                    List<Long> toAdd = (List<Long>) request.args[1];
                    if (tracks == null) {
                        listener.onException(new DeezerError("No such playlist", "DataException"), null);
                    } else if (tracks.containsAll(toAdd)) {
                        listener.onException(new DeezerError("Already in playlist", "ParameterException"), null);
                    } else {
                        tracks.addAll(toAdd);
                        listener.onComplete("true", null);
                    }
                }
            }
        });
    }
}
