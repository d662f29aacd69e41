/*
 * Volley request that sends a flat string map as form parameters and parses the JSON reply into a
 * caller-given class with Gson. The Builder collects the URL, signature, listeners, response class
 * and a RequestCommon body, rejects any missing piece, and merges the body's map with a sign entry
 * into the parameters passed to RequestPro. On the response path, parseNetworkResponse decodes the
 * body with the response charset, logs timing from Android's sent and received headers, and turns
 * an empty body or any exception into an error result.
 */
package com.brimemex.fatigue.net;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.android.volley.plus.RequestPro;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.util.Logger;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends RequestPro<T> {
    private static final String SENT_MILLIS_HEADER = "X-Android-Sent-Millis";
    private static final String RECEIVED_MILLIS_HEADER = "X-Android-Received-Millis";

    private Class<T> responseClass;

    private static class RequestState<T> {
        /**
         * 1 is Volley's POST method constant, and no builder setter changes it.
         */
        private int method = 1;
        private String url;
        private String sign;
        private Response.Listener<T> successListener;
        private Response.ErrorListener errorListener;
        private Class<T> responseClass;
        private RequestCommon requestBody;
    }

    public static class Builder<T> {
        /**
         * The setters only record values; all validation is deferred to build.
         */
        private RequestState<T> params = new RequestState<>();

        public Builder<T> responseClass(Class<T> responseClass) {
            params.responseClass = responseClass;
            return this;
        }

        public Builder<T> url(String url) {
            params.url = url;
            return this;
        }

        public Builder<T> sign(String sign) {
            params.sign = sign;
            return this;
        }

        public Builder<T> successListener(Response.Listener<T> successListener) {
            params.successListener = successListener;
            return this;
        }

        public Builder<T> errorListener(Response.ErrorListener errorListener) {
            params.errorListener = errorListener;
            return this;
        }

        public Builder<T> requestBody(RequestCommon requestBody) {
            params.requestBody = requestBody;
            return this;
        }

        public GsonRequest<T> build() {
            // A null or empty url or sign fails here, since TextUtils.isEmpty treats null as
            // empty.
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

            //  create final requestBody
            Map<String, String> finalParams = new HashMap<>(11);
            // The body's map is copied first and sign is put last, so a body key named sign would
            // be overwritten by the signature.
            finalParams.putAll(params.requestBody.getMap());
            finalParams.put("sign", params.sign);

            return new GsonRequest<T>(params.method, params.url, finalParams, params.successListener, params.errorListener, params.responseClass);
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // An error whose message is exactly an empty string is replaced by a VolleyError without a
        // message; errors with a null or non-empty message get the default handling.
        if (null != volleyError.getMessage() && "".equals(volleyError.getMessage())) {
            return new VolleyError();
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // HttpHeaderParser.parseCharset reads the charset from Content-Type and falls back to
            // Volley's default when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            reportNetStatus(response);
            Logger.debug("FatiguePlatform", "[Net] parseNetworkResponse jsonString=" + jsonString);

            // An empty body becomes an error with an empty-string message instead of a null Gson
            // result.
            if (TextUtils.isEmpty(jsonString)) {
                return Response.error(new VolleyError(""));
            }

            // The response's cache headers are kept with the parsed object, so Volley's cache
            // rules apply to it.
            return Response.success(new Gson().fromJson(jsonString, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // Any failure, including charset or JSON syntax problems, reaches the error listener
            // as a ParseError that wraps the cause.
            return Response.error(new ParseError(e));
        }
    }


    private void reportNetStatus(NetworkResponse response) {
        try {
            long recvTime = System.currentTimeMillis();
            long sentTime = 0;
            if (response.headers != null &&
                    response.headers.containsKey(SENT_MILLIS_HEADER) &&
                    response.headers.containsKey(RECEIVED_MILLIS_HEADER)) {
                String recvString = response.headers.get(RECEIVED_MILLIS_HEADER);
                String sentString = response.headers.get(SENT_MILLIS_HEADER);
                if (null != recvString && null != sentString) {
                    recvTime = Long.parseLong(recvString);
                    sentTime = Long.parseLong(sentString);
                }
            }
            // When both headers are present, the delay is received minus sent, e.g. sent 1000 and
            // received 1250 give 250 ms; the value is only logged.
            int sendInterval = (int) (recvTime - sentTime);

            Logger.debug("FatiguePlatform", "[Net] uploadNetStatus netDelay=" + sendInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private GsonRequest(int method, String url,
               Map<String, String> params,
               Response.Listener<T> listener,
               Response.ErrorListener errorListener, Class<T> responseClass) {
        super(method, url, params, listener, errorListener);
        this.responseClass = responseClass;
    }
}
