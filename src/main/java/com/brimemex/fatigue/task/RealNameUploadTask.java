/*
 * Uploads a user's real name and ID number to the save-identification URL and reports back through
 * a RealNameCallback. create fills a RequestCommon with the app and SDK versions, channel, user
 * id, and open id as the token. The constructor adapts the three FatigueStatusCallback outcomes
 * onto the single onResult method.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.certify.callback.RealNameCallback;
import com.brimemex.fatigue.callback.FatigueStatusCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.util.Logger;

public class RealNameUploadTask extends FatigueRequestTask {

    private RealNameUploadTask(Context context, String path, RequestCommon request, final RealNameCallback callback) {
        // A successful reply reports code 0 with the base info. Error and status replies pass
        // their own code and message with null info. The isCache flag is dropped in every case.
        super(context, DomainConfig.getSaveIdentificationUrl(), path, request, new FatigueStatusCallback() {

            @Override
            public void onBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo, boolean isCache) {
                Logger.log("FatiguePlatform", "上报实名信息：服务器访问成功!");
                callback.onResult(0, null, fatigueManageBaseInfo);
            }

            @Override
            public void onError(int code, String message) {
                Logger.log("FatiguePlatform", "上报实名信息：onError code=" + code + " msg=" + message);
                callback.onResult(code, message, null);
            }

            @Override
            public void onStatusResult(int code, String msg, boolean isCache) {
                Logger.log("FatiguePlatform", "code:" + code + "msg:" + msg);
                callback.onResult(code, msg, null);
            }
        });
    }

    public static RealNameUploadTask create(Context context, String appVer, String sdkVer, int cpChannel,
                                            int appId, String apiVer, int channelId, String userId, String openId,
                                            String realName, String idCard, RealNameCallback callback) {
        RequestCommon reqData = new RequestCommon(appId, channelId);
        reqData.setUserId(userId);
        reqData.setToken(openId);
        reqData.setRealName(realName);
        reqData.setIdNumber(idCard);
        reqData.setAppVersion(appVer);
        reqData.setSDKVersion(sdkVer);
        // The cpChannel argument is stored in the request's version field, and apiVer becomes the
        // request path.
        reqData.setVersion(cpChannel);
        return new RealNameUploadTask(context, apiVer, reqData, callback);
    }
}
