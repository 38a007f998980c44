// Stand-in for Google Play services sign-in (not available here): result of a sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status mStatus;
    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        mStatus = status;
        mAccount = account;
    }

    public Status getStatus() {
        return mStatus;
    }

    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
