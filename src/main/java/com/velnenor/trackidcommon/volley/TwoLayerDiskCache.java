/*
 * Volley cache made of two disk caches: a 10 MB general layer and a 1 MB extra layer whose entries
 * never expire. Callers opt a request into the extra layer by tagging its key with
 * addExtraCacheToKey. put strips the tag and stores the entry under the plain key in both layers.
 * get strips the tag and reads the extra layer first, falling back to the general one. The
 * remaining operations pass the key to both layers.
 */
package com.velnenor.trackidcommon.volley;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class TwoLayerDiskCache implements Cache {
    private DiskBasedCache generalCache;
    private DiskBasedCache extraCache;

    public TwoLayerDiskCache(final File cacheDir, final File cacheDirExtra) {
        generalCache = new DiskBasedCache(cacheDir, GENERAL_CACHE_DISK_USAGE_BYTES);
        extraCache = new DiskBasedCache(cacheDirExtra, EXTRA_CACHE_DISK_USAGE_BYTES);
    }

    @Override
    public Entry get(final String key) {
        // Stripping the tag makes a tagged and an untagged request for the same URL resolve to one
        // key.
        String shownKey = washKeyFromExtraCacheParam(key);

        // The extra layer is checked first, so its never-expiring copy wins over the general one
        // when both exist.
        Entry entry = extraCache.get(shownKey);
        if (entry == null) {
            entry = generalCache.get(shownKey);
        }
        return entry;
    }

    @Override
    public void put(final String key, final Entry entry) {
        if (hasKeyCacheParam(key)) {
            String shownKey = washKeyFromExtraCacheParam(key);
            // The extra copy gets infinite TTLs, while the general copy keeps the entry's own
            // expiry.
            extraCache.put(shownKey, new EntryInfiniteTtl(entry));
            generalCache.put(shownKey, entry);
        } else {
            generalCache.put(key, entry);
        }
    }

    @Override
    public void initialize() {
        extraCache.initialize();
        generalCache.initialize();
    }

    @Override
    public void invalidate(final String key, final boolean fullExpire) {
        generalCache.invalidate(key, fullExpire);
        extraCache.invalidate(key, fullExpire);

    }

    @Override
    public void remove(final String key) {
        generalCache.remove(key);
        extraCache.remove(key);
    }

    @Override
    public void clear() {
        generalCache.clear();
        extraCache.clear();
    }

    /**
     * Appends the tag as a query parameter: "x?a=1" becomes "x?a=1&extracaching=true", while "x"
     * becomes "x?extracaching=true".
     */
    public static String addExtraCacheToKey(final String s){
        StringBuilder result = new StringBuilder(s);
        if(result != null){
            if (s.contains(Character.toString(QUESTION_MARK))){
                result.append(EXTRA_CACHE_AND);
            } else {
                result.append(EXTRA_CACHE_QUESTION);
            }
        }
        return result.toString();
    }

    private static final int GENERAL_CACHE_DISK_USAGE_BYTES = 10 * 1024 * 1024; //10mb
    private static final int EXTRA_CACHE_DISK_USAGE_BYTES = 1 * 1024 * 1024; //1mb

    private static final String EXTRA_CACHE = "extracaching=true";
    private static final String EXTRA_CACHE_AND = "&"+EXTRA_CACHE;
    private static final String EXTRA_CACHE_QUESTION = "?"+EXTRA_CACHE;
    private static final char QUESTION_MARK = '?';

    private static String washKeyFromExtraCacheParam(final String key) {
        // replaceAll takes a regex, so the leading '?' is escaped to match literally; e.g.
        // "x?extracaching=true" becomes "x". Keys without the tag come back unchanged.
        return  key.replaceAll(TwoLayerDiskCache.EXTRA_CACHE_AND,"").replaceAll("\\"+TwoLayerDiskCache.EXTRA_CACHE_QUESTION,"");
    }

    private static boolean hasKeyCacheParam(final String key) {
        return key.contains(EXTRA_CACHE);
    }

    private static class EntryInfiniteTtl extends Entry {
        public EntryInfiniteTtl(Entry copyFrom) {
            // Volley treats an entry as expired once ttl or softTtl falls below the current time,
            // so Long.MAX_VALUE keeps this copy fresh and it is never refreshed.
            softTtl = Long.MAX_VALUE;
            ttl = Long.MAX_VALUE;
            data = copyFrom.data;
            etag = copyFrom.etag;
            responseHeaders = copyFrom.responseHeaders;
            serverDate = copyFrom.serverDate;
        }
    }
}
