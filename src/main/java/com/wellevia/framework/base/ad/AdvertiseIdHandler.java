/*
 * Coordinates one advertising-ID fetch at a time for any number of callers. getAdvertiseID queues
 * a listener and starts a fetch unless pendingFetch already holds one. startFetch runs a FetchTask
 * on the cached pool and a TimeoutWatcher on the single callback thread; the two share a
 * ResultCache, a latch, a timed-out flag and a late-result slot. The watcher drains every queued
 * listener, and notifyListeners hands one result to all of them on the main thread. A result that
 * arrives after the deadline is committed and reported separately through finishLateResult.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.framework.base.log.SdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 广告ID处理器，负责调度和执行广告ID的获取操作
 *
 * 特性:
 * - 单例模式，保证全局唯一实例
 * - 异步获取广告ID，不阻塞主线程
 * - 超时控制机制，防止长时间等待
 * - 结果缓存
 * - 支持多监听器，一次获取通知所有等待者
 */
public class AdvertiseIdHandler {

    /**
     * 获取广告ID超时时间(毫秒)
     */
    public static final int TIME_OUT = 2000;

    private static final AdvertiseIdHandler INSTANCE = new AdvertiseIdHandler();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs each FetchTask and is also passed to providers through getExecutor. As a cached pool it
     * adds threads on demand instead of queueing behind a slow task.
     */
    final ExecutorService fetchExecutor = Executors.newCachedThreadPool();
    /**
     * One thread runs every TimeoutWatcher and every late-result job in submission order, so a
     * late job queued while a watcher is blocking starts only after that watcher returns.
     */
    private final Executor callbackExecutor = Executors.newSingleThreadExecutor();

    /**
     * Non-null from the start of a fetch cycle until its CompletionRunnable clears it; while it is
     * set, new callers only queue their listener.
     */
    final AtomicReference<FutureTask<AdvertiseIdListener.AdvertiseIdResult>> pendingFetch
            = new AtomicReference<>();
    /**
     * Listeners wait here until a TimeoutWatcher drains them. Any added after that drain are
     * served by the follow-up fetch that CompletionRunnable starts.
     */
    final ConcurrentLinkedQueue<ListenerEntry> pendingListeners = new ConcurrentLinkedQueue<>();

    private AdvertiseIdHandler() {}

    public static AdvertiseIdHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 获取广告ID
     *
     * @param context 上下文
     * @param accessType 访问类型
     * @param listener 获取结果监听器
     */
    public void getAdvertiseID(
            Context context, BaseframeworkAccessType accessType, AdvertiseIdListener listener) {
        // 入列
        pendingListeners.add(new ListenerEntry(listener));
        // 执行
        startFetch(context.getApplicationContext(), accessType);
    }

    Executor getExecutor() {
        return fetchExecutor;
    }

    /**
     * The early return is only a fast path. The compareAndSet below stops two racing callers from
     * both starting a cycle; the loser's queued listener is served by the winner, and its own task
     * is never run.
     */
    void startFetch(Context context, BaseframeworkAccessType accessType) {
        if (pendingFetch.get() != null) {
            return;
        }

        final long startNanos = System.nanoTime();
        // Absolute deadline on the nanoTime clock: a start of S gives S + 2,000,000,000 ns, shared
        // unchanged by the task, watcher and cache.
        final long deadline = startNanos + TimeUnit.MILLISECONDS.toNanos(TIME_OUT);
        // Receives the provider once FetchTask has selected it, and stays null until then or if
        // selection throws.
        final AtomicReference idHolder = new AtomicReference();
        final ResultCache cache = new ResultCache();
        // Set by CompletionRunnable once the watcher's cycle has ended; a late callback checks it
        // to learn whether it must finish itself.
        final AtomicBoolean timedOut = new AtomicBoolean(false);
        // Holds at most one after-deadline result until finishLateResult takes it.
        final AtomicReference<CachedResult> lateResult = new AtomicReference<>();
        // Counted down only by an on-time callback, which releases FetchTask's wait early.
        final CountDownLatch latch = new CountDownLatch(1);

        // 创建fetch任务
        final FutureTask<AdvertiseIdListener.AdvertiseIdResult> task =
                new FutureTask<>(new FetchTask(this, context, accessType, idHolder, deadline, cache,
                        latch, lateResult, timedOut, startNanos));

        // 设置执行队列
        if (pendingFetch.compareAndSet(null, task)) {
            // 异步执行
            fetchExecutor.execute(task);
            // The watcher alone drains the listeners and, through CompletionRunnable, clears
            // pendingFetch again.
            callbackExecutor.execute(new TimeoutWatcher(this, deadline, task, cache, idHolder,
                    timedOut, context, accessType, startNanos, lateResult));
        }
    }

    /**
     * poll removes entries one at a time, so each queued entry reaches exactly one drain even
     * while other threads add listeners; an empty queue yields an empty list.
     */
    final List<ListenerEntry> drainListeners() {
        List<ListenerEntry> listeners = new ArrayList<>();
        for (ListenerEntry entry; (entry = pendingListeners.poll()) != null;) {
            listeners.add(entry);
        }
        return listeners;
    }

