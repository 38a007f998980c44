// Stand-in for the old account SDK (not available here): an account manager used after dispose().
package com.sony.snei.np.android.account.oauth;

public class InvalidInstanceException extends Exception {
    public InvalidInstanceException(String message) {
        super(message);
    }
}
