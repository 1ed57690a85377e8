/*
 * Turns a network shortcut into a drawable name, decodes that drawable, and keeps the bitmap in a
 * static cache shared by the whole process. Until clearCache is called, later calls for the same
 * shortcut get the same Bitmap instance.
 */
package com.pritalia.ui.fragment.urban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

/**
 * Pictograms of the transport networks (drawables up_transport_&lt;shortcut&gt;_carre), decoded
 * once and kept in memory until clearCache.
 */
public class UrbanImageUtils {

    /**
     * Built with 32 and no sizeOf override, the cache counts entries, so it holds at most 32
     * pictograms and drops the least recently used one first.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    /**
     * The network's pictogram, or null when the app has none for that shortcut.
     */
    public static Bitmap getNetworkPicto(Context context, String shortcut) {
        if (shortcut == null) {
            return null;
        }
        Bitmap picto = cache.get(shortcut);
        if (picto == null) {
            int pictoId = context.getResources().getIdentifier("up_transport_" + shortcut + "_carre", "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name; nothing is cached then, so
            // every call for that shortcut looks it up again.
            if (pictoId == 0) {
                return null;
            }
            picto = BitmapFactory.decodeResource(context.getResources(), pictoId);
            // A failed decode is not cached either, so it is retried on the next call.
            if (picto != null) {
                cache.put(shortcut, picto);
            }
        }
        return picto;
    }

    public static void clearCache() {
        cache.evictAll();
    }
}
