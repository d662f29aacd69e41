/*
 * Keeps one pre-built WebViewEx in a static pool so that a later screen can take a ready instance
 * instead of building one. Creation is deferred: scheduleCreate posts a delayed check on the main
 * Handler, and that check installs a CreateIdleHandler. The idle handler builds the pooled view
 * through obtainWebView and then calls schedulePreload, which in the same way installs a
 * PreloadIdleHandler that loads a URL or a blank page into the view. Every step rechecks the pool
 * and isMemoryAvailable, because conditions can change between scheduling and running. releaseAll
 * tears everything down, and destroy also blocks later scheduleCreate calls.
 */
package com.obbedex.services.view.webview;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewGroup;

import com.obbedex.services.external.hex.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WebViewHandler {
    /**
     * Deferred work is posted here with a token (11 create, 12 preload, 13 create after idle) so
     * that each kind can be cancelled on its own; the token-taking postDelayed overload needs API
     * 28, hence the SDK checks.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Views are only added while the pool is empty, so in practice it holds at most one view,
     * always at index 0.
     */
    private static final ArrayList<WebViewEx> webViewPool = new ArrayList<>();
    /**
     * Holds the currently installed idle handler so that a new schedule or releaseAll can remove
     * it before it fires.
     */
    private static CreateIdleHandler createHandler = null;
    private static PreloadIdleHandler preloadHandler = null;
    private static boolean creating = false;
    /**
     * Wall-clock millis of the last actual preload; 0 means none yet and turns the 100-second
     * throttle off.
     */
    private static long lastPreloadTime = 0L;
    /**
     * Set only by destroy and never cleared; once it is true, scheduleCreate does nothing.
     */
    private static boolean destroyed = false;

    /**
     * 调度 WebViewEx 的创建任务，延迟到主线程空闲时执行。
     *
     * <p>仅在 Android P（API 28）及以上版本生效。</p>
     *
     * @param context 用于创建 WebViewEx 的 Context
     * @param delay 首次调度的延迟时间（毫秒）
     */
    public static void scheduleCreate(final Context context, long delay) {
        Logger.info("WebViewHandler", "init " + context + " " + webViewPool.size());
        if (!webViewPool.isEmpty() || destroyed) {
            return;
        }
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        // Clears pending create posts and any idle handler, so repeated calls leave only the
        // latest delay pending. Looper.myQueue() is the caller's queue, so this removal reaches
        // the idle handler only when the call is made on the main thread.
        mainHandler.removeCallbacksAndMessages(11);
        mainHandler.removeCallbacksAndMessages(13);
        if (createHandler != null) {
            Looper.myQueue().removeIdleHandler(createHandler);
            createHandler = null;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the main thread after delay ms and rechecks, because the pool may
                    // have been filled or memory used up while waiting.
                    if (!webViewPool.isEmpty() || !isMemoryAvailable(context)) {
                        return;
                    }
                    mainHandler.removeCallbacksAndMessages(13);
                    if (createHandler != null) {
                        Looper.myQueue().removeIdleHandler(createHandler);
                    }
                    CreateIdleHandler handler = new CreateIdleHandler(context);
                    Logger.info("WebViewHandler", "prepare create " + ("WebViewEx " + String.valueOf(context)));
                    // The idle handler fires the next time the main queue has no due messages.
                    Looper.myQueue().addIdleHandler(handler);
                    createHandler = handler;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 11, delay);
    }

    public static class CreateIdleHandler implements MessageQueue.IdleHandler {
        /**
         * Held weakly so that a pending idle handler does not keep an Activity alive; if the
         * context is collected, createWebView receives null and does nothing.
         */
        private final WeakReference<Context> contextRef;

        public CreateIdleHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public static void createWebView(Context context) {
            try {
                if (context != null && webViewPool.isEmpty() && !creating && isMemoryAvailable(context)) {
                    Logger.info("WebViewHandler", "invoke create WebViewEx");
                    // With take=false, obtainWebView builds the view on the application context
                    // and pools it. A preload follows only when the caller's context is not the
                    // Application itself.
                    if (obtainWebView(context, false) != null && !(context instanceof Application)) {
                        schedulePreload(context, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public boolean queueIdle() {
            try {
                final Context context = contextRef.get();
                // Replaces any earlier post with this token, so at most one creation run is
                // queued.
                mainHandler.removeCallbacksAndMessages(13);
                if (Build.VERSION.SDK_INT >= 28) {
                    // On API 28 and above, creation goes back onto the message queue as a
                    // zero-delay tokened post, so scheduleCreate can still cancel it.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createWebView(context);
                        }
                    }, 13, 0L);
                } else {
                    createWebView(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false removes this idle handler after one run, so creation is tried once
            // per schedule.
            return false;
        }
    }

    /**
     * 调度 WebViewEx 的预加载任务，延迟到主线程空闲时执行。
     *
     * <p>仅在 Android P（API 28）及以上版本生效，且两次预加载之间需间隔至少
     * 100 秒。预加载完成后会更新 {@link #lastPreloadTime}。</p>
     *
     * @param context 用于预加载 WebViewEx 的 Context
     * @param url 预加载时加载的 URL，为空时加载空白页面
     */
    public static void schedulePreload(final Context context, final String url) {
        Logger.info("WebViewHandler", "preload " + context + " " + webViewPool.size() + " ;url = " + url);
        long currentTime = System.currentTimeMillis();
        if (webViewPool.isEmpty()) {
            return;
        }
        // Allows one preload per 100 s: after a preload at time t, a call at t+60 s returns here,
        // while a call at t+120 s proceeds.
        if (lastPreloadTime != 0 && currentTime - lastPreloadTime < 100000) {
            return;
        }
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(12);
        if (preloadHandler != null) {
            Looper.myQueue().removeIdleHandler(preloadHandler);
            preloadHandler = null;
        }
        // Like scheduleCreate, this waits 1000 ms, then rechecks the pool and memory before
        // installing the idle handler; a later call replaces the pending one.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webViewPool.isEmpty() || !isMemoryAvailable(context)) {
                        return;
                    }
                    if (preloadHandler != null) {
                        Looper.myQueue().removeIdleHandler(preloadHandler);
                    }
                    PreloadIdleHandler handler = new PreloadIdleHandler(context, url);
                    Logger.info("WebViewHandler", "prepare preload " + ("WebViewEx url = " + url + " " + String.valueOf(context)));
                    Looper.myQueue().addIdleHandler(handler);
                    preloadHandler = handler;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 12, 1000L);
    }

    private static void addToPool(WebViewEx webViewEx) {
        // Rejects null, and rejects any view once the pool holds two or more; the contains check
        // ignores duplicates.
        if (webViewEx == null || webViewPool.size() > 1) {
            return;
        }
        if (!webViewPool.contains(webViewEx)) {
            Logger.info("WebViewHandler", "addWebViewExInstance: " + webViewEx);
            webViewPool.add(webViewEx);
        }
    }

    public static void setAllowWebViewPreload(boolean allow) {
        Logger.info("WebViewHandler", "setAllowWebViewPreload: " + allow);
    }

    /**
     * 检查当前设备内存是否足够，用于决定是否执行 WebView 的创建或预加载。
     * 要求内存不能处于低内存模式（lowMemory），且已用内存占总内存的比例
     * 不能超过 30%。低于 Android N（API 24）时返回 false。
     *
     * @param context 用于获取 ActivityManager 的 Context，为 null 时返回 false
     */
    public static boolean isMemoryAvailable(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            if (memoryInfo.lowMemory) {
                return false;
            }
            long totalMem = memoryInfo.totalMem;
            // Gives the fraction of RAM in use. With totalMem 8 GB and availMem 6 GB it is 0.25
            // and passes; with availMem 5 GB it is 0.375 and fails the 30% limit.
            double memoryUsage = ((double) (totalMem - memoryInfo.availMem)) / ((double) totalMem);
            Logger.info("WebViewHandler", "memoryUsage = " + memoryUsage);
            return !(memoryUsage > 0.3);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class PreloadIdleHandler implements MessageQueue.IdleHandler {
        private final WeakReference<Context> contextRef;
        private final String preloadUrl;

        public PreloadIdleHandler(Context context, String url) {
            contextRef = new WeakReference<>(context);
            preloadUrl = url;
        }

        @Override
        public boolean queueIdle() {
            try {
                Context context = contextRef.get();
                // Rechecked at idle time; a collected context makes isMemoryAvailable return
                // false, which skips the preload.
                if (isMemoryAvailable(context) && !webViewPool.isEmpty()) {
                    WebViewEx webViewEx = webViewPool.get(0);
                    // A view with back history has already been navigated, so the preload does not
                    // replace its page.
                    if (webViewEx != null && !webViewEx.canGoBack()) {
                        Logger.info("WebViewHandler", "invoke preload " + ("WebViewEx " + preloadUrl + " " + String.valueOf(context)));
                        if (preloadUrl != null && !preloadUrl.isEmpty()) {
                            webViewEx.loadUrl(preloadUrl);
                        } else {
                            // An empty or null URL still counts as a preload and updates
                            // lastPreloadTime.
                            webViewEx.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                        }
                        lastPreloadTime = System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 从池中获取 WebViewEx。
     *
     * <p>若 {@code take} 为 true，移除并返回池头的 WebViewEx；否则仅返回而不移除。
     * 若池为空，则创建一个新的 WebViewEx 实例，{@code take} 为 false 时将其放入池中。</p>
     *
     * @param context 用于创建新实例的 Context
     * @param take 是否从池中取走实例
     * @return WebViewEx 实例，context 为 null 或创建失败时返回 null
     */
    public static WebViewEx obtainWebView(Context context, boolean take) {
        try {
            if (webViewPool.isEmpty()) {
                if (context == null) {
                    return null;
                }
                // A pooled view is built on a MutableContextWrapper around the application
                // context, so it holds no Activity while it waits. A view taken directly uses the
                // caller's context and is never pooled.
                WebViewEx webViewEx = new WebViewEx(take ? context : new MutableContextWrapper(context.getApplicationContext()));
                webViewEx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (!take) {
                    addToPool(webViewEx);
                }
                return webViewEx;
            }
            if (take) {
                WebViewEx webViewEx = webViewPool.remove(0);
                // Swaps the wrapper's base to the caller's context, so the taken view's context
                // calls now reach that context.
                if (context != null && webViewEx.getContext() instanceof MutableContextWrapper) {
                    ((MutableContextWrapper) webViewEx.getContext()).setBaseContext(context);
                }
                return webViewEx;
            }
            // With take=false and a pooled view, this only peeks; the view stays in the pool.
            return webViewPool.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 释放所有 WebViewEx 资源，取消预加载和创建任务，清空等待池。
     */
    public static void releaseAll() {
        try {
            if (createHandler != null) {
                Looper.myQueue().removeIdleHandler(createHandler);
                createHandler = null;
            }
            if (preloadHandler != null) {
                Looper.myQueue().removeIdleHandler(preloadHandler);
                preloadHandler = null;
            }
            // A null token removes every post on mainHandler, including pending create and preload
            // posts.
            mainHandler.removeCallbacksAndMessages(null);
            Iterator<WebViewEx> it = webViewPool.iterator();
            while (it.hasNext()) {
                WebViewEx webViewEx = it.next();
                webViewEx.stopLoading();
                webViewEx.clearHistory();
                webViewEx.removeAllViews();
                webViewEx.destroy();
            }
            webViewPool.clear();
            // Resetting lastPreloadTime lets the first preload after a refill run without the 100
            // s wait.
            creating = false;
            lastPreloadTime = 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 彻底销毁 WebViewHandler，释放所有资源并标记为已销毁状态。
     * 调用后不再接受新的 WebViewEx 创建请求（{@link #destroyed} 为 true）。
     */
    public static void destroy() {
        releaseAll();
        // After this, scheduleCreate returns early, and schedulePreload also returns for as long
        // as the emptied pool stays empty.
        destroyed = true;
    }
}
