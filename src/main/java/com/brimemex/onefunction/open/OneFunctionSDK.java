/*
 * Static entry point that sets up the fatigue and extension units from a FunctionConfig, then
 * forwards lifecycle and user-info calls to both. initConfig checks its inputs and lets an app id
 * and key read from the context replace the configured ones. It then initializes only the units
 * whose sub-config is non-null. onStart, onStop and setGameUserInfo call both units whatever
 * initConfig did. The accessors at the end return process-wide singletons, so every caller shares
 * one instance of each unit.
 */
package com.brimemex.onefunction.open;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onefunction.open.config.FunctionConfig;
import com.brimemex.onefunction.open.sub.AnalyticsAPI;
import com.brimemex.onefunction.open.sub.ExtensionAPI;
import com.brimemex.onefunction.open.sub.FatigueAPI;

public class OneFunctionSDK {

    /**
     * 初始化配置
     *
     * @param functionConfig 功能配置
     */
    public static void initConfig(Context context, FunctionConfig functionConfig) {
        // The config check comes before the log because the log reads its fields; the context
        // check comes after, so a null context still logs the ids before throwing.
        if (functionConfig == null) {
            throw new RuntimeException("initConfig's functionConfig is null");
        }
        Logger.info("FatiguePlatform", "initConfig start appId is " +
                functionConfig.getAppId() + "\n" +
                "channelId is " + functionConfig.getChannelId() + "\n" +
                "appVersion is " + functionConfig.getAppVersion());
        if (context == null) {
            throw new RuntimeException("initConfig's context is null");
        }
        // 读取预置的appId、appKey，有效时覆盖配置
        int metaAppId = SdkInfoReader.getAppId(context);
        String metaAppKey = SdkInfoReader.getAppKey(context);
        // Both preset values must be valid to override: an id of 0 or an empty key leaves the
        // builder values alone. The caller's config object itself is changed.
        if (metaAppId > 0 && !TextUtils.isEmpty(metaAppKey)) {
            functionConfig.setAppId(metaAppId);
            functionConfig.setAppKey(metaAppKey);
            Logger.info("FatiguePlatform", "initConfig's set infoSync appInfo.");
        }
        // A missing key is only logged; initialization continues with a null or empty key.
        if (TextUtils.isEmpty(functionConfig.getAppKey())) {
            Logger.error("FatiguePlatform", "initConfig's appKey is null");
        }
        // 周边功能初始化
        if (functionConfig.getExtensionConfig() != null) {
            // A channel id of zero or less falls back to OneUtil.getChannelId(), e.g. an unset
            // builder value of 0 uses the utility's id.
            extensionAPI().init(context, functionConfig.getAppId(),
                    functionConfig.getAppKey(),
                    functionConfig.getChannelId() > 0 ? functionConfig.getChannelId() : OneUtil.getChannelId());
        }
        // 防沉迷初始化
        if (functionConfig.getFatigueConfig() != null) {
            // An empty or null app version falls back to the application's version name; the
            // channel id uses the same fallback as the extension unit.
            fatigueAPI().init(context,
                    TextUtils.isEmpty(functionConfig.getAppVersion()) ? DeviceInfo2.getVersionName(context.getApplicationContext()) : functionConfig.getAppVersion(),
                    functionConfig.getAppId(),
                    functionConfig.getAppKey(),
                    functionConfig.getChannelId() > 0 ? functionConfig.getChannelId() : OneUtil.getChannelId(),
                    functionConfig.getFatigueConfig() != null && functionConfig.getFatigueConfig().isHasToast());
        }
    }

    /**
     * 进入游戏
     */
    public static void onStart() {
        // The fatigue unit is started before the extension unit; onStop keeps the same order.
        fatigueAPI().onStart();
        extensionAPI().onStart();
    }

    /**
     * 退出游戏
     */
    public static void onStop() {
        fatigueAPI().onStop();
        extensionAPI().onStop();
    }

    /**
     * 通用游戏内用户信息设置方法
     */
    public static void setGameUserInfo(Context context, GameUserInfo gameUserInfo) {
        extensionAPI().setGameUserInfo(gameUserInfo);
        fatigueAPI().setGameUserInfo(gameUserInfo);
        // The info is logged only after both units have received it.
        Logger.info("FatiguePlatform", "gameUserInfo=" + gameUserInfo.toString());
    }

    /******************************************SDK********************************************/

    /**
     * 防沉迷接口
     */
    public static FatigueAPI fatigueAPI() {
        return FatigueAPI.getInstance();
    }

    /**
     * 周边工具接口
     */
    public static ExtensionAPI extensionAPI() {
        return ExtensionAPI.getInstance();
    }

    /**
     * 分析接口：提供获取设备信息、模拟器检测
     */
    public static AnalyticsAPI analyticsAPI() {
        return AnalyticsAPI.getInstance();
    }

}
