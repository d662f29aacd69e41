/*
 * Fills a shared request object with a timestamp, platform id, channel extras and a device
 * description, signs it with a caller-supplied secret, and queues it as a POST on the Volley queue
 * inherited from NetRequester. post runs the steps in order: stamp the time, call addCommonParams,
 * then buildSign over the finished field map, then hand body and signature to GsonRequest's
 * builder. The signature covers only fields set before buildSign runs.
 */
package com.brimemex.fatigue.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.brimemex.fatigue.bean.Device;
import com.brimemex.fatigue.bean.ExtraJson;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.userterm.net.SignUtil;
import com.wellevia.cloud.info.DeviceInfo;

public class CommonRequester extends NetRequester {

    public CommonRequester(Context context) {
        super(context);
    }

    @Override
    public <T> void post(Context context, String url, RequestCommon requestCommon, String secret, Class<T> aClass,
                         Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        // The timestamp is set before signing so that it is part of the signed map; it is the
        // millisecond epoch time as a decimal string.
        requestCommon.setT(String.valueOf(System.currentTimeMillis()));
        addCommonParams(requestCommon, context);

        String sign = buildSign(requestCommon, secret);

        GsonRequest<T> gsonRequest = new GsonRequest.Builder<T>()
                .url(url)
                .requestBody(requestCommon)
                .sign(sign)
                .successListener(successListener)
                .errorListener(errorListener)
                .responseClass(aClass)
                .build();

        // Ten-second timeout, zero retries and a backoff multiplier of 1.0, so a request that
        // times out fails once and is not resent.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));

        if (requestQueue != null) {
            Logger.debug("[post url=" + url + "] mRequestQueue add request");
            requestQueue.add(gsonRequest);
        } else {
            Logger.error("[post url=" + url + "] mRequestQueue is null");
            // Without a queue, the failure reaches the error listener synchronously on the
            // caller's thread, as a NetworkError, before post returns.
            if (errorListener != null) {
                errorListener.onErrorResponse(new NetworkError());
            }
        }
    }

    @Override
    protected String buildSign(RequestCommon postParamsBuilder, String secret) {
        return SignUtil.sign(secret, postParamsBuilder.getMap());
    }

    @Override
    protected void addCommonParams(RequestCommon requestCommon, Context context) {
        //  添加platformId
        final int platformId = DeviceInfo.getPlatformOS() == 0 ? 1 : DeviceInfo.getPlatformOS();
        // A platform value of 0 from DeviceInfo is sent as 1, and any other value passes through
        // unchanged, e.g. 2 stays 2.
        requestCommon.setPlatformId(platformId);

        //  添加extraJson
        ExtraJson extraJson = new ExtraJson();

        extraJson.setSubchannelId(String.valueOf(OneUtil.getSubChannelId()));

        String uchannel = SdkInfoReader.getUchannel();
        // uchannel is left unset when null or empty, while the sub-channel id is always set, as a
        // string.
        if (!TextUtils.isEmpty(uchannel)) {
            extraJson.setUchannel(uchannel);
        }
        String extra = GsonUtil2.toJsonExposed(extraJson, ExtraJson.class);
        Logger.debug("FatiguePlatform", "[Net] addParams extra=" + extra);

        requestCommon.setExtraJson(extra);

        final String deviceId = DeviceInfo2.getDeviceUuid(context);

        Device deviceBean = new Device();
        // If any getter below throws, the remaining fields stay unset, and the partly filled bean
        // is still serialized and attached; the error is only logged.
        try {
            deviceBean.setDeviceId(deviceId);
            deviceBean.setDeviceModel(DeviceInfo2.getModelName());
            deviceBean.setDeviceSys(DeviceInfo2.getOsVersion());
            deviceBean.setNdid(deviceId);
            deviceBean.setUdid(DeviceInfo2.getDfgaUdid(context));
            //  设置oaid
            deviceBean.setIdfa(DeviceInfo2.getMiitOaid(context));
            deviceBean.setDeviceType(DeviceInfo2.getDeviceModel());
            // Joined as name-code, e.g. version name 1.2 and code 12 give "1.2-12".
            deviceBean.setAppVersion(DeviceInfo2.getVersionName(context) + "-" + DeviceInfo2.getVersionCode(context));
            deviceBean.setSdkVersion("6.3.0");
            deviceBean.setPackageName(context.getPackageName());
        } catch (Exception e) {
            Logger.debug("FatiguePlatform", "[Net] device e=" + e.getMessage());
        }

        String deviceStr = GsonUtil2.toJsonExposed(deviceBean, Device.class);
        Logger.debug("FatiguePlatform", "[Net] addParams deiceJson=" + deviceStr);
        requestCommon.setDevice(deviceStr);
    }
}
