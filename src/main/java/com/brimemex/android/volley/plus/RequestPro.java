/*
 * Base Volley request that keeps the caller's param map and hands each parsed result to one
 * listener. Subclasses supply the parsing.
 */
package com.brimemex.android.volley.plus;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * Volley request whose params are posted as a form body; the parsed result goes to the listener.
 * Subclasses parse the response.
 */
public abstract class RequestPro<T> extends Request<T> {
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public RequestPro(int method, String url, Map<String, String> params,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is returned as given, and Volley encodes it into the form body for methods that
        // carry one.
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed, and the parsed result is then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
