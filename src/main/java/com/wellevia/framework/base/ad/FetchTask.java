/*
 * Runs on the fetch pool. It selects a provider, asks it for the ID and blocks until either the
 * on-time callback or the deadline. TimeoutWatcher reads the value returned here through
 * FutureTask.get. If nothing arrived in time, the task falls back to the provider's own result or
 * a timeout error.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class FetchTask implements Callable<AdvertiseIdListener.AdvertiseIdResult> {
    final AdvertiseIdHandler handler;
    final Context context;
    final BaseframeworkAccessType accessType;
    final AtomicReference idHolder;
    final long deadline;
    final AdvertiseIdHandler.ResultCache cache;
    final CountDownLatch latch;
    final AtomicReference<AdvertiseIdHandler.CachedResult> lateResult;
    final AtomicBoolean timedOut;
    final long startNanos;

    FetchTask(
            AdvertiseIdHandler handler,
            Context context,
            BaseframeworkAccessType accessType,
            AtomicReference idHolder,
            long deadline,
            AdvertiseIdHandler.ResultCache cache,
            CountDownLatch latch,
            AtomicReference<AdvertiseIdHandler.CachedResult> lateResult,
            AtomicBoolean timedOut,
            long startNanos) {
        this.handler = handler;
        this.context = context;
        this.accessType = accessType;
        this.idHolder = idHolder;
        this.deadline = deadline;
        this.cache = cache;
        this.latch = latch;
        this.lateResult = lateResult;
        this.timedOut = timedOut;
        this.startNanos = startNanos;
    }

    /**
     * Selection runs outside the try, so a selectImpl exception reaches TimeoutWatcher as an
     * ExecutionException and becomes an error with an empty source.
     */
    @Override
    public AdvertiseIdListener.AdvertiseIdResult call() {
        // 实例 Advertise ID提供者
        IAdvertiseId advertiseId = AdvertiseIDImplFactory
                .selectImpl(context, accessType, handler.fetchExecutor);
        // Published before the fetch begins so the watcher can name, cancel or query the provider
        // while this task is still blocked.
        idHolder.set(advertiseId);

        // 设置全局超时时间
        if (advertiseId instanceof AdvertiseIdFetcher) {
            // setTimeoutMillis takes milliseconds; deadline is an absolute nanoTime, so the time
            // left is passed.
            ((AdvertiseIdFetcher) advertiseId).setTimeoutMillis(
                    TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime()));
        }

        try {
            advertiseId.getAdvertiseId(context, new FetchListener(this, advertiseId));
            // 剩余等待时间
            long waitNanos = deadline - System.nanoTime();
            // A non-positive waitNanos skips the wait. A true from await means the latch was
            // counted down, which only an on-time store does, so cache.get() is non-null here.
            if (waitNanos > 0 && latch.await(waitNanos, TimeUnit.NANOSECONDS)) {
                // 截止时间前已收到回调
                return cache.get().result;
            }
            // Picks up a result stored between the await timing out and now, provided its
            // timestamp is not past the deadline; otherwise this marks the cache expired.
            AdvertiseIdHandler.CachedResult cachedResult = cache.getIfFresh(deadline);
            if (cachedResult != null) {
                return cachedResult.result;
            }
            return handler.resultFromId(advertiseId);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag, which TimeoutWatcher's cancel(true) can trigger, before
            // returning an error result.
            Thread.currentThread().interrupt();
            return handler.errorResult(advertiseId.getName(), "Interrupted");
        } catch (Exception ex) {
            // A provider exception becomes a failure result carrying its message instead of
            // reaching FutureTask.
            return handler.errorResult(advertiseId.getName(), ex.getMessage());
        }
    }
}
