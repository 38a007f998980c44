// Stand-in for the old account SDK (not available here): intents that open the account app's sign-in screen and its store page.
package com.sony.snei.np.android.account.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sony.snei.np.android.account.exception.AccountManagerException;

public final class NpAccountIntentCreator {
    private static final String ACCOUNT_PACKAGE = "com.sony.snei.np.android.account";
    private static final String ACTION_AUTHENTICATE = ACCOUNT_PACKAGE + ".AUTHENTICATE";

    private NpAccountIntentCreator() {
    }

    public static Intent createIntentForAuthenticate(Context context, String serviceEntity,
            String serviceId, Bundle options, boolean showUi) throws AccountManagerException {
        if (context == null || serviceEntity == null || serviceId == null) {
            throw new AccountManagerException(-1, "missing service entity or id");
        }
        Intent intent = new Intent(ACTION_AUTHENTICATE);
        intent.setPackage(ACCOUNT_PACKAGE);
        intent.putExtra("serviceEntity", serviceEntity);
        intent.putExtra("serviceId", serviceId);
        intent.putExtra("showUi", showUi);
        if (options != null) {
            intent.putExtras(options);
        }
        return intent;
    }

    public static Intent createIntentForGooglePlay() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + ACCOUNT_PACKAGE));
    }
}
