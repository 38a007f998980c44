package com.velnenor.acr.sdk;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.velnenor.trackidcommon.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds information about clients connected to the ACRService.
 */
public class ServiceClients {
    private static final String TAG = "ServiceClients";
    /**
     * Keys are held weakly, so a Messenger no longer referenced elsewhere can drop out without
     * unregister().
     */
    private final WeakHashMap<Messenger, Priority> mClients = new WeakHashMap<Messenger, Priority>();

    private final Messenger mService;

    public ServiceClients(final Messenger service) {
        mService = service;
    }

    /**
     * Register client at a given priority.
     *
     * @param client A messenger for the client wanting to register
     * @param prio is the requested priority of the client
     */
    public synchronized void register(final Messenger client, final Priority prio) {
        // Null clients are ignored. Registering an existing key again overwrites its priority.
        if (client != null) {
            Log.d(TAG, client == mService ? "register(" + prio + ") - service" : "register(" + prio + ") - client");
            mClients.put(client, prio);
        }
    }

    /**
     * Register client at default priority.
     *
     * @param client A messenger for the client wanting to register
     */
    public void register(final Messenger client) {
        register(client, Priority.ACTIVE);
    }

    /**
     * Unregister client from list of clients.
     *
     * @param client A messenger for the client wanting to unregister
     */
    public synchronized void unregister(final Messenger client) {
        if (client != null) {

            Log.d(TAG, client == mService ? "unregister() - service" : "unregister() - client");

            // Only an entry whose key is the identical Messenger object (==) is removed.
            Iterator<Map.Entry<Messenger, Priority>> it = mClients.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<Messenger, Priority> entry = it.next();
                if (entry.getKey() == client) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Check if a client has been registered.
     *
     * @param client A messenger for the client to check
     * @return true if registered false if not
     */
    public boolean isRegistered(final Messenger client) {
        return mClients.containsKey(client);
    }

    /**
     * @param client Messenger for client to get priority for
     * @return the priority of the client or null if no such client could be found
     */
    public synchronized Priority getPriority(final Messenger client) {
        return mClients.get(client);
    }

    /**
     * Check if the client map is empty.
     *
     * @return true if empty false if not empty
     */
    public boolean isEmpty() {
        return mClients.isEmpty();
    }

    /**
     * Return client map size.
     *
     * @return size of client map
     */
    public int size() {
        return mClients.size();
    }

    /**
     * True if at least one client has exactly this priority. An empty map gives false.
     */
    public synchronized boolean hasClientPriority(final Priority requestedPrio) {
        boolean hasClientPriority = false;
        for (Map.Entry<Messenger, Priority> entry : mClients.entrySet()) {
            final Priority clientPrio = entry.getValue();
            if (requestedPrio == clientPrio) {
                hasClientPriority = true;
                break;
            }
        }
        return hasClientPriority;
    }

    /**
     * Check if client with priority of active exists
     *
     * @return true if active client exists false if not
     */
    public boolean hasActiveClient() {
        return hasClientPriority(Priority.ACTIVE);
    }

    /**
     * Sends a message to all clients regardless of their priority
     *
     * @param what The message code to send
     */
    public synchronized void sendMessage(final int what, final Object obj) {
        // Runs under the lock. A RemoteException from one client is logged and the remaining
        // clients still receive the message.
        for (Map.Entry<Messenger, Priority> entry : mClients.entrySet()) {
            final Messenger client = entry.getKey();
            sendMessage(client, what, obj);
        }
    }

    public void sendMessage(final Messenger client, final int what, final Object obj) {
        if (client != null) {
            Message msg = Message.obtain(null, what, obj);
            // replyTo is the service messenger, so clients can answer the service.
            msg.replyTo = mService;
            try {
                client.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "sendMessage", e);
            }
        }
    }

    /**
     * Posts to the service's own messenger. This is a no-op when that messenger is null.
     */
    public void sendServiceMessage(final int what, final Object obj) {
        Message msg = Message.obtain(null, what, obj);
        msg.replyTo = mService;
        try {
            if (mService != null) {
                mService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "sendServiceMessage", e);
        }
    }

    /**
     * register(client) without a priority uses ACTIVE.
     */
    public static enum Priority {
        ACTIVE, PASSIVE, UNKNOWN
    }
}
