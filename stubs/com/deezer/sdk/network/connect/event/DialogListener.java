// Stand-in for the Deezer SDK (not available here): result of the sign-in.
package com.deezer.sdk.network.connect.event;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);

    void onCancel();

    void onException(Exception e);
}
