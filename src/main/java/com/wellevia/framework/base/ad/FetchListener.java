/*
 * Receives a provider's callback for one FetchTask and stores the first result in the shared
 * cache. An on-time result wakes FetchTask, while a late one goes to the late-result slot.
 */
package com.wellevia.framework.base.ad;

class FetchListener implements AdvertiseIdListener {
    final FetchTask task;
    final IAdvertiseId advertiseId;

    FetchListener(FetchTask task, IAdvertiseId advertiseId) {
        this.task = task;
        this.advertiseId = advertiseId;
    }

    @Override
    public void onResult(AdvertiseIdListener.AdvertiseIdResult result) {
        AdvertiseIdListener.AdvertiseIdResult callbackResult = result == null
                ? task.handler.errorResult(advertiseId.getName(), "Empty result") : result;
        AdvertiseIdHandler.CachedResult cached = task.cache.store(callbackResult, task.deadline);
        // Null means this cycle already stored a result, so a repeated callback is ignored.
        if (cached == null) {
            return;
        }
        if (!cached.timedOut) {
            task.latch.countDown();
            return;
        }

        task.lateResult.compareAndSet(null, cached);
        // If the watcher's cycle has already ended, nobody else will collect the late result, so
        // it is finished here; otherwise CompletionRunnable does it.
        if (task.timedOut.get()) {
            task.handler.finishLateResult(task.context, task.accessType, advertiseId.getName(),
                    task.startNanos, task.lateResult);
        }
    }
}
