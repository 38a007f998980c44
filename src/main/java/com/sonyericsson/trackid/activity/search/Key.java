package com.sonyericsson.trackid.activity.search;

/**
 * Bundle keys for search fragment arguments
 */
public class Key {
    /**
     * Category values are 0 tracks, 1 artists, 2 albums.
     */
    static final String SEARCH_CATEGORY = "SEARCH_CATEGORY";
    static final String SEARCH_STRING = "SEARCH_STRING";
    static final String URL_KEY = "URL_KEY";
}
