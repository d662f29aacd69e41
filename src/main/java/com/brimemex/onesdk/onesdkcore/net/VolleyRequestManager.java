/*
 * Sends signed JSON POST requests through a Volley queue that each instance creates and owns. send
 * first stamps shared fields onto the request bean in addCommonParams: app id, platform, a device
 * map, a millisecond timestamp, then a signature over the encoded fields. Only then does it encode
 * the bean again as the body, so the body carries the signature. The task classes call stop after
 * each outcome.
 */
package com.brimemex.onesdk.onesdkcore.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.userterm.net.SignUtil;
import com.wellevia.framework.base.device.DeviceUtils;
import com.wellevia.framework.base.device.DeviceUtilsExtra;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public class VolleyRequestManager {
    private final RequestQueue requestQueue;
    private final Context appContext;

    /**
     * Keeps the application context rather than the one passed in, so a queue built from an
     * Activity does not hold that Activity. HurlStack gets no URL rewriter and the default SSL
     * socket factory.
     */
    public VolleyRequestManager(Context context) {
        this.appContext = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.appContext,
                new HurlStack(null, (SSLSocketFactory) SSLSocketFactory.getDefault()));
    }

    /**
     * Fills the bean in place, so it must run before the body is encoded. Timestamp and device map
     * are set before signing because the signature is computed from the fields collected at that
     * moment.
     */
    private void addCommonParams(NewApiRequestCommon requestParams) {
        requestParams.setAppId(OneSDKCore2.getInstance().getAppId());
        requestParams.setPlatformId(1);

        HashMap device = new HashMap<>(12);
        device.put("deviceId", DeviceUtils.getDeviceUUID(appContext));
        device.put("deviceType", DeviceInfo2.getDeviceModel());
        device.put("deviceModel", DeviceInfo2.getDeviceModel());
        device.put("deviceSys", DeviceInfo2.getOsVersion());
        device.put("ndid", DeviceUtils.getDeviceUUID(appContext));
        device.put("udid", DeviceUtils.getDfgaUdid(appContext));
        device.put("adm", DeviceUtilsExtra.getAndroidId(appContext));
        device.put("idfa", DeviceUtils.getMiitOAID(appContext));
        // Joins version name and code with a dash, e.g. name 2.1.0 and code 42 give 2.1.0-42.
        device.put("appVersion", DeviceInfo2.getVersionName(appContext) +
                "-" + DeviceInfo2.getVersionCode(appContext));
        device.put("sdkVersion", "4.7.9");
        device.put("packageName", appContext.getPackageName());
        device.put("imei", DeviceUtilsExtra.getImei(appContext));

        requestParams.setDevice(device);
        requestParams.setT(System.currentTimeMillis());
        requestParams.setSign(SignUtil.sign(
                OneSDKCore2.getInstance().getAppKey(),
                ParamsEncoder.encode(ParamsEncoder.collect(requestParams, requestParams.getClass()))));
    }

    public void stop() {
        requestQueue.stop();
    }

    public <T> void send(String url, NewApiRequestCommon requestParams, Class<T> responseType,
                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        addCommonParams(requestParams);

        VolleyJsonRequest.RequestBuilder<T> builder = new VolleyJsonRequest.RequestBuilder<>();
        VolleyJsonRequest<T> request = builder.setMethod(Request.Method.POST)
                .setUrl(url)
                .setBody(ParamsEncoder.encode(ParamsEncoder.collect(requestParams, requestParams.getClass())))
                .setListener(listener)
                .setErrorListener(errorListener)
                .setResponseClass(responseType)
                .build();

        // Uses the shared timeout from RequestSender with zero retries and a backoff multiplier of
        // 1, so each request is tried once.
        request.setRetryPolicy(new DefaultRetryPolicy(RequestSender.timeoutMs, 0, 1));
        requestQueue.add(request);
    }
}
