// Stand-in for the old account SDK (not available here): told of sign-ins and sign-outs made by other apps.
package com.sony.snei.np.android.account.oauth;

import android.os.Bundle;

public interface OnExternalSsoEventListener {
    void onExternalSsoEvent(NpAccountManager.SsoEventType type, Bundle bundle);
}
