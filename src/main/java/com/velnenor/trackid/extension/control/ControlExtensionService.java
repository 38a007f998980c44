/*
 * Keeps the accessory's Bluetooth address in private shared preferences as its connection status
 * changes. Status 1 with a non-empty address stores it, and status 0 removes it. Any other status,
 * or an empty address, changes nothing. The write runs on an AsyncTask, which checks its arguments
 * before touching the preferences.
 */
package com.velnenor.trackid.extension.control;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.smartwear.swr30.ExtensionService;

/**
 * Extension service class. Keeps the Bluetooth address of the connected accessory in the
 * shared preferences.
 */
public class ControlExtensionService extends ExtensionService {

    private SharedPreferences mAcrServicePrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // The background task reads this field, so onCreate must have run before any connection
        // status arrives.
        mAcrServicePrefs = getSharedPreferences("AcrServicePreferences", MODE_PRIVATE);
    }

    @Override
    public void onConnectionStatus(int status, String bluetoothAddress) {
        super.onConnectionStatus(status, bluetoothAddress);
        Log.d("TrackIdExtension", "A3 Bluetooth Address: " + bluetoothAddress);
        if (!TextUtils.isEmpty(bluetoothAddress) && status == 1) {
            new BluetoothSharedPreferenceTask().execute(true, bluetoothAddress);
        } else if (!TextUtils.isEmpty(bluetoothAddress) && status == 0) {
            new BluetoothSharedPreferenceTask().execute(false, bluetoothAddress);
        }
    }

    /**
     * Saves or removes the accessory Bluetooth address in a background thread.
     */
    private class BluetoothSharedPreferenceTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // The call is ignored unless it gets exactly a Boolean followed by a String. For
            // example, execute(true, address) saves the address and execute(false, address)
            // removes it.
            if (params != null && (params.length == 2) && params[0] != null && params[0] instanceof  Boolean && params[1] != null && params[1] instanceof String) {
                boolean saveBluetoothAddress = (boolean) params[0];
                SharedPreferences.Editor edit = mAcrServicePrefs.edit();
                if (saveBluetoothAddress) {
                    edit.putString("accessory_bluetooth_address", (String) params[1]);
                    edit.apply();
                } else {
                    edit.remove("accessory_bluetooth_address");
                    edit.apply();
                }
            }
            return null;
        }
    }
}
