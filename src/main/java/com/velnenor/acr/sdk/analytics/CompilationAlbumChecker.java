package com.velnenor.acr.sdk.analytics;

import com.velnenor.acr.sdk.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Detects if a certain artist/album is a compilation or not.
 */
public class CompilationAlbumChecker {
    private static final String TAG = CompilationAlbumChecker.class.getSimpleName();
    private static final String BRAVO_PREFIX = "Bravo Hits";
    /**
     * Lower case with a trailing space, so "DJ X" matches while "DJX" does not.
     */
    private static final String DJ_PREFIX = "dj ";

    /**
     * Every entry except the regexes is stored lower-cased, and lookups lower-case their input, so
     * matching ignores case. Repeated additions collapse into one set entry.
     */
    private static Set<String> mArtistEquals = new HashSet<String>();
    private static Set<String> mAlbumStartsWith = new HashSet<String>();
    private static Set<String> mAlbumContains = new HashSet<String>();
    private static Set<String> mAlbumPatterns = new HashSet<String>();

    static {
        addArtistEquals("various artists");
        addArtistEquals("Various");
        addArtistEquals("Multi Interprètes");
        addArtistEquals("Absolute Music");
        addArtistEquals("Olika Artister");
        addArtistEquals("Varios Artistas");
        addArtistEquals("Multi Interprètes");
        addArtistEquals("Absolute Music");
        addArtistEquals(BRAVO_PREFIX);
        addArtistEquals("Ministry Of Sound");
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

        addAlbumStartsWith("Absolute ");
        addAlbumStartsWith("Hits For Kids");
        addAlbumStartsWith("Now!");
        addAlbumStartsWith("Now That's What I Call");
        addAlbumStartsWith("Now Hits");
        addAlbumStartsWith("Now Dance");
        addAlbumStartsWith(BRAVO_PREFIX);
        // Patterns are stored as given and tested against the lower-cased album with
        // String.matches, which must cover the whole string, so they must be written in lower
        // case. "now 12 hits" matches, while "best of now 12" does not.
        addAlbumPatterns("now [0-9]{1,3}.*");
        addAlbumContains("Pre-Release");
        addAlbumContains("Compilation");
    }

    private static void addArtistEquals(String name) {
        mArtistEquals.add(name.toLowerCase());
    }

    private static void addAlbumStartsWith(String prefix) {
        mAlbumStartsWith.add(prefix.toLowerCase());
    }

    private static void addAlbumContains(String text) {
        mAlbumContains.add(text.toLowerCase());
    }

    private static void addAlbumPatterns(String regex) {
        mAlbumPatterns.add(regex);
    }

    /**
     * Examines if a given artist is part of a compilation artist.
     *  @param artist The artist name.
     *
     * @return True if the artist is considered a compilation artist, otherwise false.
     */
    public static boolean isArtistInCompilation(String artist) {
        boolean isCompilation = false;
        // Null becomes the empty string, which matches no equals entry or prefix.
        final String artistLowerCase = (artist != null ? artist.toLowerCase() : "");

        // Is a compilation of the pattern "*"?
        isCompilation |= mArtistEquals.contains(artistLowerCase);
        // BRAVO_PREFIX is also an equals entry. The prefix check additionally catches longer names
        // that start with it.
        isCompilation |= artistLowerCase.startsWith(BRAVO_PREFIX.toLowerCase());
        return isCompilation;
    }

    /**
     * Examines if a given artist and album is a compilation.
     *
     * @param artist The artist name.
     * @param album The album name.
     * @return True if the artist/album is considered a compilation, otherwise false.
     */
    public static boolean isCompilation(String artist, String album) {
        // Each check is OR-ed in without an early return, so all rules run and any single hit
        // makes the result true.
        boolean isCompilation = false;
        final String artistLowerCase = (artist != null ? artist.toLowerCase() : "");
        final String albumLowerCase = (album != null ? album.toLowerCase() : "");

        // Is a compilation of the pattern "*/*"?
        isCompilation |= mArtistEquals.contains(artistLowerCase);

        // Is a compilation of the pattern "DJ */*"?
        isCompilation |= artistLowerCase.startsWith(DJ_PREFIX);

        // Is a compilation of the pattern "BRAVO HITS */*"?
        isCompilation |= artistLowerCase.startsWith(BRAVO_PREFIX.toLowerCase());

        // Is a compilation of the pattern "*/Absolute *"?
        for (String prefix : mAlbumStartsWith) {
            isCompilation |= albumLowerCase.startsWith(prefix);
        }

        // Does the album text match a certain pattern?
        for (String pattern : mAlbumPatterns) {
            // String.matches compiles the regex again on every call.
            isCompilation |= albumLowerCase.matches(pattern);
        }

        // Is a compilation of the pattern "*/Pre-Release *"
        for (String shouldContain : mAlbumContains) {
            isCompilation |= albumLowerCase.contains(shouldContain);
        }

        if (isCompilation) {
            // Logs the names as passed in, so a null argument appears as "null".
            Log.d(TAG, "Album with artist '" + artist + "' and title '" + album +
                    "' is a compilation");
        } else {
            Log.d(TAG, "Album with artist '" + artist + "' and title '" + album +
                    "' is NOT a compilation");
        }

        return isCompilation;
    }
}
