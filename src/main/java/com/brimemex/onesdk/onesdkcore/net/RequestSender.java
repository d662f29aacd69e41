/*
 * Wraps a Volley RequestQueue for POST requests. post stamps each RequestCommon with app, channel,
 * platform and device fields, builds an ApiClient with signing enabled, applies the shared timeout
 * with no retries, and queues the request. The timeout is static, so it is shared by all instances
 * and bounded by setTimeoutMs. The queue is created in the constructor and stopped by shutdown.
 */
package com.brimemex.onesdk.onesdkcore.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.wellevia.framework.base.device.DeviceUtils;
import com.wellevia.framework.base.device.DeviceUtilsExtra;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

/**
 * 网络请求发送管理类
 */

public class RequestSender {

    /**
     * Timeout in milliseconds. It is read each time post builds a retry policy, so a change
     * affects only later requests.
     */
    static int timeoutMs = 10000;
    private Context appContext;
    private RequestQueue requestQueue;

    public RequestSender(Context context) {
        // The application context is kept rather than the passed one, so the long-lived queue does
        // not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // HurlStack is given a null URL rewriter and the platform's default SSL socket factory.
        this.requestQueue = Volley.newRequestQueue(appContext, new HurlStack(null, sslSocketFactory));
    }

    /**
     * Clamps the value to the range 5000 to 60000 ms, with zero or negative input meaning 10000
     * ms. Examples: -1 gives 10000, 3000 gives 5000, 90000 gives 60000, and 20000 is kept.
     */
    public static void setTimeoutMs(int timeoutMs) {
        if (timeoutMs <= 0) {
            timeoutMs = 10000;
        } else if (timeoutMs < 5000) {
            timeoutMs = 5000;
        } else if (timeoutMs > 60000) {
            timeoutMs = 60000;
        }
        RequestSender.timeoutMs = timeoutMs;
    }

    /**
     * Overwrites appId, channelId, platformId and device on the caller's object, so a reused
     * RequestCommon gets fresh values on each post. platformId is always 1. appVersion is
     * versionName, a hyphen, then versionCode, for example "1.2.0-12".
     */
    private void addCommonParams(RequestCommon requestCommon) {
        requestCommon.setAppId(OneSDKCore2.getInstance().getAppId());
        requestCommon.setChannelId(OneSDKCore2.getInstance().getChannelId());
        requestCommon.setPlatformId(1);
        HashMap device = new HashMap<>(1);
        device.put("deviceId", DeviceUtils.getDeviceUUID(appContext));
        device.put("deviceModel", DeviceInfo2.getDeviceModel());
        device.put("deviceType", DeviceInfo2.getDeviceModel());
        device.put("deviceSys", DeviceInfo2.getOsVersion());
        StringBuilder appVersion = new StringBuilder();
        appVersion.append(DeviceInfo2.getVersionName(appContext)).append("-").append(DeviceInfo2.getVersionCode(appContext));
        device.put("appVersion", appVersion.toString());
        device.put("packageName", appContext.getPackageName());
        device.put("sdkVersion", "4.7.9");
        device.put("ndid", DeviceUtils.getDeviceUUID(appContext));
        device.put("udid", DeviceUtils.getDfgaUdid(appContext));
        device.put("adm", DeviceUtilsExtra.getAndroidId(appContext));
        device.put("imei", DeviceUtilsExtra.getImei(appContext));
        device.put("idfa", DeviceUtils.getMiitOAID(appContext));
        requestCommon.setDevice(device);
    }

    public void shutdown() {
        requestQueue.stop();
    }

    public <T> void post(String url, RequestCommon requestCommon, Class<T> clazz, Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        LogUtil.d("Request", "POST(to=" + timeoutMs + "): " + url);
        addCommonParams(requestCommon);
        // Method 1 is Volley's POST. The body's own class goes to setResponseClass and clazz goes
        // to setDataClass; how each is used is left to ApiClient.
        ApiClient request = new ApiClient.Builder<T>().setMethod(1).setUrl(url).setSignRequired(true)
                .setBody(requestCommon).setResponseClass(requestCommon.getClass()).setListener(listener)
                .setErrorListener(errorListener).setDataClass(clazz).build();
        // Uses the timeout current at send time, zero retries, and a backoff multiplier of 1,
        // which has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        requestQueue.add(request);
    }

}
