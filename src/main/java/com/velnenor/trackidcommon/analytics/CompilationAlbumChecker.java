package com.velnenor.trackidcommon.analytics;

import com.velnenor.trackidcommon.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Class for identifying compilation albums (for example "Now! 95") from their artist and album
 * names. Matching is case insensitive and uses exact artist names, artist prefixes, album
 * prefixes, album patterns and album substrings.
 */
public class CompilationAlbumChecker {

    private static final String BRAVO_PREFIX = "Bravo Hits";
    private static final String DJ_PREFIX = "dj ";

    /**
     * All keywords are stored lower-case, except the regex patterns. Using sets means entries
     * added twice are kept only once.
     */
    private static Set<String> sArtistEquals = new HashSet<String>();
    private static Set<String> sAlbumStartsWith = new HashSet<String>();
    private static Set<String> sAlbumContains = new HashSet<String>();
    private static Set<String> sAlbumPatterns = new HashSet<String>();

    static {
        // Standard names
        addArtistEquals("various artists");
        addArtistEquals("Various");
        addArtistEquals("Multi Interprètes");
        addArtistEquals("Absolute Music");
        addArtistEquals("Olika Artister");
        addArtistEquals("Varios Artistas");
        addArtistEquals("Multi Interprètes");
        addArtistEquals("Absolute Music");
        addArtistEquals("Bravo Hits");
        addArtistEquals("Ministry Of Sound");
        // Common labels
        addArtistEquals("Hot 97");
        addArtistEquals("ERG Music");
        addArtistEquals("Hiprodj");
        addArtistEquals("Daniel Desnoyers");
        addArtistEquals("Radio Express");
        addArtistEquals("VS");
        addArtistEquals("ERG Music");
        addArtistEquals("M.A.M.");

        addArtistEquals("Move Ya!");
        addArtistEquals("Compiration");
        addArtistEquals("Promo Only");
        addArtistEquals("Interpretes Varios");

        addArtistEquals("Variado");

        // Common prefixes
        addAlbumStartsWith("Absolute ");
        addAlbumStartsWith("Hits For Kids");
        addAlbumStartsWith("Now!");
        addAlbumStartsWith("Now That's What I Call");
        addAlbumStartsWith("Now Hits");
        addAlbumStartsWith("Now Dance");
        addAlbumStartsWith("Bravo Hits");

        // Patterns are matched with String#matches()
        addAlbumPatterns("now [0-9]{1,3}.*");

        addAlbumContains("Pre-Release");
        addAlbumContains("Compilation");

    }

    private static void addArtistEquals(String keyword) {
        sArtistEquals.add(keyword.toLowerCase());
    }

    private static void addAlbumStartsWith(String keyword) {
        sAlbumStartsWith.add(keyword.toLowerCase());
    }

    private static void addAlbumContains(String keyword) {
        sAlbumContains.add(keyword.toLowerCase());
    }

    private static void addAlbumPatterns(String keyword) {
        // Patterns are stored as given and compared with an already lower-cased album, so they
        // must be written in lower case to match.
        sAlbumPatterns.add(keyword);
    }

    /**
     * Checks whether the artist name denotes a compilation artist.
     *
     * @param artistName
     *            The artist to match, can be null, null maps to ""
     * @return True if the artist is a compilation artist, false otherwise
     */
    public static boolean isArtistInCompilation(String artistName) {
        boolean isCompilation = false;

        String artist = "";
        if (artistName != null) {
            artist = artistName.toLowerCase();
        }

        isCompilation = isCompilation || sArtistEquals.contains(artist);

        // Unlike isCompilation, this method checks only exact artist names and the "bravo hits"
        // prefix, not the "dj " prefix or any album rule.
        isCompilation = isCompilation || artist.startsWith(BRAVO_PREFIX.toLowerCase());

        return isCompilation;
    }

    /**
     * Gathers the filtering results. Writes a log result via central {@link Log} along with the
     * album details.
     * @param artistName
     *            The artist to match, can be null, "" will never match anything and null maps to ""
     * @param albumName
     *            The album to match, can be null, "" will never match anything and null maps to ""
     * @return True if the album is a compilation, false otherwise
     */
    public static boolean isCompilation(String artistName, String albumName) {
        boolean isCompilation = false;

        String artist = "";
        if (artistName != null) {
            artist = artistName.toLowerCase();
        }

        String album = "";
        if (albumName != null) {
            album = albumName.toLowerCase();
        }

        isCompilation = isCompilation || sArtistEquals.contains(artist);

        // The trailing space matters: "DJ Shadow" becomes "dj shadow" and matches, but "Djavan"
        // does not.
        isCompilation = isCompilation || artist.startsWith(DJ_PREFIX);

        isCompilation = isCompilation || artist.startsWith(BRAVO_PREFIX.toLowerCase());

        // Once a match is found, the || short-circuits and skips the remaining checks, although
        // the loops still iterate.
        for (String check : sAlbumStartsWith) {
            isCompilation = isCompilation || album.startsWith(check);
        }

        for (String check : sAlbumPatterns) {
            isCompilation = isCompilation || album.matches(check);
        }

        for (String check : sAlbumContains) {
            // A null album becomes "", which cannot start with, match or contain any of the
            // non-empty keywords.
            isCompilation = isCompilation || album.contains(check);
        }

        if (isCompilation) {
            // The original names are logged, not the lower-cased ones, so a null shows up as
            // "null".
            Log.d("Album with artist '" + artistName + "' and title '" + albumName + "' is a compilation");
        } else {
            Log.d("Album with artist '" + artistName + "' and title '" + albumName
                    + "' is NOT a compilation");
        }

        return isCompilation;
    }

}
