/*
 * Binder that holds an AcrService and a Messenger: getService returns the service object directly,
 * while getMessageBinder returns the Messenger's own binder for message-based calls.
 */
package com.velnenor.acr.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.Messenger;

public class AcrServiceBinder extends Binder {

    private AcrService mAcrService;
    private Messenger mMessenger;

    public AcrServiceBinder(AcrService acrService, Messenger messenger) {
        mAcrService = acrService;
        mMessenger = messenger;
    }

    public AcrService getService() {
        return mAcrService;
    }

    public IBinder getMessageBinder() {
        return mMessenger.getBinder();
    }
}
