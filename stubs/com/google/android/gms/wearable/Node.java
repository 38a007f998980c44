// Stand-in for the Wear data layer (Google Play services, not available here): a paired device (watch or phone) the data layer can reach.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
