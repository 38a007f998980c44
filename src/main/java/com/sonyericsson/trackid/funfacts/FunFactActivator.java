package com.sonyericsson.trackid.funfacts;

import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.util.Settings;

/**
 * The class for activating and handling the Fun fact card.
 */
public class FunFactActivator {

    /**
     * While false, activate always hides the card and init is never reached.
     */
    private static final boolean SHOULD_FUN_FACTS_BE_ACTIVE = false;

    /**
     * Activate the funfact cards with the newest data for the given track.
     * @param top The top view to search for the card view.
     * @param ixdavanId The ixdavan id for the track.
     */
    public void activate(View top, String ixdavanId) {
        // The card is looked up before the flag check so it can be hidden when fun facts are off.
        CardView cardView = Find.view(top, R.id.card_layout);
        if (SHOULD_FUN_FACTS_BE_ACTIVE) {
            init(top, ixdavanId);
        } else if (cardView != null) {
            cardView.setVisibility(View.GONE);
        }
    }

    private void init(View top, String ixdavanId) {
        CardView cardView = Find.view(top, R.id.card_layout);
        // Skipped when there is no card view or the id is null or empty.
        if (cardView != null && !TextUtils.isEmpty(ixdavanId)) {
            // The "fun-facts" preference is read as whether the user has voted.
            boolean userVoted = Settings.getSharedPrefsBoolean(TrackIdApplication.getAppContext(), "fun-facts");
            cardView.activate(ixdavanId, userVoted);
        }
    }
}
