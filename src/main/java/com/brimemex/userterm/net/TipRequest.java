/*
 * Provides a Volley request, built on RequestPro, that posts a form-style parameter map and parses
 * the reply body as JSON into a given class with Gson. The constructor is private, so instances
 * come only from TipRequestBuilder. The builder rejects a missing URL, sign, listener, response
 * class or body. It then merges the body's map with a "sign" entry to form the parameters. On
 * reply, the body is decoded with the charset from its headers and the round-trip delay is logged.
 * An empty body becomes an error response, and any other body is deserialized and returned
 * together with cache headers taken from the response. Network errors that carry an empty message
 * are replaced by a VolleyError with no message.
 */
package com.brimemex.userterm.net;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.android.volley.plus.RequestPro;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brimemex.fatigue.util.Logger;
import com.google.gson.Gson;
import com.brimemex.fatigue.bean.RequestCommon;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TipRequest<T> extends RequestPro<T> {

    private static final String LOG_TAG = "UserTerm Request";

    private static final String HEADER_SENT_MILLIS = "X-Android-Sent-Millis";
    private static final String HEADER_RECEIVED_MILLIS = "X-Android-Received-Millis";


    /**
     * Delay is received minus sent, for example 1250 − 1000 = 250 ms. Without both headers, sent
     * stays 0 and received is the current clock, so the logged value is that clock cast to int.
     */
    private void logDelay(NetworkResponse response) {
        try {
            long sentMillis = 0;
            long receivedMillis = System.currentTimeMillis();

            if (response.headers != null && response.headers.containsKey(HEADER_SENT_MILLIS) && response.headers.containsKey(HEADER_RECEIVED_MILLIS)) {
                String receivedMillisStr = response.headers.get(HEADER_RECEIVED_MILLIS);
                String sentMillisStr = response.headers.get(HEADER_SENT_MILLIS);
                if (receivedMillisStr != null && sentMillisStr != null) {
                    receivedMillis = Long.parseLong(receivedMillisStr);
                    sentMillis = Long.parseLong(sentMillisStr);
                }
            }

            Logger.debug(LOG_TAG, "delay = " + ((int) (receivedMillis - sentMillis)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        String str = volleyError.getMessage();
        // Only a non-null, exactly empty message is replaced; null or non-empty messages go to the
        // superclass unchanged.
        if (str != null && "".equals(str)) {
            return new VolleyError();
        }
        return super.parseNetworkError(volleyError);
    }

    /**
     * Set once by the constructor; Gson uses it as the target type for every parsed reply.
     */
    private Class<T> responseClass;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Volley's parseCharset falls back to ISO-8859-1 when the Content-Type header names no
            // charset.
            String jsonResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            logDelay(response);
            Logger.debug(LOG_TAG, "jsonString=" + jsonResponse);


            if (TextUtils.isEmpty(jsonResponse)) {
                // An empty body is reported as an error with an empty message rather than passed
                // to Gson.
                return Response.error(new VolleyError(""));
            }

            T responseObject = new Gson().fromJson(jsonResponse, responseClass);
            return Response.success(responseObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }


    private TipRequest(int method, String url, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> responseClass) {
        super(method, url, params, listener, errorListener);
        this.responseClass = responseClass;
    }

    /**
     * Holds the builder's values. The method starts as POST and no setter changes it, so every
     * built request is a POST.
     */
    private static class TipRequestParams<T> {
        private int method = Method.POST;
        private String url;
        private RequestCommon requestBody;
        private Response.Listener<T> successListener;
        private Response.ErrorListener errorListener;
        private String sign;
        private Class<T> responseClass;
    }

    /**
     * Package-private fluent builder; each setter stores one value and returns this for chaining.
     */
    static class TipRequestBuilder<T> {
        private TipRequestParams<T> params = new TipRequestParams<>();

        TipRequestBuilder<T> setUrl(String url) {
            params.url = url;
            return this;
        }

        TipRequestBuilder<T> setRequestBody(RequestCommon body) {
            params.requestBody = body;
            return this;
        }

        TipRequestBuilder<T> setSuccessListener(Response.Listener<T> listener) {
            params.successListener = listener;
            return this;
        }

        TipRequestBuilder<T> setErrorListener(Response.ErrorListener listener) {
            params.errorListener = listener;
            return this;
        }

        TipRequestBuilder<T> setSign(String sign) {
            params.sign = sign;
            return this;
        }

        TipRequestBuilder<T> setResponseClass(Class<T> responseClass) {
            params.responseClass = responseClass;
            return this;
        }

        /**
         * Checks run in this order and the first missing value throws IllegalArgumentException.
         * url and sign must also be non-empty, not just non-null.
         */
        TipRequest<T> build() {
            if (TextUtils.isEmpty(params.url)) {
                throw new IllegalArgumentException("url not set");
            }
            if (TextUtils.isEmpty(params.sign)) {
                throw new IllegalArgumentException("sign not set");
            }
            if (params.successListener == null) {
                throw new IllegalArgumentException("successListener not set");
            }
            if (params.errorListener == null) {
                throw new IllegalArgumentException("errorListener not set");
            }
            if (params.responseClass == null) {
                throw new IllegalArgumentException("responseClass not set");
            }
            if (params.requestBody == null) {
                throw new IllegalArgumentException("requestBody not set");
            }
            Map<String, String> commonMap = params.requestBody.getMap();
            // The body's entries are copied into a fresh map, so adding "sign" leaves the
            // RequestCommon's own map untouched.
            Map<String, String> requestMap = new HashMap<>(11);
            requestMap.putAll(commonMap);
            // Put after the copy, so a "sign" key already in the body's map is overwritten by the
            // computed signature.
            requestMap.put("sign", params.sign);

            return new TipRequest<T>(params.method, params.url, requestMap, params.successListener, params.errorListener, params.responseClass);
        }

    }
}
