/*
 * Wraps a Volley RequestQueue that has a disk cache in the app's cache directory and two network
 * threads, and sends signed POSTs built by GsonRequest. post stamps a timestamp, adds platform and
 * device fields, signs the request map with the game secret, and queues the request with the
 * configured timeout and no retries. If setting up the queue failed, post reports a NetworkError
 * to the error listener at once instead of sending.
 */
package com.brimemex.fatigue.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.brimemex.android.volley.plus.RequestPro;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.userterm.net.SignUtil;
import com.wellevia.cloud.info.DeviceInfo;

import java.io.File;

import javax.net.ssl.SSLSocketFactory;

public class NetRequester {
    protected static final int defaultTimeout = 10000;
    /**
     * Zero retries means each request is tried once, so the backoff multiplier never takes effect.
     */
    protected static final int defaultRetries = 0;
    protected static final float defaultBackoffMultiplier = 1f;
    protected RequestQueue requestQueue;
    private int mTimeoutMs = defaultTimeout;

    public NetRequester(Context context) {
        init(context);
    }

    public void start() {
        if (requestQueue != null) {
            requestQueue.start();
        }
    }

    public void stop() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * A second call leaves an existing queue untouched. If creation throws or runs out of memory,
     * the queue stays null and post fails each request through the error listener.
     */
    public NetRequester init(Context context) {
        if (requestQueue == null) {
            Logger.debug("FatiguePlatform", "NetDownloader do init");
            HurlStack stack = new HurlStack(null, (SSLSocketFactory) SSLSocketFactory.getDefault());
            try {
                File mCache = new File(context.getCacheDir(), "volley");
                BasicNetwork mInt = new BasicNetwork(stack);
                // 2 is the number of network dispatcher threads.
                requestQueue = new RequestQueue(new DiskBasedCache(mCache), mInt, 2);
                requestQueue.start();
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("FatiguePlatform", "NetDownloader has init");
        }
        return this;
    }

    public <T> void post(Context context, String url,
                         RequestCommon requestCommon, String gameSecret, Class<T> responseClass,
                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The order is timestamp, then common params, then sign, because the signature covers only
        // what is in the map at signing time.
        requestCommon.setTimestamp(String.valueOf(System.currentTimeMillis()));
        addCommonParams(requestCommon, context);
        String sign = buildSign(requestCommon, gameSecret);//签名
        RequestPro request = new GsonRequest.Builder<T>().url(url).requestBody(requestCommon).
                sign(sign).successListener(listener).errorListener(errorListener).
                responseClass(responseClass).build();
        // mTimeoutMs is read for each request, so setTimeout affects only requests posted
        // afterwards.
        request.setRetryPolicy(new DefaultRetryPolicy(mTimeoutMs,
                defaultRetries,
                defaultBackoffMultiplier));
        if (requestQueue != null) {
            requestQueue.add(request);
        } else {
            Logger.error("[post url=" + url + "] mRequestQueue is null");
            if(errorListener!=null){
                errorListener.onErrorResponse(new NetworkError());
            }

        }
    }


    protected String buildSign(RequestCommon requestCommon, String gameSecret) {
        return SignUtil.sign(gameSecret, requestCommon.getMap());
    }

    protected void addCommonParams(RequestCommon requestCommon, Context context) {
        //平台Id
        requestCommon.setPlatformId(DeviceInfo.getPlatformOS() == 0 ? 1 : DeviceInfo.getPlatformOS());
        //ndid/udid
        String uuid = DeviceInfo2.getDeviceUuid(context);
        // The same device UUID is sent as both ndid and udid.
        requestCommon.setNdid(uuid);
        requestCommon.setUdid(uuid);
        // The device name prefers Build.BRAND, then Build.HARDWARE, then "unknown".
        String deviceName = android.os.Build.BRAND;
        if(TextUtils.isEmpty(deviceName)){
            deviceName = android.os.Build.HARDWARE;
        }
        requestCommon.setDeviceName(TextUtils.isEmpty(deviceName) ? "unknown" : deviceName);
    }

    public void setTimeout(int timeout) {
        mTimeoutMs = timeout;
    }

}
