// Stand-in for the old account SDK's service connection (the sign-in service, not available here): "binds" at once, reports the service up to date with the capabilities asked for, and has no sign-in tickets of its own.
package com.sony.snei.np.android.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.sony.snei.np.android.account.exception.AccountManagerException;

import java.util.concurrent.CopyOnWriteArrayList;

public enum NpAccountAPI {
    INSTANCE;

    /** Reason code: the API is used before initialize() or after release(). */
    public static final int REASON_NOT_INITIALIZED = -2013200383;
    /** Reason code: no authentication result is stored under the key. */
    public static final int REASON_NO_RESULT = -2013200381;
    /** Capabilities the stand-in service offers (bit mask). */
    private static final int SUPPORTED_CAPABILITIES = 0xff;
    private static final ComponentName SERVICE =
            new ComponentName("com.sony.snei.np.android.account", "AccountService");

    private final CopyOnWriteArrayList<ServiceConnection> mListeners =
            new CopyOnWriteArrayList<ServiceConnection>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private Context mContext;

    public void addServiceConnectionListener(ServiceConnection listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeServiceConnectionListener(ServiceConnection listener) {
        mListeners.remove(listener);
    }

    /** Binds to the service; the listeners hear onServiceConnected on the main thread. */
    public synchronized void initialize(Context context) throws AccountManagerException {
        if (context == null) {
            throw new AccountManagerException(REASON_NOT_INITIALIZED, "no context");
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                Binder binder = new Binder();
                for (ServiceConnection listener : mListeners) {
                    listener.onServiceConnected(SERVICE, binder);
                }
            }
        });
    }

    public synchronized void release(Context context) throws AccountManagerException {
        if (mContext == null) {
            throw new AccountManagerException(REASON_NOT_INITIALIZED, "not initialized");
        }
        mContext = null;
    }

    /**
     * Low 4 bits: API level flags (bit 0 = the capability asked for is supported); bits
     * 0xf000f000: update status (none here, the stand-in is the newest version).
     */
    public synchronized int checkForUpdateWithCapability(int capability)
            throws AccountManagerException {
        if (mContext == null) {
            throw new AccountManagerException(REASON_NOT_INITIALIZED, "not initialized");
        }
        return (capability & ~SUPPORTED_CAPABILITIES) == 0 ? 1 : 0;
    }

    /** The stand-in has no sign-in screen of its own, so no result is ever stored. */
    public byte[] getAuthResultTicketData(String key) throws AccountManagerException {
        throw new AccountManagerException(REASON_NO_RESULT, "no authentication result for " + key);
    }
}
