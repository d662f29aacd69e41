/*
 * Performs one JSON HTTP call and delivers a typed result. send() queues run() on the dispatcher
 * pool. run() builds the URL and JSON body, optionally signs the body, reads the response, and
 * maps it to a parsed response object or an error code. Both outcomes are posted back to the main
 * thread, where they go to mSuccess or mFail; when there is no fail callback, a toast is shown
 * instead.
 */
package com.netease.yofun.network.request;

import android.net.Uri;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.yofun.core.ErrorCodeHandler;
import com.netease.yofun.util.SignUtils;
import com.netease.yofun.util.JsonUtils;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.HttpDispatcher;
import com.netease.yofun.network.data.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request<T extends Response> {

    /**
     * Connect and read timeouts are each 5000 ms; a timeout surfaces as an exception and is
     * reported as 9003.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 5 * 1000;

    private static final String TAG = "HttpRequest";

    public static final String GET = "GET";
    public static final String POST = "POST";

    private final String mUrl;
    private final String mMethod;
    /**
     * Elapsed times in the logs are measured from construction, so they include the time spent
     * waiting in the pool queue.
     */
    private final long mCreateTimeMs;
    /**
     * A copy of the dispatcher headers taken at construction; later dispatcher changes do not
     * reach this request, and run() adds the sign header here.
     */
    protected final Map<String, String> mHeader;
    protected Map<String, Object> mContent;
    protected Success<T> mSuccess;
    protected Fail mFail;

    /**
     * Volatile because cancel() is called from another thread while run() reads it on a pool
     * thread.
     */
    private volatile boolean mStop = false;
    protected boolean mSign = false;

    private Class<T> mResponseClass;

    @SuppressWarnings("unchecked")
    public Request(String url, String method) {
        mCreateTimeMs = System.currentTimeMillis();
        mHeader = new HashMap<>(HttpDispatcher.getInstance().getHeaders());
        mContent = null;
        mUrl = url;
        mMethod = method;

        // The response type comes from the subclass's generic superclass. For example, a subclass
        // declared with Request<LoginResponse> as its superclass yields LoginResponse, while a
        // plain new Request<X>(...) sees Object as its superclass and falls back to
        // Response.class.
        final Type type = this.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            mResponseClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        } else {
            mResponseClass = (Class<T>) Response.class;
        }
    }

    @SuppressWarnings("unchecked")
    public T test() {
        return null;
    }

    @WorkerThread
    private void fail(final int code, final String msg) {
        Lgs.v(TAG, mUrl, "fail", code, msg);
        HttpDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mFail != null) {
                    mFail.onFail(code, msg);
                } else {
                    Toast.makeText(Api.getInstance().getApplication(),
                            String.format(Locale.getDefault(), "%s[错误#%s]", msg, code),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                Lgs.e(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl, code, msg);
            }
        });
    }

    @WorkerThread
    private void success(final T response) {
        HttpDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mSuccess != null) {
                    mSuccess.onSuccess(response);
                }
                Lgs.v(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl);
            }
        });
    }

    /**
     * The flag is checked twice, before connecting and after a 2xx/3xx response. A cancel during
     * transfer still sends the request but reports 9002 instead of parsing, and an error status
     * ignores the flag.
     */
    public void cancel() {
        mStop = true;
    }

    @WorkerThread
    public void run() {
        HttpURLConnection connection = null;
        BufferedReader r = null;
        try {
            if (mStop) {
                fail(9002, "");
                return;
            }

            String url = mUrl;
            if (GET.equals(mMethod) && mContent != null && !mContent.isEmpty()) {
                Uri.Builder builder = Uri.parse(mUrl).buildUpon();
                for (String key : mContent.keySet()) {
                    builder.appendQueryParameter(key, String.valueOf(mContent.get(key)));
                }
                url = builder.build().toString();
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mMethod);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);

            // The JSON body is built for every method, because signing uses it even when it is not
            // sent.
            JSONObject content = new JSONObject();
            if (mContent != null) {
                for (String key : mContent.keySet()) {
                    Object value = mContent.get(key);
                    // Any other value type, including Boolean or null, throws; the catch below
                    // then reports 9003 with the message illegal request content.
                    if (value instanceof Number || value instanceof CharSequence || value instanceof JSONObject || value instanceof JSONArray) {
                        content.put(key, value);
                    } else if (value instanceof Map){
                        content.put(key, new JSONObject((Map) value));
                    } else if (value instanceof List){
                        content.put(key, new JSONArray((List) value));
                    } else {
                        throw new IllegalArgumentException("illegal request content");
                    }
                }
            }

            // A null content gives an empty body string, while an empty map gives {}, which is
            // still written for POST.
            String req = mContent == null ? "" : content.toString();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // The signature covers exactly the body string, using the key the dispatcher holds at
            // run time.
            if (mSign) {
                mHeader.put("X-Param-sign", SignUtils.sign(HttpDispatcher.getInstance().getSignKey(), req));
            }
            // Applied after the fixed Content-Type and Accept headers, so a header of the same
            // name in mHeader replaces them.
            for (String key : mHeader.keySet()) {
                connection.setRequestProperty(key, mHeader.get(key));
            }

            // The body is written only for POST with non-empty text; a GET carries its data in the
            // query alone.
            if (POST.equals(mMethod) && !TextUtils.isEmpty(req)) {
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(req.getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();
            }

            // 请求首部
            Lgs.v(TAG, "__req->" + mUrl, mHeader, req);

            int responseCode = connection.getResponseCode();
            // Any status from 200 to 399 counts as success and is read from the normal stream;
            // everything else is read from the error stream.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } else {
                r = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            }

            StringBuilder responseBuilder = new StringBuilder();
            String tmp;
            // readLine strips line breaks, so the text is joined without them, which leaves JSON
            // unchanged.
            while ((tmp = r.readLine()) != null) {
                responseBuilder.append(tmp);
            }
            String responseText = responseBuilder.toString();
            Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + mUrl,
                    responseCode, responseText);

            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                if (mStop) {
                    fail(9002, "");
                } else {
                    // A null from JsonUtils is reported as 9000.
                    final T t = JsonUtils.fromJson(responseText, mResponseClass);
                    if (t != null) {
                        success(t);
                    } else {
                        Lgs.e(TAG, mUrl, "INVALID RESPONSE");
                        fail(9000, "");
                    }
                }
            } else {
                // Server codes are read from the error body's code field and default to 400, which
                // hits no case and stays 9003. The message comes from the body's msg field or else
                // from the HTTP reason phrase. For example, a code of 4003 maps to 9006.
                int errorCode = 9003;
                final JSONObject errorObj = new JSONObject(responseBuilder.toString());
                final int code = errorObj.optInt("code", HttpURLConnection.HTTP_BAD_REQUEST);
                String msg = errorObj.optString("msg", connection.getResponseMessage());
                switch (code) {
                    case 1008:
                        ErrorCodeHandler.handle1008();
                        // falls through: 1008 is also reported as 9000
                    case 5001:
                    case 5006:
                        errorCode = 9000;
                        break;
                    case 4002:
                    case 4003:
                    case 4004:
                        errorCode = 9006;
                        break;
                }
                fail(errorCode, msg);
            }

        } catch (JSONException e) {
            Lgs.e(TAG, e);
            fail(9003, "");
        } catch (Exception e) {
            Lgs.e(TAG, e);
            fail(9003, e.getMessage());
        } finally {
            // The reader and the connection are released on every path, including early returns
            // and failures.
            if (r != null) {
                try {
                    r.close();
                } catch (IOException ignore) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @UiThread
    public Request send() {
        HttpDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Request.this.run();
            }
        });
        return this;
    }
}
