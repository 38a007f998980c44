// Stand-in for the Broadcom FM radio API (not available here): proxy callback.
package com.broadcom.fm.fmreceiver;

public interface IFmProxyCallback {
    void onProxyAvailable(Object proxyObject);
}
