/*
 * Process-wide singleton that runs request work on a fixed-size background pool and posts
 * callbacks back to the main thread through a Handler. It also holds the signing key and the
 * default header map that each new Request snapshots when it is constructed.
 */
package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.netease.yofun.util.SdkInfo;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpDispatcher {
    private static HttpDispatcher instance = new HttpDispatcher();

    /**
     * Volatile because it is read on pool threads when a request signs its body; it starts as an
     * empty string.
     */
    private volatile String signKey;

    private final Handler mainHandler;
    private final ExecutorService executor;
    private Map<String, String> headers;

    private HttpDispatcher() {
        signKey = "";
        // Pool size is the processor count plus one; for example, 8 cores give 9 threads.
        int coreSize = Runtime.getRuntime().availableProcessors() + 1;
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newFixedThreadPool(coreSize);
    }

    public static HttpDispatcher getInstance() {
        return instance;
    }

    public String getSignKey() {
        return signKey;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void putHeader(String key, String value) {
        getHeaders().put(key, value);
    }

    @NonNull
    public Map<String, String> getHeaders() {
        // Filled from SdkInfo on first access; putHeader writes into this same map, so only
        // requests constructed afterwards see the new header.
        if (headers == null) {
            headers = SdkInfo.getDefaultHeaders();
        }
        return headers;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
