/*
 * Bound service that gives clients a Messenger backed by the shared FacebookLikeHandler, so
 * messages sent to the returned binder reach that handler.
 */
package com.sonyericsson.trackid.model.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

public class FacebookLikeService extends Service {
    protected static List clients = new ArrayList();
    private Messenger messenger;
    @Override
    public void onCreate() {

        // The handler is set up under the clients lock, once per service creation, with the
        // application context.
        synchronized(clients) {
            FacebookLikeHandler extHandler = FacebookLikeHandler.getInstance();
            extHandler.init(getApplicationContext());
            messenger = new Messenger(extHandler);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
