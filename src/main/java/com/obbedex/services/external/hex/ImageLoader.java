/*
 * Loads bitmaps from a URL or a local source, keeps them in an in-memory cache, and hands them to
 * an ImageView or a callback. loadBitmap works synchronously: it checks the cache, then decodes
 * locally or downloads according to LoadOptions. display and load answer from the cache at once,
 * or wrap the request in a LoadTask and run it on a five-thread pool. The worker calls loadBitmap
 * and then posts a DisplayTask through the Handler, so the view update and callback run on the
 * Handler's thread. A view's tag holds the URL it currently wants, and tasks whose URL no longer
 * matches are dropped before and after loading.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能描述：ImageView下载器，用来根据Url下载图片
 */
public class ImageLoader {

    /**
     * Weak keys let an ImageView that is no longer referenced elsewhere drop out of the map; the
     * synchronized wrapper guards access from several threads.
     */
    private Map<ImageView, String> imageViews;// 所有的图片
    private ExecutorService executor; // 执行下载任务的线程池
    private MemoryCache memoryCache; // 内存缓存
    private Context context;
    private Handler handler; // Handler 用来更新UI

    public ImageLoader(Context context) {
        this.context = context;
        memoryCache = new MemoryCache();
        imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        // At most five loads run at once; further submissions wait in the pool's queue.
        executor= Executors.newFixedThreadPool(5);
        // A Handler built with no Looper binds to the constructing thread's Looper, so the
        // constructor must run on a thread that has one, normally the UI thread, for DisplayTask
        // to reach the views.
        handler=new Handler();
    }

    private void loadAsync(String url, ImageView view, LoadOptions options) {
        LoadTask loadTask=new LoadTask(url, view, options);
        executor.submit(new LoadRunnable(loadTask));
    }

    private void loadAsync(String url, LoadCallback callback, LoadOptions options) {
        LoadTask loadTask=new LoadTask(url, callback, options);
        executor.submit(new LoadRunnable(loadTask));
    }

    /**
     * 加载图片用来显示到ImageView中
     */
    public Bitmap loadBitmap(String url, LoadOptions options) {
        // A null or empty URL returns null with no decoding and nothing cached.
        if (TextUtils.isEmpty(url)) return null;
        if (options == null) {
            // Defaults are a remote download, no resizing, and no caching of the result.
            options = new LoadOptions();
        }

        // 首先查找内存，如果找到，直接返回
        Bitmap bm = memoryCache.get(url);
        if (bm != null) {
            return bm;
        }

        if (options.local) {
            // Both dimensions must be positive to request a sized decode; the default -1, or a
            // zero in either one, falls back to the full-size decode.
            if (options.width > 0 && options.height > 0) {
                bm = ImageUtils.Decoder.decodeLocal(context, url, options.width, options.height);
            } else {
                bm = ImageUtils.Decoder.decodeLocal(context, url);
            }
        } else {
            bm = ImageUtils.Decoder.download(url);
        }
        // The result is cached only when the caller opted in, so requests without setCache(true)
        // reach the decoder again on every cache miss.
        if (options.cacheResult) {
            memoryCache.put(url, bm);
        }
        return bm;
    }

    /***
     * 加载图片并显示到ImageView中
     */
    public void display(String url, ImageView view, LoadOptions options) {
        if (TextUtils.isEmpty(url))
            return;
        imageViews.put(view, url);

        Bitmap bmp = memoryCache.get(url);
        // A cache hit sets the tag to this URL before showing the image, which makes any task
        // still pending for an earlier URL on this view stale, so that task won't overwrite the
        // image.
        if (bmp != null) {
            view.setTag(url);
            view.setImageBitmap(bmp);
        } else {
            // On a miss the LoadTask constructor sets the tag, and the image appears later on the
            // Handler's thread.
            loadAsync(url, view, options);
        }

    }

