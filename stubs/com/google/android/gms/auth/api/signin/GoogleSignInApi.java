// Stand-in for Google Play services sign-in (not available here): the device's one local account; signed in by the sign-in screen, out by signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** Status code of a silent sign-in while no account is signed in. */
    private static final int SIGN_IN_REQUIRED = 4;
    /** The signed-in account, kept on the device like Play services keeps it. */
    private static GoogleSignInAccount sAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /** The account the sign-in screen picked, or the cancel status when it picked none. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(new Status(12501, "cancelled"), null);
        }
        sAccount = new GoogleSignInAccount(email);
        return new GoogleSignInResult(new Status(0, null), sAccount);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = sAccount;
        return new OptionalPendingResult<>(new GoogleSignInResult(
                new Status(account == null ? SIGN_IN_REQUIRED : 0, null), account));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        sAccount = null;
        return new PendingResult<>(new Status(0, null));
    }
}
