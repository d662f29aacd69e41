/*
 * Forwards the game's lifecycle and role-login calls to FatigueManagerApi.INSTANCE and keeps only
 * the context from init. init must run before setGameUserInfo, which passes that stored context to
 * afterRoleLogin.
 */
package com.brimemex.onefunction.open.sub;

import android.content.Context;

import com.brimemex.fatigue.open.FatigueManagerApi;
import com.brimemex.fatigue.open.IRoleCheckCallback;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.onefunction.open.bean.FatigueBaseInfo;
import com.brimemex.onefunction.open.bean.GameUserInfo;

/**
 * 防沉迷接口。经 FatigueManagerApi 驱动同一个 FatiguePlatform，游戏也直接调用 FatigueManagerApi 时
 * 状态不分裂。结果不回调游戏：按配置 Toast 提示，防沉迷信息由 getFatigueBaseInfo 读取。
 */
public class FatigueAPI {

    /**
     * Stays null until init; setGameUserInfo forwards it as it is.
     */
    private Context mContext;

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, which gives lazy, thread-safe
         * creation without locking.
         */
        public static final FatigueAPI instance = new FatigueAPI();
    }

    public static FatigueAPI getInstance() {
        return FatigueAPI.SingletonHolder.instance;
    }

    private FatigueAPI() {
    }

    public void init(Context context, String appVersion, int appId, String appKey, int channelId, boolean hasToast) {
        mContext = context;
        FatigueManagerApi.INSTANCE.init(context, appVersion, appId, appKey, channelId, hasToast, null);
    }

    public void onStart() {
        FatigueManagerApi.INSTANCE.onStart();
    }

    public void onStop() {
        FatigueManagerApi.INSTANCE.onStop();
    }

    /**
     * 角色进入游戏：以角色登录检查防沉迷，允许游戏时开始心跳
     */
    public void setGameUserInfo(GameUserInfo gameUserInfo) {
        // A null info is logged and dropped, so no role check starts.
        if (gameUserInfo == null) {
            Logger.e("FatiguePlatform", "FatigueAPI setGameUserInfo gameUserInfo is null");
            return;
        }
        // Both outcomes are only logged, so the game receives no callback from this call.
        FatigueManagerApi.INSTANCE.afterRoleLogin(mContext, gameUserInfo.uid, gameUserInfo.serverId, gameUserInfo.roleId, new IRoleCheckCallback() {
            @Override
            public void continueGame() {
                Logger.info("FatiguePlatform", "FatigueAPI role continueGame");
            }

            @Override
            public void fobidGame() {
                Logger.info("FatiguePlatform", "FatigueAPI role fobidGame");
            }
        });
    }

    /**
     * 当前防沉迷信息（OneSDK 下单前经反射读取实名与成年状态）
     */
    public FatigueBaseInfo getFatigueBaseInfo() {
        // Returns FatigueManagerApi's current info object typed as FatigueBaseInfo, which exposes
        // only getRealUser and getAccountType.
        return FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
    }
}
