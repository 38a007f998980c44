// Stand-in for the SWR30 band's extension SDK (a device SDK, not available here): the service the band's host app binds to; it hands the band's connection status (message 1: arg1 status, "bluetoothAddress") to onConnectionStatus.
package com.velnenor.smartwear.swr30;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class ExtensionService extends Service {
    /** Message from the host app: the band connected (arg1 1) or disconnected (arg1 0). */
    public static final int MSG_CONNECTION_STATUS = 1;

    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CONNECTION_STATUS) {
                    onConnectionStatus(msg.arg1, msg.getData().getString("bluetoothAddress"));
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * @param status 1 when the band connected, 0 when it disconnected
     * @param bluetoothAddress the band's Bluetooth address
     */
    public void onConnectionStatus(int status, String bluetoothAddress) {
    }
}