    /**
     * Returns Handler.post's result. False means nothing was queued, so neither the listeners nor
     * cleanupBlock will run and the caller must run the cleanup itself.
     */
    final boolean notifyListeners(
            List<ListenerEntry> listeners,
            AdvertiseIdListener.AdvertiseIdResult result,
            Runnable cleanupBlock) {
        return mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkLog.logStep("getOaidAsync", "listeners size", String.valueOf(listeners.size()));
                    for (ListenerEntry entry : listeners) {
                        AdvertiseIdListener listener = entry.listener;
                        if (listener != null) {
                            // An exception from one listener is logged and the rest still get the
                            // result; cleanupBlock runs in the finally either way.
                            try {
                                listener.onResult(result);
                            } catch (Exception ex) {
                                SdkLog.logException("Advertise ID listener callback failed", ex);
                            }
                        }
                    }
                } finally {
                    cleanupBlock.run();
                }
            }
        });
    }

    final void finishLateResult(
            final Context context,
            final BaseframeworkAccessType accessType,
            final String providerName,
            final long startNanos,
            final AtomicReference<CachedResult> lateResult) {
        // getAndSet(null) lets only the first of the two possible callers, the late callback or
        // CompletionRunnable, handle a given late result.
        final CachedResult cachedResult = lateResult.getAndSet(null);
        if (cachedResult == null) {
            return;
        }
        try {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean commitSuccess = false;
                    // Only a successful result with an ID that AdvertiseIdCache accepts is
                    // committed, but every late result is reported, with commitSuccess telling
                    // whether the commit happened.
                    if (isValidResult(cachedResult.result)) {
                        try {
                            AdvertiseIdCache.commit(context, accessType, cachedResult.result);
                            commitSuccess = true;
                        } catch (Exception ex) {
                            SdkLog.logException("Late Advertise ID cache commit failed", ex);
                        }
                    }
                    OaidStatsReporter.reportLateFetchResult(
                            context, accessType, providerName, cachedResult.result,
                            TimeUnit.NANOSECONDS.toMillis(Math.max(0L, cachedResult.timestamp - startNanos)),
                            commitSuccess);
                }
            });
        } catch (Exception ex) {
            // If execute throws, the late result is only logged, because its slot was already
            // emptied above.
            SdkLog.logException("Late Advertise ID completion dispatch failed", ex);
        }
    }

    private boolean isValidResult(AdvertiseIdListener.AdvertiseIdResult result) {
        return result != null
                && result.isSuccess()
                && AdvertiseIdCache.isValidId(result.getAdvertiseID());
    }

    /**
     * Builds a failure result with an empty ID; source is the provider name or empty.
     */
    AdvertiseIdListener.AdvertiseIdResult errorResult(String source, String errorMsg) {
        return new AdvertiseIdListener.AdvertiseIdResult(source, false, "", errorMsg);
    }

    /**
     * Used when no callback result is usable by the deadline. An AdvertiseIdFetcher may still hold
     * a result of its own; otherwise the outcome is a "Time out" error, with an empty source when
     * the provider is null.
     */
    AdvertiseIdListener.AdvertiseIdResult resultFromId(IAdvertiseId advertiseId) {
        if (advertiseId instanceof AdvertiseIdFetcher) {
            AdvertiseIdListener.AdvertiseIdResult result =
                    ((AdvertiseIdFetcher) advertiseId).getResult();
            if (result != null) {
                return result;
            }
        }
        return errorResult(advertiseId != null ? advertiseId.getName() : "", "Time out");
    }

    static class ListenerEntry {

        /**
         * 获取广告ID结果回调
         */
        protected AdvertiseIdListener listener;

        public ListenerEntry(AdvertiseIdListener listener) {
            this.listener = listener;
        }
    }

    /**
     * timestamp is the nanoTime at which ResultCache stored the result; the late elapsed time is
     * measured from it.
     */
    static final class CachedResult {
        final AdvertiseIdListener.AdvertiseIdResult result;
        final long timestamp;
        /**
         * 结果是否在截止时间之后才回调
         */
        final boolean timedOut;

        CachedResult(AdvertiseIdListener.AdvertiseIdResult result, long timestamp, boolean timedOut) {
            this.result = result;
            this.timestamp = timestamp;
            this.timedOut = timedOut;
        }
    }

    /**
     * Keeps the first result a provider reports in one fetch cycle and ignores later stores.
     * expired is sticky: once a late store or a failed getIfFresh sets it, every later store is
     * flagged as a timeout callback.
     */
    static final class ResultCache {
        private CachedResult result;
        private boolean expired;

        synchronized CachedResult store(AdvertiseIdListener.AdvertiseIdResult result,
                                        long deadline) {
            if (this.result != null) {
                return null;
            }
            long now = System.nanoTime();
            // With deadline D, a store at D minus 1 ms is on time. A store at D plus 100 ms is
            // late, and so is any store after getIfFresh has already returned null.
            boolean isTimeoutCallback = expired || now > deadline;
            if (isTimeoutCallback) {
                expired = true;
            }
            CachedResult cached = new CachedResult(result, now, isTimeoutCallback);
            this.result = cached;
            return cached;
        }

        synchronized boolean isExpired() {
            return expired;
        }

        /**
         * Returns the stored result only if it was stored at or before the deadline. Otherwise it
         * marks the cache expired, even when nothing was stored, so any callback that comes
         * afterwards is treated as late.
         */
        synchronized CachedResult getIfFresh(long deadline) {
            CachedResult cached = result;
            if (cached != null && cached.timestamp <= deadline) {
                return cached;
            }
            expired = true;
            return null;
        }

        synchronized CachedResult get() {
            return result;
        }
    }
}
