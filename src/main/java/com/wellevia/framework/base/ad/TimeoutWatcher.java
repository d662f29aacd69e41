/*
 * Waits on the callback thread for the fetch task until the shared deadline, then settles one
 * result for the cycle. On timeout it falls back to a fresh cached result or the provider's own
 * result, and it cancels the provider unless a late result is still possible. It then drains all
 * queued listeners, commits the result to AdvertiseIdCache and posts it to the main thread, with
 * CompletionRunnable as cleanup. Fetch statistics are reported with the time elapsed since the
 * cycle started.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;

import com.wellevia.framework.base.log.SdkLog;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class TimeoutWatcher implements Runnable {
    final AdvertiseIdHandler handler;
    final long deadline;
    final FutureTask task;
    final AdvertiseIdHandler.ResultCache cache;
    final AtomicReference idHolder;
    final AtomicBoolean timedOut;
    final Context context;
    final BaseframeworkAccessType accessType;
    final long startNanos;
    final AtomicReference<AdvertiseIdHandler.CachedResult> lateResult;

    TimeoutWatcher(
            AdvertiseIdHandler handler,
            long deadline,
            FutureTask task,
            AdvertiseIdHandler.ResultCache cache,
            AtomicReference idHolder,
            AtomicBoolean timedOut,
            Context context,
            BaseframeworkAccessType accessType,
            long startNanos,
            AtomicReference<AdvertiseIdHandler.CachedResult> lateResult) {
        this.handler = handler;
        this.deadline = deadline;
        this.task = task;
        this.cache = cache;
        this.idHolder = idHolder;
        this.timedOut = timedOut;
        this.context = context;
        this.accessType = accessType;
        this.startNanos = startNanos;
        this.lateResult = lateResult;
    }

    @Override
    public void run() {
        AdvertiseIdListener.AdvertiseIdResult result;
        try {
            long waitNanos = deadline - System.nanoTime();
            if (waitNanos <= 0) {
                // The deadline may already be past, for example if the single callback thread was
                // busy; this is treated like a timeout from get.
                throw new TimeoutException("Time out");
            }
            result = (AdvertiseIdListener.AdvertiseIdResult) task.get(
                    waitNanos, TimeUnit.NANOSECONDS);
        } catch (TimeoutException ex) {
            AdvertiseIdHandler.CachedResult cachedResult = cache.getIfFresh(deadline);
            if (cachedResult != null) {
                result = cachedResult.result;
            } else {
                // idHolder is still null if selection has not finished, which gives a "Time out"
                // error with an empty source.
                result = handler.resultFromId((IAdvertiseId) idHolder.get());
            }
        } catch (Exception ex) {
            // Covers a task that threw (ExecutionException), was cancelled or was interrupted; the
            // source is left empty.
            result = handler.errorResult("", ex.getMessage());
        } finally {
            // When the cache is expired, the provider and task keep running so a callback after
            // the deadline can still be stored and reported as late. Otherwise both are stopped,
            // and cancel(true) interrupts FetchTask's wait.
            if (!cache.isExpired()) {
                IAdvertiseId advertiseId = (IAdvertiseId) idHolder.get();
                if (advertiseId != null) {
                    try {
                        advertiseId.cancel();
                    } catch (Exception ex) {
                        SdkLog.logException("Advertise ID provider cancel failed", ex);
                    }
                }
                task.cancel(true);
            }
        }
        // Listeners are taken only after the result is fixed; any queued from here on are left for
        // the follow-up fetch.
        final List<AdvertiseIdHandler.ListenerEntry> listeners = handler.drainListeners();

        Runnable completionBlock = new CompletionRunnable(this);
        boolean success = false;
        try {
            try {
                // A failed commit is logged and does not stop delivery to the listeners.
                AdvertiseIdCache.commit(context, accessType, result);
            } catch (Exception ex) {
                SdkLog.logException("Advertise ID cache commit failed", ex);
            }

            success = handler.notifyListeners(listeners, result, completionBlock);

            IAdvertiseId currentAdvertiseId = (IAdvertiseId) idHolder.get();
            String providerName = currentAdvertiseId == null ? "" : currentAdvertiseId.getName();
            OaidStatsReporter.reportFetchResult(
                    context, accessType, providerName, result,
                    TimeUnit.NANOSECONDS.toMillis(Math.max(0L, System.nanoTime() - startNanos)));
        } finally {
            // If posting failed or notifyListeners threw, the cleanup runs here so pendingFetch is
            // still released. After a successful post, the main thread runs it once the listeners
            // are done.
            if (!success) {
                completionBlock.run();
            }
        }
    }
}
