/*
 * Sends one signed JSON POST through Volley for the redeem tasks. post first stamps the current
 * time on the RequestCommon, then addCommonParams adds the OS and a device JSON. Only after that
 * does buildSign sign the common's map with the tag, so getMap is read once those fields are set.
 * The built GsonRequest is then queued on requestQueue, which is inherited from NetRequester.
 */
package com.brimemex.fatigue.redeem.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.brimemex.android.volley.plus.RequestPro;
import com.brimemex.fatigue.bean.Device;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.net.NetRequester;
import com.brimemex.fatigue.net.GsonRequest;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.userterm.net.SignUtil;
import com.wellevia.cloud.info.DeviceInfo;

public class RedeemRequestSender extends NetRequester {

    public RedeemRequestSender(Context context) {
        super(context);
    }

    @Override
    public <T> void post(Context context, String url, RequestCommon common, String tag,
                         Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        common.setTimestamp(String.valueOf(System.currentTimeMillis()));
        addCommonParams(common, context);
        String sign = buildSign(common, tag);
        RequestPro request = new GsonRequest.Builder<T>().url(url).requestBody(common)
                .sign(sign).successListener(listener).errorListener(errorListener)
                .responseClass(clazz).build();
        // Volley's DefaultRetryPolicy with a 10000 ms timeout, 0 retries and a backoff multiplier
        // of 1.0. A slow server therefore fails after a single try of about 10 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        if (requestQueue != null) {
            Logger.info("[post url=" + url + "] mRequestQueue add request");
            requestQueue.add(request);
        } else {
            Logger.error("[post url=" + url + "] mRequestQueue is null");
            if (errorListener != null) {
                errorListener.onErrorResponse(new NetworkError());
            }
        }
    }

    @Override
    protected String buildSign(RequestCommon common, String tag) {
        return SignUtil.sign(tag, common.getMap());
    }

    @Override
    protected void addCommonParams(RequestCommon common, Context context) {
        // An OS value of 0 is replaced by 2; any other value is sent as is.
        common.setOs(DeviceInfo.getPlatformOS() == 0 ? 2 : DeviceInfo.getPlatformOS());
        String ndid = DeviceInfo2.getDeviceUuid(context);
        final Device device = new Device();
        // If any DeviceInfo2 call throws, the later setters are skipped. The device is still
        // serialized, carrying only the fields set before the failure.
        try {
            device.setDeviceId(ndid);
            device.setDeviceModel(DeviceInfo2.getModelName());
            String deviceSys = DeviceInfo2.getOsVersion();
            device.setDeviceSys(deviceSys);
            device.setNdid(ndid);
            String udid = DeviceInfo2.getDfgaUdid(context);
            device.setUdid(udid);
            device.setIdfa(DeviceInfo2.getMiitOaid(context));
            device.setDeviceType(DeviceInfo2.getDeviceModel());
            String appVersion = DeviceInfo2.getVersionName(context) + "-" + DeviceInfo2.getVersionCode(context);
            device.setAppVersion(appVersion);
            device.setSdkVersion("6.3.0");
            device.setPackageName(context.getPackageName());
        } catch (Exception e) {
            Logger.info("FatiguePlatform", "[Net] e=" + e.getMessage());
        }
        // The device is serialized even after a failure above, so the request always carries a
        // device string.
        String deiceJson = GsonUtil2.toJsonExposed(device, Device.class);
        Logger.info("FatiguePlatform", "[Net] deiceJson=" + deiceJson);
        common.setDevice(deiceJson);
    }
}
