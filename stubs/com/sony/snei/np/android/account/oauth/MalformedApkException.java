// Stand-in for the old account SDK (not available here): the installed account app could not be read.
package com.sony.snei.np.android.account.oauth;

public class MalformedApkException extends Exception {
    public MalformedApkException(String message) {
        super(message);
    }
}
