/*
 * Keeps decoded bitmaps by string key in an LRU cache whose size is counted in kilobytes, so the
 * largest entries are evicted by their weight rather than by count.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存：按字节数计算，上限为可用内存的 1/8。
 */
public class MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public MemoryCache() {
        // The budget is in KB. For example, a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Must use the same KB unit as maxKb. A bitmap under 1 KB counts as 0 here and so
                // adds nothing to the total.
                return value.getByteCount() / 1024;
            }
        };
    }

    public Bitmap get(String key) {
        return key != null ? cache.get(key) : null;
    }

    /**
     * A null key or bitmap is not kept.
     */
    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
