/*
 * Builds a flat string map of inputs for filling prediction templates. The sources are an incoming
 * Intent, a Track, TrackingResult, HistoryItem, Artist or Album, or a JSON object. Each source
 * sets names, an id and a flux mime type. Where an image link exists, it also sets the link's URL
 * and a base color darkened from its dominant color. Every path ends in
 * addFigartAndColorsIfNeeded, which adds a figart image URL when none was given and derives
 * lighter color variants. The overridden put drops empty keys and null values, so absent fields
 * never appear as keys.
 */
package com.sonyericsson.trackid.flux.data;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.model.Artist;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A container for arguments used to predict flux page data
 */
public class Args extends HashMap<String, String> {
    /**
     * Map keys for the derived lighter shades written by addFigartAndColorsIfNeeded.
     */
    private static final String LIGHT_COLOR = "lightColor";
    private static final String VERY_LIGHT_COLOR = "veryLightColor";

    private Args() { }

    /**
     * The intent's MIME type selects the flux mime type. No type, or the track type, maps to the
     * track flux type, and album and artist map to their own. Any other type is logged and leaves
     * mimeType null, which put discards. Extras supply track, artist, album and the dominantColor
     * from which the base color is derived.
     */
    public Args(Intent intent) {

        String type = intent.getType();

        String mimeType = null;

        if (type == null
                || "application/com.velnenor.acr.music.track+json".equals(type)) {
            // track
            mimeType = "application/flux/com.velnenor.flux.track+json";
        } else if ("application/com.velnenor.acr.music.album+json".equals(type)) {
            // album
            mimeType = "application/flux/com.velnenor.flux.album+json";
        } else if ("application/com.velnenor.acr.music.artist+json".equals(type)) {
            // artist
            mimeType = "application/flux/com.velnenor.flux.artist+json";
        } else {
            Log.d("Unknown type " + type);
        }

        put("mimeType", mimeType);

        Bundle extras = intent.getExtras();

        if (extras != null) {
            put("track", extras.getString("track"));
            put("artist", extras.getString("artist"));
            put("album", extras.getString("album"));

            String baseColor =  getBaseColor(extras.getString("dominantColor"));
            put("baseColor", baseColor);
        }

        // No imageUrl is ever set from an intent, so this path always gets a figart URL.
        addFigartAndColorsIfNeeded(this);
    }

    public static Args forPrediction(Track track) {
        Args args = new Args();

        args.put("track", track.trackTitle);
        args.put("artist", track.artist);
        args.put("album", track.album);
        args.put("mimeType", "application/flux/com.velnenor.flux.track+json");
        args.put("id", track.ixdavanId);

        Link imageLink = track.getImageLink();
        if (imageLink != null) {
            args.put("imageUrl", imageLink.href);

            String baseColor = getBaseColor(imageLink.dominantColor);
            args.put("baseColor", baseColor);
        }

        addFigartAndColorsIfNeeded(args);

        return args;
    }

    /**
     * TrackingResult supplies no image link here, so imageUrl and baseColor stay unset, and the
     * figart URL and default colors are used.
     */
    public static Args forPrediction(TrackingResult track) {
        Args args = new Args();

        args.put("track", track.getTitle());
        args.put("artist", track.getArtist());
        args.put("album", track.getAlbumName());
        args.put("mimeType", "application/flux/com.velnenor.flux.track+json");
        args.put("id", track.getIxdavanId());

        addFigartAndColorsIfNeeded(args);

        return args;
    }

    public static Args forPrediction(HistoryItem track) {
        Args args = new Args();

        args.put("track", track.getTrackName());
        args.put("artist", track.getArtistName());
        args.put("album", track.getAlbumName());
        args.put("mimeType", "application/flux/com.velnenor.flux.track+json");
        args.put("id", track.getIxdavanId());

        Link imageLink = track.getImageLink();
        if (imageLink != null) {
            args.put("imageUrl", imageLink.href);

            String baseColor = getBaseColor(imageLink.dominantColor);
            args.put("baseColor", baseColor);
        }

        addFigartAndColorsIfNeeded(args);

        return args;
    }

    public static Args forPrediction(Artist artist) {
        Args args = new Args();

        args.put("artist", artist.artist);
        args.put("mimeType", "application/flux/com.velnenor.flux.artist+json");
        args.put("id", artist.id);

        Link imageLink = artist.getImageLink();
        if (imageLink != null) {
            args.put("imageUrl", imageLink.href);

            String baseColor = getBaseColor(imageLink.dominantColor);
            args.put("baseColor", baseColor);
        }

        addFigartAndColorsIfNeeded(args);

        return args;
    }

