package com.sonyericsson.trackid.actionband;

import android.content.Context;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.actionband.actions.Action;
import com.sonyericsson.trackid.actionband.actions.AddToPlaylist;
import com.sonyericsson.trackid.actionband.actions.Download;
import com.sonyericsson.trackid.actionband.actions.Lyrics;
import com.sonyericsson.trackid.actionband.actions.OpenInDeezer;
import com.sonyericsson.trackid.actionband.actions.OpenInSpotify;
import com.sonyericsson.trackid.actionband.actions.Overflow;
import com.sonyericsson.trackid.actionband.actions.PreListen;
import com.sonyericsson.trackid.actionband.actions.Share;
import com.sonyericsson.trackid.actionband.actions.YouTubeSearch;
import com.sonyericsson.trackid.musicprovider.deezer.DeezerUtils;
import com.sonyericsson.trackid.musicprovider.spotify.SpotifyUtils;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;

/**
 * Used to get the actions in a currently selected track
 */
public class ActionsProvider {

    /** The maximum number of actions which will be shown in the action band.
     * The rest will be shown in the overflow menu */
    public static final int MAX_ACTIONS_IN_BAND = 4;

    private Track mTrack;
    private Context mContext;

    /**
     * Sets up contexts
     * @param context
     */
    ActionsProvider(Context context) {
        mContext = context;
    }

    /**
     * Set tracks when new ones are selected (No new configurations if track is the same)
     * @param track
     */
    void setTrack(Track track) {
        // The track is replaced unconditionally. Actions already built keep the track they were
        // constructed with.
        mTrack = track;
    }

    /**
     * Gets the actions for the currently selected track
     * @return an array list with Actions and maybe the overflow for the track selected
     */
    ArrayList<Action> getActions() {
        Log.d("getActions()");
        ArrayList<Action> actions = new ArrayList<>();
        Overflow overflow = new Overflow(mContext);
        // The order of these calls sets the order in the band. The first MAX_ACTIONS_IN_BAND (4)
        // non-null actions fill the band and the rest go to the overflow in the same order. For
        // example, if all eight are offered, PreListen, AddToPlaylist, Share and YouTubeSearch are
        // in the band, and Lyrics, Download, OpenInSpotify and OpenInDeezer are in the overflow.
        addAction(actions, overflow, preListen());
        addAction(actions, overflow, addToPlaylist());
        addAction(actions, overflow, share());
        addAction(actions, overflow, youtubeSearch());
        addAction(actions, overflow, lyricsSearch());
        addAction(actions, overflow, download());
        addAction(actions, overflow, openInSpotify());
        addAction(actions, overflow, openInDeezer());
        // The overflow is added after the limit check, so the list can hold five entries: four
        // actions plus the overflow. It is added only when at least one action did not fit.
        if (overflow.containsItems()) {
            actions.add(overflow);
        }
        return actions;
    }

    /**
     * Adds a Action object to the list of actions if there still is a space available.
     * Otherwise it adds it to the overflow option.
     * @param actions
     * @param overflow
     * @param toAdd
     */
    private void addAction(ArrayList<Action> actions, Overflow overflow, Action toAdd){
        // A null action is not offered for this track or country and takes no slot.
        if (toAdd != null) {
            // At this point the list holds only band actions, because the overflow entry is
            // appended after all actions are placed.
            if (actions.size() < MAX_ACTIONS_IN_BAND) {
                Log.d("'" + toAdd.getClass().getSimpleName() + "' added to 'actions'");
                actions.add(toAdd);
            } else {
                Log.d("'" + toAdd.getClass().getSimpleName() + "' added to 'overflow'");
                overflow.add(toAdd);
            }
        }
    }

    /**
     * PreListen Class for the current selected track, Will only be displayed if a default music preview is set
     * @return a PreListen Action
     */
    private PreListen preListen() {
        CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
        boolean addPreListen = featureManager.hasDefaultMusicPreviewProvider();
        return addPreListen ? new PreListen(mContext, mTrack) : null;
    }

    /**
     * AddToPlaylist Class for the current selected track
     * @return an AddToPlaylist Action
     */
    private AddToPlaylist addToPlaylist() {
        CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
        // Offered when either Spotify or Deezer is available in the country.
        boolean addPlaylist = featureManager.isSpotifyAvailable() || featureManager.isDeezerAvailable();
        return addPlaylist ? new AddToPlaylist(mContext, mTrack) : null;
    }

    /**
     * Share Class for the selected track
     * @return a Share Action
     */
    private Share share() {
        // Share is always offered, so getActions never returns an empty list.
        return new Share(mContext, mTrack);
    }

    /**
     * YouTube Search Class for the selected track, Will only be displayed if the country features are loaded
     * @return a YouTubeSearch Action
     */
    private YouTubeSearch youtubeSearch() {
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        return countryFeatureManager.isLoaded() ? new YouTubeSearch(mContext, mTrack) : null;
    }

    /**
     * Lyric Search Class for the selected track, Will only be displayed if lyrics search is available
     * @return a Lyrics Action
     */
    private Lyrics lyricsSearch() {
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        boolean isAvailable = countryFeatureManager.isLyricsSearchAvailable();
        return isAvailable ? new Lyrics(mContext, mTrack) : null;
    }

    /**
     * Download Class for the current selected track
     * @return a Download Action
     */
    private Download download() {
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        return countryFeatureManager.isDownloadSongAvailable() ? new Download(mContext, mTrack) : null;
    }

    /**
     * OpenInSpotify Class for the current selected track, will only be displayed if Spotify is available
     * and the user is not connected to Deezer.
     * @return an OpenInSpotify Action
     */
    private OpenInSpotify openInSpotify() {
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        // Each open action is hidden while the user is connected to the other provider. With both
        // connected, neither is shown; with neither connected, both can be shown.
        boolean available = countryFeatureManager.isSpotifyAvailable() && !DeezerUtils.getInstance().isUserConnected();
        return available ? new OpenInSpotify(mContext, mTrack) : null;
    }

    /**
     * OpenInDeezer Class for the current selected track, will only be displayed if Deezer is available
     * and the user is not connected to Spotify.
     * @return an OpenInDeezer Action
     */
    private OpenInDeezer openInDeezer() {
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        boolean available = countryFeatureManager.isDeezerAvailable() && !SpotifyUtils.isUserConnected();
        return available ? new OpenInDeezer(mContext, mTrack) : null;
    }
}
