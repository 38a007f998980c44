package com.velnenor.trackidcommon;

import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

/**
 * Makes the loader of a {@link LoaderFragment} from the fragment's arguments.
 *
 * @param <V> type of the data the loader delivers
 */
public interface LoaderFactory<V> {
    Loader<V> newInstance(Context context, Bundle args);
}
