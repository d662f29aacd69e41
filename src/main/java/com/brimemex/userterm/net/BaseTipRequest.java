/*
 * Runs one tip request from start to finish. A subclass supplies the body through getRequest and
 * handles the outcome. execute hands the body, app key, URL and response class to a
 * TipRequestSender. The sender's callbacks route a parsed reply to handleResponse and a failure to
 * handleError. Either path then calls onFinished, which stops the sender's queue.
 */
package com.brimemex.userterm.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.bean.RequestCommon;

public abstract class BaseTipRequest<T> {

    private static final String LOG_TAG = "d";

    private TipRequestSender sender;
    private String appKey;
    private String url;
    private Class<T> responseClass;

    public BaseTipRequest(Context context, String appKey, String url, Class<T> responseClass) {
        this.appKey = appKey;
        this.url = url;
        this.responseClass = responseClass;
        // Each request object builds its own sender, and with it its own Volley request queue,
        // rather than sharing one.
        sender = new TipRequestSender(context);
    }

    /**
     * Called again on every send, so a subclass can return the body it holds; TipRequestSender
     * then stamps it with timestamp and device data.
     */
    public abstract RequestCommon getRequest();

    private void send() {
        sender.enqueue(url, getRequest(), appKey, responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                handleResponse(response);
                onFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A null error only skips the logging; handleError is still called with the same
                // null value.
                if (volleyError != null) {
                    if (volleyError.networkResponse != null) {
                        Logger.debug(LOG_TAG, "statusCode = " + volleyError.networkResponse.statusCode);
                    }
                    Logger.debug(LOG_TAG, "volleyErrorCode = " + ErrorCodeMapper.getErrorCode(volleyError) + ", volleyError = " + volleyError.getMessage());
                }
                // The subclass callback runs before onFinished stops the queue, so it sees the
                // result while the request is still live.
                handleError(volleyError);
                onFinished();
            }
        });
    }

    public void execute() {
        send();
    }

    protected abstract void handleResponse(T response);

    protected abstract void handleError(VolleyError volleyError);

    /**
     * The null check means stop runs only when a sender exists.
     */
    void onFinished() {
        if (sender != null) {
            sender.stop();
        }
    }
}
