/*
 * Wraps OneGuardServiceManager in a shared instance that a bundled asset config switches on or
 * off. init reads WelleViaConfig.json from assets, parses it with Gson into SdkConfig, and treats
 * the guard as disabled unless wp_onegameguard.libOpenOneGuardReport is true. Only when the guard
 * is enabled and its class loads does init start the service. onStart, onStop and setGameInfo
 * repeat the disabled and class checks before forwarding, but they never look at initialized.
 * Before init runs, disabled is false, so those calls reach the service whenever its class loads.
 */
package com.brimemex.fatigue.ace;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.brimemex.userterm.UserTermViewManager;
import com.wellevia.onegameguard.InitConfig;
import com.wellevia.onegameguard.OneGuardServiceManager;
import com.wellevia.onegameguard.SDKTYPE;
import com.wellevia.onegameguard.UserInfoConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * OneGuard SDK 包装器
 */
public class OneGuardManager {

    private static String ONEGUARD_CLASS_NAME = "com.wellevia.onegameguard.OneGuardServiceManager";

    /**
     * Set after the service is initialized. Its only effect is to make isOneGuardExcluded skip the
     * class lookup.
     */
    private boolean initialized = false;
    /**
     * Recomputed from the asset config on every init call. onStart, onStop and setGameInfo all
     * check it before touching the guard service.
     */
    private boolean disabled = false;

    private static class OneGuardManagerHolder {
        public static final OneGuardManager instance = new OneGuardManager();
    }

    public static OneGuardManager getInstance() {
        return OneGuardManagerHolder.instance;
    }

    private OneGuardManager() {
    }

    /**
     * 判断接入方是否有添加OneGuard的lib classpath
     */
    private boolean isOneGuardExcluded() {
        boolean isExcluded = false;
        // Once initialized, the lookup is skipped and the guard counts as present.
        if (!initialized) {
            try {
                // A missing class throws ClassNotFoundException and a linkage failure throws an
                // Error; both catches below mark the guard as excluded.
                Class.forName(ONEGUARD_CLASS_NAME);
            } catch (Exception e) {
                isExcluded = true;
                Logger.debug("FatiguePlatform", "OneGuard isOneGuardExclude exception return");
            } catch (Error e) {
                isExcluded = true;
                Logger.debug("FatiguePlatform", "OneGuard isOneGuardExclude error return");
                e.printStackTrace();
            }
        }
        return isExcluded;
    }

    /**
     * 初始化
     */
    public void init(Context context, int gameId, String appKey) {
        Logger.debug("FatiguePlatform", "OneGuardManager init sdk");
        // Recomputed on every call. A later init that finds the flag off stops forwarding, even
        // though the service was already started.
        disabled = isOneGuardDisabled(context);
        Logger.debug("FatiguePlatform", "OneGuardManager init sdk mIsDisable=" + disabled);
        if (disabled || isOneGuardExcluded()) {
            Logger.debug("FatiguePlatform", "OneGuardManager init OneGuardManager return");
            return;
        }

        if (context != null) {
            // The game id becomes the app id, and the SDK type is fixed to MAIN_LAND.
            InitConfig.Builder builder = new InitConfig.Builder()
                    .setAppId(gameId)
                    .setAppKey(appKey)
                    .setDomain("https://clientlog.example")
                    .setSDKType(SDKTYPE.MAIN_LAND);
            OneGuardServiceManager.getInstance().init(context.getApplicationContext(), builder.build());
            initialized = true;
        } else {
            Logger.debug("FatiguePlatform", "OneGuardManager init context null!");
        }
    }

    /**
     * Returns the asset text decoded as UTF-8, or null on any exception, such as a missing asset.
     * The buffer size comes from available(), and the stream is closed in finally in both cases.
     */
    private String readConfigJson(Context context) {
        String configJson = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("WelleViaConfig.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            configJson = UserTermViewManager.bytesToString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            configJson = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return configJson;
    }

    public void onStart() {
        Logger.debug("FatiguePlatform", "OneGuardManager onStart");
        if (disabled || isOneGuardExcluded()) {
            Logger.debug("FatiguePlatform", "OneGuardManager onStart return");
            return;
        }
        OneGuardServiceManager.getInstance().onStart();
    }

    public void onStop() {
        Logger.debug("FatiguePlatform", "OneGuardManager onStop");
        if (disabled || isOneGuardExcluded()) {
            Logger.debug("FatiguePlatform", "OneGuardManager onStop return");
            return;
        }
        OneGuardServiceManager.getInstance().onStop();
    }

    /**
     * 设置玩家信息
     */
    public void setGameInfo(String userId, String roleId, String serverId) {
        Logger.debug("FatiguePlatform", "OneGuardManager setGameInfo userId=" + userId + ", roleId=" + roleId + ", serverId=" + serverId);
        if (disabled || isOneGuardExcluded()) {
            Logger.debug("FatiguePlatform", "OneGuardManager setGameInfo return");
            return;
        }

        // Empty arguments are left unset on the builder, but setUserInfo is still called. For
        // example, setGameInfo("u1", "", null) sets only the user id.
        UserInfoConfig.Builder builder = new UserInfoConfig.Builder();
        if (!TextUtils.isEmpty(userId)) {
            builder.setUserId(userId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            builder.setRoldId(roleId);
        }
        if (!TextUtils.isEmpty(serverId)) {
            builder.setServerId(serverId);
        }
        OneGuardServiceManager.getInstance().setUserInfo(builder.build());
    }

    /**
     * 读取并解析配置文件，未开启libOpenOneGuardReport时表示关闭使用OneGuardManager
     */
    private boolean isOneGuardDisabled(Context context) {
        if (context == null) {
            return true;
        }

        String configJson = readConfigJson(context);
        Logger.debug("FatiguePlatform", "OneGuardManager isOneGuardDisable configJson=" + configJson);
        if (TextUtils.isEmpty(configJson)) {
            return true;
        }

        // The TypeToken carries the full SdkConfig type to the parser, and the Object it returns
        // is cast back.
        SdkConfig sdkConfig = (SdkConfig) GsonUtil2.fromJsonType(configJson, new TypeToken<SdkConfig>() {
        }.getType());
        if (sdkConfig == null || sdkConfig.getOneGameGuard() == null) {
            return true;
        }

        if (sdkConfig.getOneGameGuard().isLibOpenOneGuardReport()) {
            return false;
        }

        return true;
    }

    /**
     * Gson mapping for the asset config: the top-level wp_onegameguard object holds the
     * libOpenOneGuardReport flag.
     */
    public static class SdkConfig {
        @Expose
        @SerializedName(value ="wp_onegameguard")
        private OneGuardConfig wp_onegameguard;

        public OneGuardConfig getOneGameGuard() {
            return wp_onegameguard;
        }

        public static class OneGuardConfig {

            @Expose
            @SerializedName(value="libOpenOneGuardReport")
            private boolean libOpenOneGuardReport;

            public boolean isLibOpenOneGuardReport() {
                return libOpenOneGuardReport;
            }
        }
    }

}
