/*
 * Shows that H5Cache pages persist on disk across cache instances and that trimDiskCache removes
 * files older than the given age.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class H5CacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private H5Cache freshCache() {
        H5Cache cache = new H5Cache();
        // initDiskCache must run before put or get, or the disk is never used.
        cache.initDiskCache(context);
        return cache;
    }

    @Test
    public void pagesOutliveMemoryOnDiskUntilTrimmed() {
        byte[] page = "<html>礼包</html>".getBytes();
        freshCache().put("https://page.example/gift", page);
        // a new cache has empty memory: the page comes from disk
        H5Cache cache = freshCache();
        assertArrayEquals(page, cache.get("https://page.example/gift"));
        assertNull(cache.get("https://page.example/other"));

        File dir = CipherPayload.StorageDirs.getSubDir(context, "h5_cache", false);
        for (File file : dir.listFiles()) {
            // Backdates every cached file by one hour, 3600000 ms.
            file.setLastModified(System.currentTimeMillis() - 3600000L);
        }
        cache = freshCache();
        // A 60000 ms maximum age removes the hour-old files, so the page is gone.
        cache.trimDiskCache(60000L);
        assertNull(cache.get("https://page.example/gift"));
    }
}
