/*
 * Reports a role login (user, server, role) to the role-login URL and turns every outcome into a
 * block or a pass on a FatigueInfoCallback. onQueryResult carries a blocking result and
 * onUpdateResult a passing one. Server info with status 1 blocks and starts a tracker notice,
 * while other statuses pass. Transport errors pass if CacheUtil lists the user as already passed,
 * deny for codes -5, -3 and -2, and pass otherwise. Status codes of 90000 and up pass, lower ones
 * deny, and toasts appear only when showTip is set.
 */
package com.brimemex.fatigue.task;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.FatigueInfoCallback;
import com.brimemex.fatigue.callback.FatigueStatusCallback;
import com.brimemex.fatigue.certify.util.ToastUtil2;
import com.brimemex.fatigue.core.FatigueTracker;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManageBaseInfoApi;
import com.brimemex.fatigue.util.CacheUtil;
import com.brimemex.fatigue.util.Logger;

public class RoleLoginTask extends FatigueRequestTask {

    private RoleLoginTask(final Context context, String path, RequestCommon request, final String userId,
                          final int serverId, final String roleId, final boolean showTip,
                          final FatigueInfoCallback callback) {
        super(context, DomainConfig.getRoleLoginUrl(), path, request, new FatigueStatusCallback() {

            @Override
            public void onBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo, boolean isCache) {
                Logger.log("FatiguePlatform", "角色登录：服务器访问成功!");
                // Status 1 is the blocking case. The toast shows the banned reason, or a fixed
                // message when the reason is empty. The callback gets the info before the tracker
                // upload starts with the ban type, reason, real-user flag and account type.
                if (fatigueManageBaseInfo.getStatus() == 1) {
                    if (showTip) {
                        ToastUtil2.show(context, TextUtils.isEmpty(fatigueManageBaseInfo.getBannedReason()) ? "防沉迷验证网络异常，请重试"
                                : fatigueManageBaseInfo.getBannedReason());
                    }
                    callback.onQueryResult(fatigueManageBaseInfo, isCache);
                    FatigueTracker.INSTANCE.uploadNotify(context, userId, serverId, roleId,
                            fatigueManageBaseInfo.getBannedType(),
                            fatigueManageBaseInfo.getBannedReason(), fatigueManageBaseInfo.getRealUser(),
                            fatigueManageBaseInfo.getAccountType());
                } else {
                    Logger.log("FatiguePlatform", "角色登录：服务器放行!");
                    // In the pass branch a toast appears only when a break notice is present, so
                    // an empty notice shows nothing.
                    if (showTip && !TextUtils.isEmpty(fatigueManageBaseInfo.getBreakNotice())) {
                        ToastUtil2.show(context, fatigueManageBaseInfo.getBreakNotice());
                    }
                    callback.onUpdateResult(fatigueManageBaseInfo, isCache);
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.log("FatiguePlatform", "角色登录 code=" + code + ", msg=" + message);
                // 网络错误处理
                if (CacheUtil.isCacheFatiguePass(context, request.getUserId())) {
                    Logger.log("FatiguePlatform", "角色登录：已缓存实名且成年,放行!");
                    FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE
                            .getPassDefaultFatigueManageBaseInfo(request.getUserId(), request.getAppId(), lastRequestIp);
                    callback.onUpdateResult(fatigueManageBaseInfo, false);
                } else if (code == -5 ||
                        code == -3 ||
                        code == -2) {
                    Logger.log("FatiguePlatform", "角色登录：网络错误,禁止!");
                    FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE
                            .getRejectDefaultFatigueManageBaseInfo(request.getUserId(), request.getAppId(), lastRequestIp);
                    callback.onQueryResult(fatigueManageBaseInfo, false);
                } else {
                    Logger.log("FatiguePlatform", "角色登录：其他错误,放行!");
                    // 放行
                    FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE
                            .getPassDefaultFatigueManageBaseInfo(request.getUserId(), request.getAppId(), lastRequestIp);
                    callback.onUpdateResult(fatigueManageBaseInfo, false);
                }
            }

            @Override
            public void onStatusResult(int code, String msg, boolean isCache) {
                Logger.log("FatiguePlatform", "角色登录：code:" + code + ", msg:" + msg);
                // 处理服务器返回状态码错误
                if (code >= 90000) {
                    Logger.log("FatiguePlatform", "角色登录：服务器返回系统错误,放行!");
                    // 放行
                    callback.onUpdateResult(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(request.getUserId(),
                            request.getAppId(), lastRequestIp), isCache);
                } else {
                    Logger.log("FatiguePlatform", "角色登录：服务器返回非系统错误,禁止!");
                    if (showTip) {
                        // 禁止
                        ToastUtil2.show(context, TextUtils.isEmpty(msg) ? "防沉迷验证网络异常，请重试" : msg);
                    }
                    callback.onQueryResult(FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(request
                            .getUserId(), request.getAppId(), lastRequestIp, msg), isCache);
                }
            }
        });
    }


    public static RoleLoginTask create(final Context context, String sdkVer, String appVer, int cpChannel,
                                       int appId, String apiVer, int channelId, String userId, int serverId, String roleId,
                                       boolean showTip, FatigueInfoCallback fatigueInfoCallback) {
        // No token is set on this request. cpChannel goes into the version field, and apiVer
        // becomes the request path.
        RequestCommon reqRoleLoginData = new RequestCommon(appId, channelId);
        // 设置请求数据
        reqRoleLoginData.setAppVersion(sdkVer);
        reqRoleLoginData.setSDKVersion(appVer);
        reqRoleLoginData.setUserId(userId);
        reqRoleLoginData.setServerId(serverId);
        reqRoleLoginData.setRoleId(roleId);
        reqRoleLoginData.setVersion(cpChannel);
        return new RoleLoginTask(context, apiVer, reqRoleLoginData, userId, serverId, roleId,
                showTip, fatigueInfoCallback);
    }
}