    /**
     * 从本地或网络上加载图片
     */
    public void load(String url, LoadCallback callback) {
        load(url, callback, null);
    }

    /**
     * 从本地或网络上加载图片
     */
    public void load(String url, LoadCallback callback, LoadOptions options) {
        // An empty URL is reported as a failure synchronously, on the caller's thread.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        Bitmap bmp = memoryCache.get(url);
        // A cache hit calls onLoaded before load returns; a miss calls back later from the
        // Handler's thread.
        if (bmp != null) {
            if (callback != null) {
                callback.onLoaded(bmp);
            }
        } else {
            loadAsync(url, callback, options);
        }
    }

    /**
     * Carries one request through the pool and onto the Handler; each constructor sets either the
     * view or the callback, never both.
     */
    private class LoadTask {
        public String url; //加载的url
        public ImageView view; //加载图片的视图
        public LoadCallback callback;
        public LoadOptions options;
        public LoadTask(String url, ImageView view, LoadOptions options) {
            this.url = url;
            this.view = view;
            if (this.view != null) {
                // Tagging at creation marks this URL as the view's current request; a later
                // display on the same view retags it and makes this task stale.
                this.view.setTag(this.url);
            }
            this.options = options;
        }
        public LoadTask(String url, LoadCallback callback, LoadOptions options) {
            this.url = url;
            this.options = options;
            this.callback = callback;
        }
        /**
         * A callback-only task is never stale. For a view task, a tag different from url (another
         * URL or null) marks it stale, and a tag that is not a String throws ClassCastException,
         * which is also treated as stale.
         */
        public boolean isStale() {
            if (view == null) return false;
            try {
                String tag = (String) view.getTag();
                return !url.equals(tag);
            } catch (Exception e) {}
            return true;
        }
    }

    /**
     * 加载图片的回调
     */
    public static interface LoadCallback {
        /**
         * 图片加载成功
         */
        void onLoaded(Bitmap bitmap);
        /**
         * 图片加载失败
         */
        void onFailed();
    }

    /**
     * Builder-style options; each setter returns this so calls can be chained.
     */
    public static class LoadOptions {
        private boolean local = false;
        private boolean cacheResult = false;
        private int width = -1;
        private int height = -1;

        public LoadOptions size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
        public LoadOptions setCache(boolean cacheResult) {
            this.cacheResult = cacheResult;
            return this;
        }
        public LoadOptions setLocal(boolean local) {
            this.local = local;
            return this;
        }
    }

    boolean isCanceled(LoadTask task) {
        // A null task counts as canceled.
        return task == null || task.isStale();
    }

    class LoadRunnable implements Runnable {

        LoadTask task;
        LoadRunnable(LoadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                // Checked before loading to skip work for a view that has already moved on, and
                // again after loading, since the tag may change during a slow download.
                if (isCanceled(task)) return;

                Bitmap bmp = loadBitmap(task.url, task.options);

                if (isCanceled(task)) return;

                DisplayTask displayTask = new DisplayTask(bmp, task);
                handler.post(displayTask);
            } catch (Throwable th) {
            }
        }
    }

    // 在UI上显示出图片
    class DisplayTask implements Runnable {
        Bitmap bitmap;
        LoadTask task;

        public DisplayTask(Bitmap bitmap, LoadTask task) {
            this.bitmap = bitmap;
            this.task = task;
        }

        public void run() {
            // Rechecked on the Handler's thread because the view may be retagged between the post
            // and this run.
            if (!isCanceled(task)) {
                // A null bitmap reaches only the callback, so a view task, which has no callback,
                // shows nothing and reports nothing.
                if (bitmap == null) {
                    if (task.callback != null) {
                        task.callback.onFailed();
                    }
                    return;
                }

                if (task.view != null) {
                    task.view.setImageBitmap(bitmap);
                }
                if (task.callback != null) {
                    task.callback.onLoaded(bitmap);
                }
            }
        }
    }
}
