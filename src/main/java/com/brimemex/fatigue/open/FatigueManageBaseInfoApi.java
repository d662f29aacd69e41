/*
 * Builds fallback fatigue results locally, with no server call. The pass and reject getters all go
 * through create, which fills one new FatigueManageBaseInfo with the given user, app and IP, a
 * status of 0 to pass or 1 to reject, and a ban reason. The single INSTANCE holds no mutable
 * state, so the calls need no order.
 */
package com.brimemex.fatigue.open;

import android.text.TextUtils;

import com.brimemex.fatigue.core.FatigueConstants;

/**
 * 网络异常或服务端错误时使用的默认防沉迷信息
 */
public enum FatigueManageBaseInfoApi {
    INSTANCE;

    // 默认心跳间隔（秒），与 FatiguePlatform 的初始值一致
    private static final int DEFAULT_HEARTBEAT_INTERVAL = 5;

    /**
     * 放行
     */
    public FatigueManageBaseInfo getPassDefaultFatigueManageBaseInfo(String userId, String appId, String requestIp) {
        return create(userId, appId, requestIp, 0, "");
    }

    /**
     * 禁止，原因为网络异常
     */
    public FatigueManageBaseInfo getRejectDefaultFatigueManageBaseInfo(String userId, String appId, String requestIp) {
        return create(userId, appId, requestIp, 1, FatigueConstants.MSG_NETWORK_ERROR_RETRY);
    }

    /**
     * 禁止，原因为空时使用网络异常提示
     */
    public FatigueManageBaseInfo getRejectDefaultFatigueManageBaseInfo(String userId, String appId, String requestIp, String bannedReason) {
        return create(userId, appId, requestIp, 1, TextUtils.isEmpty(bannedReason) ? FatigueConstants.MSG_NETWORK_ERROR_RETRY : bannedReason);
    }

    private FatigueManageBaseInfo create(String userId, String appId, String requestIp, int status, String bannedReason) {
        FatigueManageBaseInfo info = new FatigueManageBaseInfo();
        info.setUserId(userId);
        try {
            // An appId that is null or not a whole number, such as "abc", makes parseLong throw,
            // and the id falls back to 0.
            info.setAppId(Long.parseLong(appId));
        } catch (Exception e) {
            info.setAppId(0);
        }
        info.setRequestIp(requestIp);
        info.setStatus(status);
        info.setMStatus(status);
        info.setBannedReason(bannedReason);
        info.setMBannedReason(bannedReason);
        info.setNewHeartbeatInterval(DEFAULT_HEARTBEAT_INTERVAL);
        return info;
    }
}
