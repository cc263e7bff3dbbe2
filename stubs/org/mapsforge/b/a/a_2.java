// Stand-in for mapsforge's in-memory tile cache: a(true) drops every cached tile.
package org.mapsforge.b.a;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    /**
     * Unbounded here, unlike mapsforge's capacity-limited cache; only a() empties it.
     */
    private final Map<Object, Bitmap> tiles = new LinkedHashMap<>();

    private a_2() {
    }

    public static a_2 c() {
        return INSTANCE;
    }

    // Clears the cache; with recycle the bitmaps are recycled too.
    public synchronized void a(boolean recycle) {
        if (recycle) {
            for (Bitmap bitmap : tiles.values()) {
                if (bitmap != null) bitmap.recycle();
            }
        }
        tiles.clear();
    }

    public synchronized void put(Object key, Bitmap tile) {
        tiles.put(key, tile);
    }

    public synchronized Bitmap get(Object key) {
        return tiles.get(key);
    }
}
