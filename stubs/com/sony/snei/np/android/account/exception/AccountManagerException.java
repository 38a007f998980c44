// Stand-in for the old account SDK's error (the sign-in service's library, not available here): an error with the service's reason code.
package com.sony.snei.np.android.account.exception;

public class AccountManagerException extends Exception {
    private final int mReasonCode;

    public AccountManagerException(int reasonCode, String message) {
        super(message);
        mReasonCode = reasonCode;
    }

    public int getReasonCode() {
        return mReasonCode;
    }
}
