/*
 * Caches H5 resource bytes by URL, with a memory map in front of an optional disk cache. put
 * writes to both, and get checks memory first and copies disk hits into memory. The map is touched
 * only under a lock on WebResourcePreloader.class. The disk cache stays null until initDiskCache
 * runs, and also if the directory does not exist; in those cases only memory is used.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class H5Cache {
	private final HashMap<String, byte[]> memCache = new HashMap<>();
	@Nullable
	private PreloadFileCache diskCache;

	@WorkerThread
	public void trimDiskCache(long timestamp) {
		// The field is read once into a local, so a concurrent initDiskCache does not change it
		// mid-call.
		PreloadFileCache cache = diskCache;
		if (cache != null) {
			cache.clearExpired(timestamp);
		}
	}

	@WorkerThread
	public void initDiskCache(Context context)
	{
		File dir = CipherPayload.StorageDirs.getSubDir(context, "h5_cache", true);
		diskCache = dir.exists()? new PreloadFileCache(dir): null;
	}

	@WorkerThread
	public void put(String url, byte[] data)
	{
		if (data == null || TextUtils.isEmpty(url)) return;
		Logger.debug("save into mem & disk", url, data.length);
		synchronized (WebResourcePreloader.class)
		{
			memCache.put(url, data);
		}

		PreloadFileCache cache = diskCache;
		if (cache != null) {
			cache.save(url, data);
		}
	}

	@Nullable
	@WorkerThread
	public byte[] get(String url)
	{
		if (TextUtils.isEmpty(url)) return null;
		byte[] data;
		synchronized (WebResourcePreloader.class)
		{
			data = memCache.get(url);
		}
		if (data == null)
		{
			PreloadFileCache cache = diskCache;
			if (cache == null) return null;
			data = cache.load(url);
			synchronized (WebResourcePreloader.class) {
				memCache.put(url, data);
			}
		}
		return data;
	}
}
