/*
 * Downloads pages ahead of time into an H5Cache and serves them back when a WebView asks for the
 * same url. preload hands a PreloadTask to ApiClient.execute; the task sets up and trims the disk
 * cache, downloads the url and stores non-null bytes. shouldInterceptRequest later looks the url
 * up by the exact same string.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.webkit.WebResourceResponse;

import com.obbedex.services.core.MuMuApiImpl;

import java.io.ByteArrayInputStream;

/**
 * Web页面资源预加载器
 */
public class WebResourcePreloader {

    private final H5Cache cache = new H5Cache();

    private boolean storeInCache(String url, byte[] result) {
        if (result != null) {
            cache.put(url, result);
            Logger.debug("preload", "cache:" + url);
            return true;
        }
        return false;
    }

    private boolean isFaviconRequest(String url) {
        return url.contains("/favicon.ico");
    }


    @Nullable
    public WebResourceResponse shouldInterceptRequest(String url) {
        WebResourceResponse resourceResponse = null;
        // The checks run in order and match only the url's end, so a.png?v=1 skips the image case
        // and falls through to the cache lookup. Images, scripts and styles return null, so no
        // substitute response is given for them.
        if (url.endsWith(".png") || url.endsWith(".svg")) {
            // 图片资源不拦截
        }
        else if (url.endsWith(".js") || url.endsWith(".css")) {
            // 脚本和样式不拦截
        } else if (isFaviconRequest(url)) {
            //防favicon
            Logger.debug("preload", "blocked", url);
            // A favicon request gets an empty body, so it is answered without a download.
            resourceResponse = new WebResourceResponse(
                    NetUtils.getMimeType(url),
                    "utf-8",
                    new ByteArrayInputStream("".getBytes()) );
        } else {
            // A cache miss also returns null.
            byte[] result = cache.get(url);
            if (result != null) {

                Logger.debug("preload", "using cache", url);
                resourceResponse = new WebResourceResponse(NetUtils.getMimeType(url),
                        "utf-8",
                        new ByteArrayInputStream(result));
            }
        }
        return resourceResponse;
    }

    public void preload(String url) {
        Logger.debug("preload", "preload:" + url);
        ApiClient.execute(new PreloadTask(url));
    }


    private final class PreloadTask implements Runnable {
        private final String url;

        private PreloadTask(String str) {
            this.url = str;
        }

        @WorkerThread
        private void loadAndCache(String url) {
            cache.initDiskCache(MuMuApiImpl.getApplication());

            cache.trimDiskCache(8640000000L);

            byte[] bytes = NetUtils.download(url);

            if (!storeInCache(url, bytes)) {
            }
        }

        @WorkerThread
        @Override
        public void run() {
            Logger.debug("preload", "start:" + url);
            loadAndCache(url);
        }
    }
}
