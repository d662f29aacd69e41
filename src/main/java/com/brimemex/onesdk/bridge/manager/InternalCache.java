/*
 * Keeps the latest role snapshot from the Unity bridge in a lazily created singleton. Each
 * synchronized update builds a new GameUserInfo by laying new values over the old ones, adds the
 * current token, and passes it on through OneFunctionSDK's extension API.
 */
package com.brimemex.onesdk.bridge.manager;

import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.onefunction.open.OneFunctionSDK;
import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onesdk.bridge.utils.OneBridgeLog;

/**
 * Unity桥接传入的角色信息缓存。每次更新后作为当前游戏用户交给周边单元（兑换码、ACE），
 * token 取自 OneSDK 当前登录。
 */
public class InternalCache {

    /**
     * Starts as an empty GameUserInfo so the first update can read old fields without a null
     * check; later updates replace it and never change it in place.
     */
    private GameUserInfo mGameUserInfo = new GameUserInfo();

    private InternalCache() {
    }

    private static class Holder {
        public static final InternalCache INSTANCE = new InternalCache();
    }

    public static InternalCache getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 更新角色信息，为 null 的参数保留原值。GameUserInfo 没有角色名，roleName 不保存。
     */
    public synchronized void updateGameRoleInfo(String uid, String roleId, int serverId, String roleName, String roleLevel, String vipLevel) {
        GameUserInfo info = new GameUserInfo();
        info.uid = uid != null ? uid : mGameUserInfo.uid;
        info.roleId = roleId != null ? roleId : mGameUserInfo.roleId;
        info.lv = roleLevel != null ? roleLevel : mGameUserInfo.lv;
        info.vip = vipLevel != null ? vipLevel : mGameUserInfo.vip;
        // serverId is a primitive with no "keep" value, so every update overwrites it.
        info.serverId = serverId;
        info.token = OneUtil.getToken();
        mGameUserInfo = info;
        OneBridgeLog.d("updateGameRoleInfo " + info + ", roleName=" + roleName);
        OneFunctionSDK.extensionAPI().setGameUserInfo(info);
    }
}
