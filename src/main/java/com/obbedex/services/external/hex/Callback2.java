/*
 * Receives an asynchronous result or exception on a worker thread.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.WorkerThread;

/**
 * 异步回调（非主线程）
 */
public interface Callback2<T> {

    @WorkerThread
    void onFinish(T result);

    @WorkerThread
    void onException(Exception e);

}
