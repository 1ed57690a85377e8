/*
 * A single instance over a private preferences file maps each name to an expiry time in
 * milliseconds. updateElemInfos stages writes in a shared editor, and saveCache applies them and
 * drops the editor. The two check methods therefore see an update only after saveCache.
 */
package com.pritalia.webservice.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, for each cache file name, until when its entry is valid. The dates are written to the
 * preferences by saveCache.
 */
public class CacheManager {

    private static final String PREFS_NAME = "WS_CACHE_MANAGER";
    private static CacheManager instance;

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private CacheManager(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CacheManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new CacheManager(ctx);
        }
        return instance;
    }

    /**
     * A plain file name for a url (or a Volley cache key such as "1-url").
     */
    public String convertUrlToPath(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public boolean isElementPresent(String filename) {
        return prefs.contains(filename);
    }

    public boolean isElementValid(String filename) {
        // A name never saved reads 0, so it counts as expired.
        return System.currentTimeMillis() < prefs.getLong(filename, 0L);
    }

    /**
     * The entry is valid for maxAge milliseconds from now.
     */
    public synchronized void updateElemInfos(String filename, long maxAge) {
        // For example, a maxAge of 60000 keeps the entry valid for one minute after this call.
        getEditor().putLong(filename, System.currentTimeMillis() + maxAge);
    }

    public synchronized void saveCache() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    private synchronized SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }
}
