/*
 * Decides whether a URI points at an excluded site by matching it without regard to case against a
 * fixed set of lowercase names, filled once when the class loads.
 */
package com.sonyericsson.trackid.lyrics;

import java.util.HashSet;

public class BlackList {
    private static final HashSet<String> BLACK_LIST;

    static {
        BLACK_LIST = new HashSet<String>();
        BLACK_LIST.add("youtube");
        BLACK_LIST.add("vevo");
        BLACK_LIST.add("dailymotion");
        BLACK_LIST.add("vimeo");
        BLACK_LIST.add("shazam");
        BLACK_LIST.add("soundhound");
        BLACK_LIST.add("wikipedia");
        BLACK_LIST.add("ipv4.google.com");
    }

    public static boolean check(String uri) {
        boolean blackListed = false;
        for (String entry : BLACK_LIST) {
            if (uri.toLowerCase().contains(entry)) {
                blackListed = true;
                break;
            }
        }
        return blackListed;
    }
}
