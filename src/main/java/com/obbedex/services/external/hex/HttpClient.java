/*
 * Keeps one HttpClient per name in a static map, so every getInstance call with the same name
 * shares one default callback. send runs execute either on ApiClient's worker or inline; execute
 * calls connect up to retryCount + 1 times, then offers the outcome to the request's callback and,
 * if that one is absent or returns false, to the default callback set by init. connect always adds
 * JSON headers and goes through HttpUtils.request with a 10-second connect and read timeout.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 按名字区分的 HTTP 客户端 (支付 SDK 使用 "UniMatrixSDK")。A request runs on a worker thread
 * (ApiClient.execute) when async, else on the caller's; a failed connection is tried again
 * retryCount more times. The response goes to the request's callback, then, unless that one
 * handled it, to the client's own callback.
 */
public class HttpClient {

    private static final int TIMEOUT_MS = 10000;

    private static final Map<String, HttpClient> clients = new HashMap<>();

    private final String name;

    private HttpResponseCallback defaultCallback;

    private HttpClient(String name) {
        this.name = name;
    }

    /**
     * Synchronized on the class, so two threads asking for a new name get the same instance;
     * entries are never removed.
     */
    public static synchronized HttpClient getInstance(String name) {
        HttpClient client = clients.get(name);
        if (client == null) {
            client = new HttpClient(name);
            clients.put(name, client);
        }
        return client;
    }

    public static HttpRequest newRequest() {
        return new HttpRequest();
    }

    /**
     * Sets the client's own callback; the client needs nothing from the context.
     */
    public synchronized void init(Context context, HttpResponseCallback callback) {
        this.defaultCallback = callback;
    }

    /**
     * Drops the client's callback; requests already sent still finish.
     */
    public synchronized void release() {
        this.defaultCallback = null;
    }

    public void send(final HttpRequest request) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        };
        // async is true by default; with false the network call blocks the calling thread, and
        // Android forbids network I/O on the main thread.
        if (request.async) {
            ApiClient.execute(task);
        } else {
            task.run();
        }
    }

    private void execute(HttpRequest request) {
        String response = null;
        String error = null;
        // retryCount 2 gives attempts 0, 1 and 2, and a negative count still gives one attempt.
        // Only an IOException leads to another attempt; an error reply body from HttpUtils counts
        // as a response.
        for (int attempt = 0; attempt <= Math.max(0, request.retryCount); attempt++) {
            try {
                response = connect(request);
                // Cleared so a success after failed attempts reports no error.
                error = null;
                break;
            } catch (IOException e) {
                error = e.toString();
                PayLog.warn(name + " " + request.requestKey + " attempt " + attempt + " fail: " + error);
            }
        }
        // The request's callback goes first; when every attempt failed, response is null and error
        // holds the text of the last exception.
        boolean handled = request.callback != null && request.callback.onResponse(response, error);
        HttpResponseCallback fallback;
        // Read under the same lock init and release take, so the call sees either the old or the
        // new callback.
        synchronized (this) {
            fallback = defaultCallback;
        }
        if (!handled && fallback != null) {
            fallback.onResponse(response, error);
        }
    }

    private static String connect(HttpRequest request) throws IOException {
        // Copied so the request's own header map stays untouched; Accept always overrides a
        // caller's value.
        Map<String, String> headers = new HashMap<>(request.headers);
        headers.put("Accept", "application/json");
        byte[] body = null;
        if (request.body != null) {
            // Set only when there is a body; HttpUtils writes the body only for POST.
            headers.put("Content-Type", "application/json; charset=UTF-8");
            body = request.body.getBytes("UTF-8");
        }
        // Only the exact string POST sends a POST; any other method, lowercase post included, goes
        // out as GET.
        return HttpUtils.request("POST".equals(request.method) ? HttpUtils.POST : HttpUtils.GET, request.url,
                headers, body, TIMEOUT_MS, TIMEOUT_MS);
    }

    public static class HttpRequest {

        public String method = "GET";

        public String url;

        public boolean async = true;

        /**
         * 连接失败后的重试次数
         */
        public int retryCount = 0;

        /**
         * Names the request in the log.
         */
        public String requestKey;

        public HttpResponseCallback callback;

        private String body;

        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            // null becomes an empty map so connect can always copy it.
            this.headers = headers != null ? headers : new HashMap<String, String>();
        }
    }
}
