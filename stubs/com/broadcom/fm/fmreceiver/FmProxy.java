// Stand-in for the Broadcom FM radio API (not available here): there is no radio chip, so no proxy is ever delivered.
package com.broadcom.fm.fmreceiver;

import android.content.Context;

public class FmProxy {
    public static boolean getProxy(Context context, IFmProxyCallback callback) {
        return false;
    }

    public boolean registerEventHandler(IFmReceiverEventHandler handler) {
        return false;
    }

    public boolean getRadioIsOn() {
        return false;
    }
}