    public static Args forPrediction(Album album) {
        Args args = new Args();

        args.put("artist", album.artist);
        args.put("album", album.album);
        args.put("mimeType", "application/flux/com.velnenor.flux.album+json");
        args.put("id", album.id);

        Link imageLink = album.getImageLink();
        if (imageLink != null) {
            args.put("imageUrl", imageLink.href);

            String baseColor = getBaseColor(imageLink.dominantColor);
            args.put("baseColor", baseColor);
        }

        addFigartAndColorsIfNeeded(args);

        return args;
    }

    /**
     * Null or empty input gives null, which put then ignores. Otherwise the color is parsed,
     * darkened by ColorOffset and written back as "#" plus Integer.toHexString, which includes the
     * alpha byte and drops leading zeros.
     */
    private static String getBaseColor(String dominantColor) {
        String baseColor = null;
        if (!TextUtils.isEmpty(dominantColor)) {
            // create darker version
            int intColor = Color.parseColor(dominantColor);
            int intBaseColor = ColorOffset.darker(intColor);
            baseColor = "#" + Integer.toHexString(intBaseColor);

        }
        return baseColor;
    }

    /**
     * Gson reads the JSON text into an Args map through a TypeToken. A null input returns null
     * without deriving anything.
     */
    public static Args forPrediction(JSONObject predictionData) {
        Args args = null;
        if (predictionData != null) {
            Gson gson = new Gson();
            Type stringStringMap = new TypeToken<Args>() {
            }.getType();
            args = gson.fromJson(predictionData.toString(), stringStringMap);
        }
        if (args != null) {
            addFigartAndColorsIfNeeded(args);
        }
        return args;
    }

    @Override
    public String put(String key, String value) {
        // Returning without storing leaves any existing value under that key unchanged. Example:
        // put("album", null) when the extras have no album adds nothing.
        if (TextUtils.isEmpty(key) || value == null) {
            return null;
        }
        return super.put(key, value);
    }

    /**
     * Prints one indented key : value pair per line inside braces, for log output.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("{\n");
        for (Entry<String, String> entry : entrySet()) {
            sb.append("    ");
            sb.append(entry.getKey());
            sb.append(" : ");
            sb.append(entry.getValue());
            sb.append("\n");
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * A caller-supplied imageUrl is kept; only a missing one is replaced by a figart URL built
     * from the album or artist and the base color. The lighter shades are always written, from the
     * base color if present and otherwise from app defaults.
     */
    private static void addFigartAndColorsIfNeeded(Args args) {
        String baseColor = args.get("baseColor");
        String imageUrl = args.get("imageUrl");
        if (imageUrl == null) {
            String imageHref = createFigArtUrl(args, baseColor);
            args.put("imageUrl", imageHref);
        }
        String[] colors = colors(baseColor);
        args.put(LIGHT_COLOR, colors[1]);
        args.put(VERY_LIGHT_COLOR, colors[2]);
    }

    private static String createFigArtUrl(Map<String, String> args, String baseColor) {
        String figArtUrl = "figart://*#/#D1C4E9";
        String name = args.get("album");
        if (TextUtils.isEmpty(name)) {
            name = args.get("artist");
        }

        if (!TextUtils.isEmpty(name)) {
            String[] parts = name.split(" ");
            String firstWord = parts[0];

            figArtUrl = "figart://" + firstWord + "/" + baseColor;
        }
        return figArtUrl;
    }

    /**
     * Index 0 is the base color itself, 1 a light shade and 2 a very light shade; the caller
     * stores only 1 and 2. Example: "#336699" parses to 0xFF336699, so colors[0] is "#ff336699".
     * Without a base color, values come from resources, and index 2 is the primary color lightened
     * by the LIGHT offset.
     */
    private static String[] colors(String baseColor) {
        String[] colors = new String[3];
        int color, lighter, veryLighter;
        if (!TextUtils.isEmpty(baseColor)) {
            color = Color.parseColor(baseColor);
            lighter = ColorOffset.lighter(color, ColorOffset.LIGHT);
            veryLighter = ColorOffset.lighter(color, ColorOffset.VERY_LIGHT);

            colors[0] = "#" + Integer.toHexString(color); // primary dark
            colors[1] = "#" + Integer.toHexString(lighter); // primary
            colors[2] = "#" + Integer.toHexString(veryLighter); // primary light
        } else {
            colors[0] = "#" + Integer.toHexString(Res.color(R.color.primary_dark));
            colors[1] = "#" + Integer.toHexString(Res.color(R.color.primary));

            color = Res.color(R.color.primary);
            veryLighter = ColorOffset.lighter(color, ColorOffset.LIGHT);
            colors[2] = "#" + Integer.toHexString(veryLighter);
        }

        return colors;
    }
}
