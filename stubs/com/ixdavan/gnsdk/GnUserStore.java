// Stand-in for the recognition SDK's user store (SDK not available here): keeps the context.
package com.ixdavan.gnsdk;

import android.content.Context;

public class GnUserStore {

    final Context mContext;

    public GnUserStore(Context context) {
        mContext = context;
    }
}
