// Stand-in for the old account SDK's account manager (the sign-in service's library, not available here): the service counts as installed in its current generation and signs in the device's one local account with a token naming it.
package com.sony.snei.np.android.account.oauth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public final class NpAccountManager {
    /** The device's one local account. */
    static final String LOCAL_ACCOUNT = "local.user@localhost";
    private static final String KEY_BOOLEAN_RESULT = "booleanResult";
    private static final String KEY_ACCESS_TOKEN = "V4e";

    public enum SsoEventType {
        SIGNED_IN,
        SIGNED_OUT
    }

    private final Context mContext;
    private final int mCapability;
    private OnExternalSsoEventListener mListener;
    private boolean mDisposed;

    private NpAccountManager(Context context, int capability, OnExternalSsoEventListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCapability = capability;
        mListener = listener;
    }

    /** The stand-in service is always present in its current generation. */
    public static InstallationStatus getApkInstallationStatus(Context context)
            throws MalformedApkException {
        if (context == null) {
            throw new MalformedApkException("no context to look the account app up with");
        }
        // The status is fixed here, while the real SDK looks up the account app installed on the
        // device.
        return InstallationStatus.INSTALLED_3;
    }

    public static NpAccountManager get(Context context, int capability,
            OnExternalSsoEventListener listener, Handler handler)
            throws InsufficientApkCapabilityException {
        if (capability < 0) {
            throw new InsufficientApkCapabilityException("capability " + capability,
                    com.sony.snei.np.android.account.intent.NpAccountIntentCreator
                            .createIntentForGooglePlay());
        }
        return new NpAccountManager(context, capability, listener);
    }

    public void dispose() {
        mDisposed = true;
        mListener = null;
    }

    /**
     * Signs the device's local account in for the client; the result bundle holds
     * "booleanResult" and the access token ("V4e"), a JWT whose payload names the account as
     * "user_id". The callback runs on the handler (the main thread when null).
     */
    public AccountManagerFuture<Bundle> signIn(boolean silent, Activity activity, String clientId,
            String clientSecret, String scope, String redirectUri, String serviceEntity,
            Bundle options, final AccountManagerCallback<Bundle> callback, Handler handler)
            throws PackageManager.NameNotFoundException, InvalidInstanceException {
        if (mDisposed) {
            throw new InvalidInstanceException("account manager was disposed");
        }
        // The silent flag, activity, secret, redirect URI, service entity and options are ignored
        // here, and the result is ready at once rather than coming back from the sign-in service.
        Bundle result = new Bundle();
        boolean ok = clientId != null && !clientId.isEmpty();
        result.putBoolean(KEY_BOOLEAN_RESULT, ok);
        if (ok) {
            result.putString(KEY_ACCESS_TOKEN, accessToken(clientId, scope));
        }
        final Future future = new Future(result);
        if (callback != null) {
            Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
            target.post(new Runnable() {
                @Override
                public void run() {
                    callback.run(future);
                }
            });
        }
        if (ok && mListener != null) {
            mListener.onExternalSsoEvent(SsoEventType.SIGNED_IN, new Bundle());
        }
        return future;
    }

    /**
     * The token is built locally and unsigned (alg none), while the real SDK receives its token
     * from the sign-in service.
     */
    private static String accessToken(String clientId, String scope) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("user_id", LOCAL_ACCOUNT)
                    .put("client_id", clientId)
                    .put("scope", scope == null ? "" : scope)
                    .put("iat", System.currentTimeMillis() / 1000);
            return part(header.toString()) + "." + part(payload.toString()) + "." + part("local");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** A sign-in whose result is already known. */
    private static final class Future implements AccountManagerFuture<Bundle> {
        private final Bundle mResult;

        Future(Bundle result) {
            mResult = result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Bundle getResult()
                throws OperationCanceledException, IOException, AuthenticatorException {
            return mResult;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, IOException, AuthenticatorException {
            return mResult;
        }
    }
}
