// Stand-in for the old account SDK (not available here): the account app lacks a capability; carries the intent that gets a newer one.
package com.sony.snei.np.android.account.oauth;

import android.content.Intent;

public class InsufficientApkCapabilityException extends Exception {
    private final Intent mIntent;

    public InsufficientApkCapabilityException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
