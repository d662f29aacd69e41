/*
 * Ends one fetch cycle after its listeners were notified, or at once if posting failed. It marks
 * the cycle finished, flushes any late result, frees pendingFetch, and restarts a fetch for
 * listeners that queued after the drain.
 */
package com.wellevia.framework.base.ad;

class CompletionRunnable implements Runnable {
    final TimeoutWatcher watcher;

    CompletionRunnable(TimeoutWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.timedOut.set(true);
        IAdvertiseId advertiseId = (IAdvertiseId) watcher.idHolder.get();
        watcher.handler.finishLateResult(watcher.context, watcher.accessType,
                advertiseId == null ? "" : advertiseId.getName(), watcher.startNanos,
                watcher.lateResult);
        // Clears the slot only if it still holds this cycle's task.
        watcher.handler.pendingFetch.compareAndSet(watcher.task, null);
        if (!watcher.handler.pendingListeners.isEmpty()) {
            watcher.handler.startFetch(watcher.context, watcher.accessType);
        }
    }
}
