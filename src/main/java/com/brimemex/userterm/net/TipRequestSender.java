/*
 * Owns one Volley request queue that runs over HurlStack with the default SSL socket factory.
 * enqueue first stamps the body with the current time and a JSON device description. It then signs
 * the body's map with SignUtil, builds a TipRequest carrying that signature, and adds it to the
 * queue. Each request waits at most 2000 ms and is never retried. stop halts the queue;
 * BaseTipRequest calls it once a request finishes.
 */
package com.brimemex.userterm.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.userterm.GsonHelper;
import com.brimemex.fatigue.bean.Device;
import com.brimemex.fatigue.bean.RequestCommon;

import javax.net.ssl.SSLSocketFactory;

class TipRequestSender {

    /**
     * Timeout for the single attempt, in milliseconds.
     */
    private static final int TIMEOUT_MS = 2000;
    // 不重试
    private static final int MAX_RETRIES = 0;
    /**
     * With zero retries, the backoff multiplier never comes into play.
     */
    private static final float BACKOFF_MULTIPLIER = 1.0f;

    private Context context;
    private RequestQueue requestQueue;

    TipRequestSender(Context context) {
        // Keeps the application context rather than the caller's, since the queue and device
        // lookup outlive any one screen.
        this.context = context.getApplicationContext();
        // A null first argument means HurlStack uses no URL rewriter; TLS uses the JVM's default
        // socket factory.
        HurlStack hurlStack = new HurlStack(null, (SSLSocketFactory) SSLSocketFactory.getDefault());
        // Volley.newRequestQueue starts the queue's dispatchers immediately, so requests can be
        // added right away.
        requestQueue = Volley.newRequestQueue(this.context, hurlStack);
    }

    <T> void enqueue(String url, RequestCommon body, String appKey, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The timestamp is reset on every enqueue, so a reused body is signed with a fresh time
        // each time.
        body.setTimestamp(String.valueOf(System.currentTimeMillis()));
        attachDevice(body);
        // Signing comes after the timestamp and device are set, so the map taken from the body
        // already holds both.
        String sign = sign(body, appKey);
        TipRequest<T> request = new TipRequest.TipRequestBuilder<T>()
                .setUrl(url)
                .setRequestBody(body)
                .setSign(sign)
                .setSuccessListener(listener)
                .setErrorListener(errorListener)
                .setResponseClass(responseClass)
                .build();
        // Timeout 2000 ms, 0 retries, multiplier 1.0: a request either answers within 2 seconds or
        // fails once.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                MAX_RETRIES, BACKOFF_MULTIPLIER));
        requestQueue.add(request);
    }

    private String sign(RequestCommon request, String appKey) {
        return SignUtil.sign(appKey, request.getMap());
    }

    /**
     * Builds a Device with the stored device UUID and a fixed SDK version string. GsonHelper
     * serializes it, and the JSON text is stored on the body as a string.
     */
    private void attachDevice(RequestCommon body) {
        String uuid = DeviceInfo2.getDeviceUuid(context);
        Device device = new Device();
        device.setNdid(uuid);
        device.setSdkVersion("6.3.0");
        String deviceUuid = GsonHelper.toJsonExposed(device, Device.class);
        body.setDevice(deviceUuid);
    }

    public void stop() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
