/*
 * Holds a static table that maps country code keys to map positions, each stored as fractions of
 * the map's width and height with an accuracy factor for each axis. The static initializer fills
 * the table through put once, when the class loads. Callers check a key with containsKey, then
 * call get with the map's pixel size. get returns a fresh copy scaled to pixels and moved at
 * random within a band set by the accuracy factor, so repeated lookups of one country land at
 * slightly different points while the stored entries stay unscaled.
 */
package com.sonyericsson.trackid.live;

import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;
import java.util.Random;

/**
 * This class represents the x and y coordinates in the world map for each country.
 */
public class Coordinates {

    /**
     * Table of template entries keyed by country code; these entries are only copied and are never
     * scaled or moved themselves.
     */
    private static HashMap<String, Coordinates> sCoordinates;
    /**
     * One generator shared by every random offset computed in init.
     */
    private static Random sRandom;

    /** The x coordinate. **/
    public float x;
    /** The color. **/
    public int color;
    /** The y coordinate. **/
    public float y;

    /**
     * Share of the scaled position that stays fixed on the x axis: 1 means no random offset, and
     * smaller values widen the random band (see init).
     */
    private float mAccuracyX;
    private float mAccuracyY;

    //CHECKSTYLE:OFF
    static {
        // The map must exist before any put below runs, because put writes straight into it.
        sCoordinates = new HashMap<String, Coordinates>();
        sRandom = new Random();
        // With accuracy 1 on both axes, auxX and auxY come out as 0 in init, so this entry gets no
        // offset and always lands at the map's center.
        put("START", 0.5f, 0.5f, 1f, 1f);

        // Each entry gives key, x fraction, y fraction, x accuracy, y accuracy; every fraction in
        // the table lies between 0 and 1 across the map.
        put("SE", 0.54f, 0.17f, 0.98f, 0.98f);
        put("NO", 0.52f, 0.162f, 0.98f, 0.98f);
        put("DE", 0.526f, 0.216f, 0.98f, 0.98f);
        put("ES", 0.49f, 0.276f, 0.98f, 0.97f);
        put("US", 0.222f, 0.288f, 0.84f, 0.94f);
        put("CA", 0.22f, 0.2f, 0.86f, 0.95f);
        put("RU", 0.743f, 0.181f, 0.85f, 0.88f);
        put("CN", 0.79f, 0.32f, 0.95f, 0.95f);
        put("MX", 0.22f, 0.38f, 0.96f, 0.96f);
        put("JP", 0.88f, 0.304f, 0.98f, 0.98f);
        put("AR", 0.32f, 0.68f, 0.98f, 0.95f);
        put("ZA", 0.565f, 0.66f, 0.968f, 0.98f);
        put("ID", 0.83f, 0.52f, 0.96f, 0.99f);
        put("TR", 0.59f, 0.28f, 0.98f, 0.98f);
        put("BR", 0.36f, 0.575f, 0.90f, 0.90f);
        put("IN", 0.716f, 0.4f, 0.98f, 0.98f);
        put("FR", 0.506f, 0.244f, 0.98f, 0.98f);
        put("MY", 0.785f, 0.48f, 0.985f, 0.985f);
        put("AU", 0.868f, 0.64f, 0.95f, 0.95f);
        put("KR", 0.855f, 0.30f, 0.985f, 0.985f);
        put("CO", 0.29f, 0.46f, 0.985f, 0.985f);
        put("CL", 0.30f, 0.70f, 0.999f, 0.820f);
        put("KE", 0.61f, 0.50f, 0.985f, 0.985f);
        put("CR", 0.266f, 0.446f, 0.999f, 0.999f);
        put("NG", 0.52f, 0.46f, 0.985f, 0.985f);
        put("BO", 0.324f, 0.6f, 0.98f, 0.98f);
        put("GB", 0.49f, 0.20f, 0.98f, 0.98f);
        put("PL", 0.55f, 0.21f, 0.98f, 0.98f);
        put("VN", 0.799f, 0.43f, 0.99f, 0.98f);
        put("KZ", 0.685f, 0.26f, 0.97f, 0.98f);
        put("IT", 0.536f, 0.26f, 0.98f, 0.98f);
        put("AT", 0.538f, 0.240f, 0.99f, 0.99f);
        put("NL", 0.513f, 0.213f, 0.99f, 0.99f);
        put("PH", 0.842f, 0.435f, 0.99f, 0.98f);
        put("UA", 0.586f, 0.234f, 0.99f, 0.98f);
        put("EC", 0.285f, 0.506f, 0.985f, 0.985f);
        put("EE", 0.571f, 0.176f, 0.99f, 0.99f);
        put("HU", 0.556f, 0.242f, 0.99f, 0.99f);
        put("IR", 0.65f, 0.324f, 0.98f, 0.98f);
        put("TW", 0.837f, 0.367f, 0.995f, 0.995f);
        put("SG", 0.789f, 0.494f, 0.999f, 0.999f);
        put("CZ", 0.542f, 0.220f, 0.999f, 0.999f);
        put("BE", 0.507f, 0.223f, 0.995f, 0.995f);
        put("SA", 0.623f, 0.370f, 0.970f, 0.900f);
        put("DK", 0.533f, 0.192f, 0.999f, 0.999f);
        put("BY", 0.57f, 0.21f, 0.98f, 0.98f);
        put("BG", 0.57f, 0.256f, 0.98f, 0.99f);
        put("JO", 0.60f, 0.32f, 0.98f, 0.98f);
        put("TH", 0.780f, 0.424f, 0.98f, 0.98f);
        put("GT", 0.249f, 0.414f, 0.99f, 0.99f);
        put("PT", 0.477f, 0.280f, 0.99f, 0.98f);
        put("BA", 0.550f, 0.252f, 0.99f, 0.99f);
        put("FI", 0.570f, 0.154f, 0.98f, 0.98f);
        put("DZ", 0.500f, 0.336f, 0.97f, 0.97f);
        put("RS", 0.561f, 0.256f, 0.99f, 0.99f);
        put("MA", 0.484f, 0.318f, 0.98f, 0.99f);
        put("PE", 0.287f, 0.550f, 0.98f, 0.98f);
        put("SY", 0.604f, 0.310f, 0.99f, 0.99f);
        put("CM", 0.532f, 0.478f, 0.99f, 0.99f);
        put("TZ", 0.602f, 0.530f, 0.99f, 0.99f);
        put("GE", 0.622f, 0.268f, 0.99f, 0.99f);
        put("MZ", 0.595f, 0.600f, 0.99f, 0.99f);
        put("KG", 0.709f, 0.270f, 0.99f, 0.99f);
        put("RO", 0.570f, 0.246f, 0.98f, 0.98f);
        put("FJ", 0.995f, 0.600f, 0.99f, 0.99f);
        put("IL", 0.598f, 0.322f, 0.99f, 0.99f);
        put("LK", 0.724f, 0.458f, 0.99f, 0.99f);
        put("GH", 0.497f, 0.456f, 0.99f, 0.99f);
        put("SV", 0.257f, 0.422f, 0.99f, 0.99f);
        put("DO", 0.305f, 0.394f, 0.99f, 0.99f);
        put("AM", 0.623f, 0.282f, 0.99f, 0.99f);
        put("VE", 0.319f, 0.460f, 0.98f, 0.98f);
        put("HR", 0.546f, 0.254f, 0.99f, 0.99f);
        put("UZ", 0.671f, 0.274f, 0.99f, 0.99f);
        put("SK", 0.555f, 0.230f, 0.99f, 0.99f);
        put("PK", 0.689f, 0.344f, 0.98f, 0.98f);
        put("GR", 0.565f, 0.286f, 0.98f, 0.98f);
        put("AL", 0.557f, 0.270f, 0.99f, 0.98f);
        put("CH", 0.521f, 0.242f, 0.99f, 0.99f);
        put("TN", 0.527f, 0.312f, 0.99f, 0.98f);
        put("EG", 0.580f, 0.345f, 0.97f, 0.98f);
        put("UY", 0.345f, 0.681f, 0.99f, 0.98f);
        put("ZM", 0.572f, 0.584f, 0.980f, 0.98f);

        put("LT", 0.560f, 0.189f, 0.999f, 0.999f);
        put("SI", 0.540f, 0.246f, 0.999f, 0.999f);
        put("CV", 0.433f, 0.412f, 0.999f, 0.999f);
        put("TT", 0.330f, 0.442f, 0.999f, 0.999f);
        put("OM", 0.657f, 0.386f, 0.980f, 0.980f);
        put("MU", 0.660f, 0.612f, 0.999f, 0.999f);
        put("RE", 0.654f, 0.617f, 0.999f, 0.999f);
        put("SD", 0.581f, 0.410f, 0.970f, 0.980f);
        put("UG", 0.587f, 0.495f, 0.980f, 0.990f);
        put("PY", 0.337f, 0.622f, 0.980f, 0.990f);
        put("IE", 0.477f, 0.204f, 0.990f, 0.990f);
        put("SR", 0.345f, 0.477f, 0.990f, 0.990f);
        put("LB", 0.599f, 0.312f, 0.990f, 0.990f);
        put("HK", 0.818f, 0.375f, 0.999f, 0.999f);
        put("GL", 0.360f, 0.145f, 0.990f, 0.990f);
        put("MK", 0.561f, 0.264f, 0.990f, 0.990f);
        put("PF", 0.085f, 0.597f, 0.999f, 0.999f);
    }
    //CHECKSTYLE:ON

