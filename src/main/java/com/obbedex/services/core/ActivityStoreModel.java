/*
 * Runs background work on one lazily created HandlerThread, whose Handler is exposed through
 * getIOHandler and the postIO methods. The thread is created on first request but only started in
 * onActivityCreated. The Handler is built from that thread's looper on first request, so
 * onActivityCreated has to run before the first getIOHandler or postIO call. onActivityDestroyed
 * schedules the thread's own shutdown on that same Handler. Both fields are cached and never
 * reset, so every caller shares one thread and one Handler.
 */
package com.obbedex.services.core;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.obbedex.services.external.hex.Logger;

public class ActivityStoreModel {

    private HandlerThread stashWorkerThread = null;

    private Handler stashWorkerHandler = null;

    /**
     * Built once from the worker looper and then reused; HandlerThread.getLooper yields no looper
     * until the thread has been started.
     */
    private Handler getWorkerHandler() {
        if (stashWorkerHandler == null) {
            final HandlerThread workerThread = this.getWorkerThread();
            if (workerThread != null) {
                stashWorkerHandler = new Handler(workerThread.getLooper());
            }
        }
        return stashWorkerHandler;
    }

    private HandlerThread getWorkerThread() {
        if (stashWorkerThread == null) {
            stashWorkerThread = new HandlerThread("mumu-sdk-worker");
        }
        return stashWorkerThread;
    }

    public Handler getIOHandler() {
        return getWorkerHandler();
    }

    /**
     * A second call reaches Thread.start on a thread that is already started, which throws; the
     * exception is only logged.
     */
    public void onActivityCreated() {
        try {
            final HandlerThread workerThread = this.getWorkerThread();
            if (workerThread != null) {
                workerThread.start();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onActivityDestroyed() {
        try {
            final Handler workerHandler = this.getWorkerHandler();
            if (workerHandler != null) {
                // quitSafely is only available from API 18
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The quit is posted to the worker itself, 2000 ms later, so tasks queued
                    // before it still run. On API levels below 18 the thread is left running.
                    workerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final HandlerThread workerThread = ActivityStoreModel.this.getWorkerThread();
                                if (workerThread != null) {
                                    workerThread.quitSafely();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A null runnable, or a missing Handler, means the task is silently dropped; the delayed
     * variant below behaves the same way.
     */
    public void postIO(Runnable runnable) {
        final Handler workerHandler = this.getWorkerHandler();
        if (runnable != null && workerHandler != null) {
            workerHandler.post(runnable);
        }
    }

    public void postIO(Runnable runnable, long milliseconds) {
        final Handler workerHandler = this.getWorkerHandler();
        if (runnable != null && workerHandler != null) {
            workerHandler.postDelayed(runnable, milliseconds);
        }
    }
}
