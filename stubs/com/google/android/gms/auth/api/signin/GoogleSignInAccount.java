// Stand-in for Google Play services sign-in (not available here): a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mIdToken;

    GoogleSignInAccount(String email, String idToken) {
        mEmail = email;
        mIdToken = idToken;
    }

    public String getEmail() {
        return mEmail;
    }

    /** The local account has no token from Google. */
    public String getIdToken() {
        return mIdToken;
    }
}