    private static void put(String key, float x, float y, float accuracyX, float accuracyY) {
        sCoordinates.put(key, new Coordinates(x, y, accuracyX, accuracyY));
    }

    /**
     * Checks if map coordinates are available for country code.
     * @param key to coordinates to check.
     * @return true if coordinates exists, false otherwhise.
     */
    public static boolean containsKey(String key) {
        // Tests presence without copying or scaling; any key absent from the table, null included,
        // yields false.
        return sCoordinates.get(key) != null;
    }

    /**
     * Get coordinates for country code.
     * @param key key of coordinate to get.
     * @param mapWidth width of map.
     * @param mapHeight height of map.
     * @return coordinates for given country code.
     */
    public static Coordinates get(String key, int mapWidth, int mapHeight) {
        Coordinates coord = sCoordinates.get(key);
        if (coord != null) {
            // Works on a copy so the shared entry keeps its fractional values; scaling the entry
            // itself would multiply again on each call.
            coord = coord.copy();
            coord.init(mapWidth, mapHeight);
        } else {
            // An unknown key is only logged and null is returned, so callers must check
            // containsKey first or handle null.
            Log.d("ERROR, missing coordinates for: " + key);
        }

        return coord;
    }

    /**
     * Private, so instances come only from the static table or from copy.
     */
    private Coordinates(float x, float y, float accuracyX, float accuracyY) {
        mAccuracyX = accuracyX;
        mAccuracyY = accuracyY;
        this.x = x;
        this.y = y;
    }

    /**
     * Turns fractions into pixels, then moves each axis by a random amount. The half-width of the
     * band on an axis is aux = pos * (1 - accuracy). With x fraction 0.5, width 1000 and accuracy
     * 0.98, x becomes 500 and auxX is 10, so x ends at 490 plus nextInt(20), anywhere from 490 to
     * 509.
     */
    private void init(int mapWidth, int mapHeight) {
        this.x *= mapWidth;
        this.y *= mapHeight;

        // Randomize the position within the accuracy bounds.
        float auxX = x - x * mAccuracyX;
        // The 0.5 threshold keeps 2 * auxX at 1 or more after the int cast, since nextInt throws
        // for a bound of 0; narrower bands leave the axis unmoved.
        if (auxX >= 0.5) {
            x = x - auxX + sRandom.nextInt((int)(2 * auxX));
        }

        // Same offset as for x, using the y accuracy and the scaled y.
        float auxY = y - y * mAccuracyY;
        if (auxY >= 0.5) {
            y = y - auxY + sRandom.nextInt((int)(2 * auxY));
        }
    }

    /**
     * Copies position and accuracy only; color is not carried over.
     */
    private Coordinates copy() {
        return new Coordinates(x, y, mAccuracyX, mAccuracyY);
    }
}
