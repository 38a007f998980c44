/*
 * Checks that "Open in" for a provider whose app is missing starts a market details link instead.
 * The device gets one store activity that handles market VIEW intents, and a track with a single
 * provider identifier and preview link is parsed from JSON. A MusicProviderView is added to the
 * inherited main screen and activated with the track, its open button is clicked, and the URI of
 * the next started activity is compared.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.sonyericsson.trackid.musicprovider.MusicProviderView;
import com.velnenor.trackidcommon.models.Track;

import org.junit.Test;

/**
 * "Open in" the provider's app.
 */
public class OpenInProviderTest extends MusicProviders {

    @Test
    public void openInUninstalledProviderLeadsToTheStore() {
        // The device has a store app but not the provider's app.
        shadowOf(mApp).checkActivities(true);
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(store, market);
        // Gson parses leniently by default here, so unquoted names and single-quoted strings in
        // the literal are accepted.
        Track track = new Gson().fromJson("{identifiers:[{provider:'spotify',id:'6rqhFgbbKwnb9MLmUQDhG6'}],"
                + "links:[{rel:'preview',provider:'spotify',href:'http://127.0.0.1/p.mp3'}]}", Track.class);
        MusicProviderView view = new MusicProviderView(mMain, null);
        ((ViewGroup) mMain.findViewById(android.R.id.content)).addView(view);
        view.activate(track);
        view.findViewById(R.id.music_provider_open_button).performClick();
        assertEquals("market://details?id=com.spotify.music", shadowOf(mApp).getNextStartedActivity().getDataString());
    }
}
