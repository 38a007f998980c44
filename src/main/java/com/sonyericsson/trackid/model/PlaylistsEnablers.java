/*
 * Playlist enabler flags. filtr stays false unless the JSON sets it.
 */
package com.sonyericsson.trackid.model;

/**
 * Playlist enablers.
 */
public class PlaylistsEnablers {

    public boolean filtr;
}
