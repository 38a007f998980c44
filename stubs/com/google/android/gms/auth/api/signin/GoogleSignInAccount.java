// Stand-in for Google Play services sign-in (not available here): a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mEmail;

    GoogleSignInAccount(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    /** An unsigned id token naming the account; the server stand-in takes it as an assertion. */
    public String getIdToken() {
        return "local-id-token." + mEmail;
    }
}
