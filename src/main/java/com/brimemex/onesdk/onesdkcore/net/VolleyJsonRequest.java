/*
 * A Volley request, through RequestPro, that sends a string map as its body and turns the reply
 * into an object of responseClass with Gson. RequestBuilder collects the constructor arguments and
 * build() passes them straight through; ApiClient extends this class and uses the same
 * constructor. parseNetworkResponse runs on Volley's network thread and returns either a success
 * carrying the parsed object and cache headers, or a ParseError, which Volley routes to
 * errorListener instead of listener.
 */
package com.brimemex.onesdk.onesdkcore.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brimemex.android.volley.plus.RequestPro;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 表单 POST（参数见 ParamsEncoder），应答 JSON 解析为 responseClass，结果在主线程交付
 */
public class VolleyJsonRequest<T> extends RequestPro<T> {

    private final Class<T> responseClass;

    VolleyJsonRequest(int method, String url, Map<String, String> body, Class<T> responseClass,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.responseClass = responseClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, or UTF-8 when none is given;
            // an unknown charset name throws and ends in the catch below.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            T result = new Gson().fromJson(json, responseClass);
            // Gson yields null for an empty body, so an empty reply becomes a ParseError holding
            // the raw response rather than a null success.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    public static class RequestBuilder<T> {
        /**
         * Defaults to POST like ApiClient.Builder; the other fields stay null until set.
         */
        private int method = Method.POST;
        private String url;
        private Map<String, String> body;
        private Class<T> responseClass;
        private Response.Listener<T> listener;
        private Response.ErrorListener errorListener;

        public RequestBuilder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        public RequestBuilder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder<T> setBody(Map<String, String> body) {
            this.body = body;
            return this;
        }

        public RequestBuilder<T> setResponseClass(Class<T> responseClass) {
            this.responseClass = responseClass;
            return this;
        }

        public RequestBuilder<T> setListener(Response.Listener<T> listener) {
            this.listener = listener;
            return this;
        }

        public RequestBuilder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public VolleyJsonRequest<T> build() {
            return new VolleyJsonRequest<>(method, url, body, responseClass, listener, errorListener);
        }
    }
}
