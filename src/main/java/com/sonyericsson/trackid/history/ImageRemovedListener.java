/*
 * Relays each image URL that the shared Volley helper reports as permanently removed to the given
 * history, so that history can drop its references to it; nothing is relayed until start is
 * called.
 */
package com.sonyericsson.trackid.history;

import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.RemovedImageCallback;
import com.velnenor.trackidcommon.volley.VolleyHelper;

class ImageRemovedListener {

    static void start(final HistoryInternal history) {
        VolleyHelper.getInstance().setRemovedImageCallback(new RemovedImageCallback() {
            @Override
            public void imageUrlPermanentlyRemoved(String imageUrl) {
                Log.d("ImageRemovedListener removing href: " + imageUrl);
                history.removeImageReference(imageUrl);
            }
        });
    }

}
