/*
 * Process-wide LRU cache of decoded photos, weighed in bytes. A miss starts the caller's
 * PhotoLoadTask, whose decoded result comes back through put, so a caller sees null first and the
 * drawable on a later lookup.
 */
package com.mivorio.dev570801.app606718;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * The app's decoded photos, keyed by asset path, within an eighth of the memory the VM may use.
 */
public final class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache() {
        // Budget capped at Integer.MAX_VALUE for the int constructor: a 256 MiB heap limit gives
        // 33,554,432 bytes.
        cache = new LruCache<String, BitmapDrawable>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Weighs each entry by its bitmap bytes, e.g. 1024 x 768 ARGB_8888 is 3,145,728.
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context is not kept.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached photo, or starts the task that decodes and caches it and returns null.
     */
    public BitmapDrawable get(String asset, PhotoLoadTask task) {
        BitmapDrawable drawable = cache.get(asset);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String asset, BitmapDrawable drawable) {
        cache.put(asset, drawable);
    }
}
