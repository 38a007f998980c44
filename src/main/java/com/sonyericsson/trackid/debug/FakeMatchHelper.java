/*
 * Hands out fake track matches in turn from a fixed list of nine ids, turning each id into a
 * server URI through ServerApiManager. Each call to getMatch returns the next id's URI and wraps
 * to the first after the last.
 */
package com.sonyericsson.trackid.debug;

import android.net.Uri;

import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for remembering and giving the next fake match.
 */
public class FakeMatchHelper {

    private List<String> mFakeMatchIds;
    /**
     * Index of the id the next getMatch call uses; it stays within 0 to size minus one.
     */
    private int mFakeMatchIndex = 0;

    /**
     * Initializes a new instance of {@link FakeMatchHelper}.
     */
    public FakeMatchHelper() {
        mFakeMatchIds = new ArrayList<>();
        mFakeMatchIds.add("264730014-33608979524A7476A10593DC10DD9004");
        mFakeMatchIds.add("369513477-ED7EAFC96A2895858E05D5A84513A610");
        mFakeMatchIds.add("392680253-DAD6393EDD6E171BF1158600C67DC096");
        mFakeMatchIds.add("236617141-16D51F46D8019989C144B047D94B9CF3");
        mFakeMatchIds.add("370865020-60C889FFEC1B5F727CD63BA84EAEDC1B");
        mFakeMatchIds.add("285665301-B63BA06A3DDE7CA90493DF5AC2D8998E");
        mFakeMatchIds.add("401047037-558719250A4241587A24A161504EB39E");
        mFakeMatchIds.add("398452854-BF932237E3C58DAEDCE8C2DA1792C653");
        mFakeMatchIds.add("384858655-897E17816413879539FEB5502DDB2A82");
    }

    /**
     * Gets the next fake match.
     *
     * @return The fake match or null.
     */
    public Uri getMatch() {
        Uri uri = null;
        if (mFakeMatchIds != null) {
            String id = mFakeMatchIds.get(mFakeMatchIndex);
            // Pre-increment then modulo: with nine ids, index 8 becomes 9 % 9 = 0, so the list
            // repeats.
            mFakeMatchIndex = ++mFakeMatchIndex % mFakeMatchIds.size();
            // The URI is built from a fixed content type, the id as the "id" parameter, and
            // "en-US" as the language.
            uri = ServerApiManager.getServerApis().getUri(
                    "application/com.velnenor.acr.music.track+json",
                    "id",
                    id,
                    "lang", "en-US");
        }
        return uri;
    }
}
