// Stand-in for the Oauth2Authenticator interface of a private Volley fork (not in public Volley): token source of the app's network.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.velnenor.trackidcommon.models.AuthData;

public interface Oauth2Authenticator {

    AuthData getAuthData(String url) throws AuthFailureError;

    void invalidateAuthToken(String url);
}
