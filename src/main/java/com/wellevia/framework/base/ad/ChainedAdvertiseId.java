/*
 * Combines two ID providers into one. On the executor it asks first, waits a bounded time, and
 * falls back to second unless first returned a successful, valid ID. If first fails, that failure
 * is stored so getResult can expose it as a partial result while second is still running. done
 * records that a final result has been delivered, and cancel stops both providers.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 先走 first（MIIT），拿不到合法 ID 再走 second（厂商）。first 最多占用一半的超时时间。
 * 名称为 "first>second"，OaidStatsReporter 依此解析策略。
 */
public class ChainedAdvertiseId implements IAdvertiseId, AdvertiseIdFetcher {

    private final IAdvertiseId first;
    private final IAdvertiseId second;
    private final Executor executor;
    /**
     * Read when the task runs, so a call to setTimeoutMillis made before the executor starts the
     * task still applies.
     */
    private volatile long timeoutMillis = AdvertiseIdHandler.TIME_OUT;
    /** first 失败的结果，second 仍在进行时作为部分结果 */
    private final AtomicReference<AdvertiseIdListener.AdvertiseIdResult> firstFailure = new AtomicReference<>();
    private volatile boolean done;

    public ChainedAdvertiseId(IAdvertiseId first, IAdvertiseId second, Executor executor) {
        this.first = first;
        this.second = second;
        this.executor = executor;
    }

    @Override
    public String getName() {
        return first.getName() + ">" + second.getName();
    }

    @Override
    public void getAdvertiseId(final Context context, final AdvertiseIdListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final AtomicReference<AdvertiseIdListener.AdvertiseIdResult> firstResult = new AtomicReference<>();
                final CountDownLatch latch = new CountDownLatch(1);
                first.getAdvertiseId(context, new AdvertiseIdListener() {
                    @Override
                    public void onResult(AdvertiseIdResult result) {
                        // Only the first callback counts. Providers may call back more than once,
                        // and later calls are ignored.
                        if (firstResult.compareAndSet(null, result)) {
                            latch.countDown();
                        }
                    }
                });
                try {
                    // Example: a timeoutMillis of 3000 waits up to 1500 ms. A value of 0 or 1
                    // halves to 0, so first only counts if it answered synchronously inside
                    // getAdvertiseId.
                    latch.await(Math.max(0L, timeoutMillis / 2), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the chain goes on with whatever first
                    // has delivered so far.
                    Thread.currentThread().interrupt();
                }
                AdvertiseIdListener.AdvertiseIdResult result = firstResult.get();
                if (result != null && result.isSuccess() && OaidValidator.isValid(result.getAdvertiseID())) {
                    done = true;
                    listener.onResult(result);
                    return;
                }
                // first is cancelled before second starts. A late answer from first can still fill
                // firstResult, but nothing reads it any more.
                first.cancel();
                final String firstMsg = result == null ? first.getName() + " gave no result" : result.getErrorMsg();
                firstFailure.set(new AdvertiseIdListener.AdvertiseIdResult(getName(), false, "",
                        "Time out; " + first.getName() + ": " + firstMsg));
                second.getAdvertiseId(context, new AdvertiseIdListener() {
                    @Override
                    public void onResult(AdvertiseIdResult result) {
                        done = true;
                        // A failing second result is rebuilt to carry both error messages. A
                        // success or a null passes through without validation.
                        if (result != null && !result.isSuccess()) {
                            result = new AdvertiseIdResult(result.getSource(), false, "",
                                    "both providers failed: " + firstMsg + "; " + result.getErrorMsg());
                        }
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        first.cancel();
        second.cancel();
    }

    /**
     * first 已失败、second 尚未回调时，返回带 first 失败原因的超时结果
     */
    @Override
    public AdvertiseIdListener.AdvertiseIdResult getResult() {
        // done is never cleared, so once any final result has been delivered this returns null.
        return done ? null : firstFailure.get();
    }

    @Override
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
