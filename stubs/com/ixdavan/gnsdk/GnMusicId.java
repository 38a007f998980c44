// Stand-in for the recognition SDK's music id and its server (not available here): fingerprints 16-bit mono PCM as the strongest note of each short frame and matches it against the tracks of stubs/catalogue.json.
package com.ixdavan.gnsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Buffers the written PCM, turns it into a string of the strongest note per frame, and scores that
 * string against notes worked out once from tones synthesised for each catalogue track. No server
 * is asked, so the matches depend only on the catalogue file.
 */
public class GnMusicId {

    /** A communication error code as listed by the app (no network connection). */
    public static final long ERROR_COMMUNICATION = 2424308736L;
    public static final long ERROR_INVALID_ARGUMENT = 0x90800001L;
    public static final long ERROR_CATALOGUE = 0x90800002L;

    private static final String PREFIX = "S6:";
    private static final int LOW_NOTE = 48;
    private static final int HIGH_NOTE = 95;
    private static final double QUIET_RMS = 100;
    private static final int QUIET = -2;
    private static final int REFERENCE_RATE = 16000;
    private static final int MIN_COMPARED_FRAMES = 20;
    private static final double MIN_SCORE = 0.5;

    /** Catalogue tracks with their reference fingerprints, made once. */
    private static List<Reference> sReferences;

    private final Context mContext;
    private final GnMusicIdOptions mOptions = new GnMusicIdOptions();
    private ByteArrayOutputStream mAudio;
    private int mSampleRate;
    private String mFingerprint;

    public GnMusicId(GnUser user) throws GnException {
        if (user == null) {
            throw new GnException(ERROR_INVALID_ARGUMENT, "No user");
        }
        mContext = user.mStore != null ? user.mStore.mContext : null;
    }

    public GnMusicIdOptions options() {
        return mOptions;
    }

    public synchronized void fingerprintBegin(GnFingerprintType type, long sampleRate,
            long bitsPerSample, long channels) throws GnException {
        // Only 16-bit mono audio at 8000 Hz or more is accepted; any other format throws
        // ERROR_INVALID_ARGUMENT.
        if (type == null || sampleRate < 8000 || bitsPerSample != 16 || channels != 1) {
            throw new GnException(ERROR_INVALID_ARGUMENT, "Unsupported audio format");
        }
        mSampleRate = (int) sampleRate;
        mAudio = new ByteArrayOutputStream();
        mFingerprint = null;
    }

    public synchronized void fingerprintWrite(byte[] audio, long length) throws GnException {
        if (mAudio == null || audio == null || length < 0 || length > audio.length) {
            throw new GnException(ERROR_INVALID_ARGUMENT, "Fingerprint not begun or bad audio");
        }
        mAudio.write(audio, 0, (int) length);
    }

    public synchronized void fingerprintEnd() throws GnException {
        if (mAudio == null) {
            throw new GnException(ERROR_INVALID_ARGUMENT, "Fingerprint not begun");
        }
        mFingerprint = fingerprint(mAudio.toByteArray(), mSampleRate);
        mAudio = null;
    }

    /** @return the fingerprint of the audio written, null when it was silent. */
    public synchronized String fingerprintDataGet() throws GnException {
        return mFingerprint;
    }

    public GnResponseAlbums findAlbums(String fingerprint, GnFingerprintType type)
            throws GnException {
        if (fingerprint == null || type == null || !fingerprint.startsWith(PREFIX)) {
            throw new GnException(ERROR_INVALID_ARGUMENT, "Not a fingerprint");
        }
        // The connection is checked even though matching runs locally; a user without a context
        // counts as online.
        if (!isOnline()) {
            throw new GnException(ERROR_COMMUNICATION, "No network connection");
        }
        int[] query;
        try {
            query = notes(fingerprint);
        } catch (NumberFormatException e) {
            throw new GnException(ERROR_INVALID_ARGUMENT, "Not a fingerprint");
        }
        List<Reference> references = references();
        final double[] scores = new double[references.size()];
        List<Integer> matches = new ArrayList<>();
        for (int i = 0; i < scores.length; i++) {
            scores[i] = score(query, references.get(i).mNotes);
            if (scores[i] >= MIN_SCORE) {
                matches.add(i);
            }
        }
        // With resultSingle set, only the best-scoring match is returned. Collections.sort is
        // stable, so equal scores keep catalogue order.
        Collections.sort(matches, (a, b) -> Double.compare(scores[b], scores[a]));
        List<GnAlbum> albums = new ArrayList<>();
        for (int i : matches) {
            if (mOptions.mResultSingle && !albums.isEmpty()) {
                break;
            }
            JSONObject track = references.get(i).mTrack;
            String artist = track.optString("artist");
            albums.add(new GnAlbum(track.optString("album"), artist,
                    new GnTrack(track.optString("id"), track.optString("title"), artist)));
        }
        return new GnResponseAlbums(albums);
    }

    private boolean isOnline() {
        if (mContext == null) {
            return true;
        }
        ConnectivityManager manager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Frames of 100 ms every 50 ms; each gives its strongest note, or "-" when quiet or unclear
     * (noise). Only all-quiet audio gives no fingerprint.
     */
    private static String fingerprint(byte[] pcm, int sampleRate) {
        int frame = sampleRate / 10;
        int hop = sampleRate / 20;
        StringBuilder builder = new StringBuilder(PREFIX);
        boolean voiced = false;
        for (int start = 0; start + frame <= pcm.length / 2; start += hop) {
            int note = strongestNote(pcm, start, frame, sampleRate);
            builder.append(start > 0 ? "," : "").append(note < 0 ? "-" : Integer.toString(note));
            voiced |= note != QUIET;
        }
        return voiced ? builder.toString() : null;
    }

    private static int strongestNote(byte[] pcm, int start, int length, int sampleRate) {
        double[] samples = new double[length];
        double energy = 0;
        for (int i = 0; i < length; i++) {
            int p = 2 * (start + i);
            samples[i] = (short) ((pcm[p + 1] << 8) | (pcm[p] & 0xFF));
            energy += samples[i] * samples[i];
        }
        if (Math.sqrt(energy / length) < QUIET_RMS) {
            return QUIET;
        }
        int best = -1;
        double bestPower = 0;
        double totalPower = 0;
        for (int note = LOW_NOTE; note <= HIGH_NOTE; note++) {
            // Goertzel filter at the note's frequency.
            double frequency = 440 * Math.pow(2, (note - 69) / 12.0);
            double coeff = 2 * Math.cos(2 * Math.PI * frequency / sampleRate);
            double s1 = 0;
            double s2 = 0;
            for (double sample : samples) {
                double s = sample + coeff * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
            totalPower += power;
            if (power > bestPower) {
                bestPower = power;
                best = note;
            }
        }
        // Noise spreads its power over all notes; a tone gives a clear peak.
        return bestPower > totalPower / 4 ? best : -1;
    }

    private static int[] notes(String fingerprint) {
        String[] tokens = fingerprint.substring(PREFIX.length()).split(",");
        int[] notes = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            notes[i] = "-".equals(tokens[i]) ? -1 : Integer.parseInt(tokens[i]);
        }
        return notes;
    }

    /** Best share of equal notes over all alignments of the query with the reference. */
    private static double score(int[] query, int[] reference) {
        double best = 0;
        for (int offset = -query.length / 2; offset < reference.length - query.length / 2; offset++) {
            int compared = 0;
            int hits = 0;
            for (int i = 0; i < query.length; i++) {
                int j = offset + i;
                if (j >= 0 && j < reference.length && query[i] >= 0 && reference[j] >= 0) {
                    compared++;
                    hits += query[i] == reference[j] ? 1 : 0;
                }
            }
            // Alignments that overlap fewer than 20 usable frames are skipped, so a query of under
            // about a second of audio never matches.
            if (compared >= MIN_COMPARED_FRAMES) {
                best = Math.max(best, (double) hits / compared);
            }
        }
        return best;
    }

    private static synchronized List<Reference> references() throws GnException {
        if (sReferences == null) {
            try {
                JSONArray tracks = new JSONObject(readCatalogue()).getJSONArray("tracks");
                List<Reference> references = new ArrayList<>();
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    String fingerprint = fingerprint(synthesise(track, REFERENCE_RATE), REFERENCE_RATE);
                    references.add(new Reference(track, fingerprint != null ? notes(fingerprint) : new int[0]));
                }
                sReferences = references;
            } catch (IOException | JSONException e) {
                throw new GnException(ERROR_CATALOGUE, "Catalogue not readable: " + e);
            }
        }
        return sReferences;
    }

    private static String readCatalogue() throws IOException {
        // The catalogue is read from the classpath, else from stubs/catalogue.json relative to the
        // working directory. A missing file becomes ERROR_CATALOGUE, and a failed load is not
        // cached, so it is tried again on the next lookup.
        InputStream in = GnMusicId.class.getResourceAsStream("/catalogue.json");
        if (in == null) {
            in = new FileInputStream("stubs/catalogue.json");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** 16-bit mono PCM of the track: its tones [Hz, ms] as sine waves, played "loops" times. */
    private static byte[] synthesise(JSONObject track, int sampleRate) throws JSONException {
        JSONArray tones = track.getJSONArray("tones");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int loop = 0; loop < track.optInt("loops", 1); loop++) {
            for (int i = 0; i < tones.length(); i++) {
                double frequency = tones.getJSONArray(i).getDouble(0);
                int count = tones.getJSONArray(i).getInt(1) * sampleRate / 1000;
                for (int n = 0; n < count; n++) {
                    int value = (int) (16000 * Math.sin(2 * Math.PI * frequency * n / sampleRate));
                    out.write(value & 0xFF);
                    out.write(value >> 8);
                }
            }
        }
        return out.toByteArray();
    }

    private static class Reference {
        final JSONObject mTrack;
        final int[] mNotes;

        Reference(JSONObject track, int[] notes) {
            mTrack = track;
            mNotes = notes;
        }
    }
}
