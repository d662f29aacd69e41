/*
 * Wraps the TP2Sdk anti-cheat SDK in one shared instance that is set up in stages. init checks
 * that the SDK class loads and waits for the device UUID callback; requestAceParams then fetches
 * the server config through AceConfigTask. If ACE is enabled there, it decrypts the game key and
 * calls TP2Sdk.initEx, which sets initialized. Pause, resume and setGameInfo do nothing until
 * then. setGameInfo caches user, server, role and token, and TssReceiver reads those fields later
 * to tag the detection results it reports through AceDfgaApi.
 */
package com.brimemex.fatigue.ace;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.fatigue.ace.bean.AceResultResponse;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.task.AceConfigTask;
import com.brimemex.fatigue.util.ApiClient;
import com.brimemex.fatigue.util.CryptoUtil;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.wellevia.framework.base.NetworkUtils;
import com.tencent.tersafe2.TP2Sdk;
import com.tencent.tp.TssInfoPublisher;
import com.wellevia.framework.base.ad.BaseframeworkAccessType;
import com.wellevia.framework.base.device.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ACE SDK 包装器
 */
public class AceManager {

    /**
     * Created and registered once, just before the first initEx. The null check stops a second
     * registration if the config request succeeds again.
     */
    private TssReceiver tssReceiver;
    /**
     * Application context set by init and read by TssReceiver for reporting and debug logging; it
     * stays null until init gets a non-null context.
     */
    private Context context;
    private String userId;
    /**
     * Starts at 0, and TssReceiver treats 0 as unset and leaves it out of reports.
     */
    private int serverId;
    private String roleId;
    /**
     * Cached for reports as the session id; changing only the token never triggers a new user
     * login.
     */
    private String token;
    private static String ACE_SDK_CLASS_NAME = "com.tencent.tersafe2.TP2Sdk";

    /**
     * Passed as the login type, the first argument of TP2Sdk.onUserLogin.
     */
    public static final int USER_LOGIN_TYPE = 99;

    /**
     * Set only after TP2Sdk.initEx succeeds inside the config callback. It gates pause, resume and
     * setGameInfo, and once true it makes isAceExcluded skip the class lookup.
     */
    private boolean initialized = false;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds the instance
     * lazily and only once.
     */
    private static class AceManagerHolder {
        public static final AceManager instance = new AceManager();
    }

    public static AceManager getInstance() {
        return AceManagerHolder.instance;
    }

    private AceManager() {
    }

    /**
     * 初始化
     */
    public void init(final Context context, final int gameId, final String appKey, int serverId) {
        Logger.debug("FatiguePlatform","AceManager init ace sdk");
        if (isAceExcluded()) {
            Logger.debug("FatiguePlatform","AceManager initSdk AceManager not found return");
            return;
        }

        if (context != null) {
            this.context = context.getApplicationContext();
            DomainConfig.initAceDomain(context);
            // The config request waits for the device UUID callback. The UUID itself is only
            // logged and is not passed on.
            DeviceUtils.getDeviceUUID(context, BaseframeworkAccessType.MAIN_LAND, new DeviceUtils.OnGetDeviceUUIDCallback() {
                @Override
                public void onResult(String s) {
                    Logger.debug("AceManager init onResult s=" + s);
                    requestAceParams(context, gameId, appKey, serverId);
                }
            });
        } else {
            Logger.debug("FatiguePlatform","AceManager initSdk context null!");
        }
    }

    /**
     * App暂停
     */
    public void onAppPause() {
        Logger.debug("FatiguePlatform","AceManager onAppPause");
        if (!initialized) {
            Logger.debug("FatiguePlatform","AceManager onAppPause not init");
            return;
        }
        TP2Sdk.onAppPause();
    }

    /**
     * App激活
     */
    public void onAppResume() {
        Logger.debug("FatiguePlatform","AceManager onAppResume");
        if (!initialized) {
            Logger.debug("FatiguePlatform","AceManager onAppResume not init");
            return;
        }

        TP2Sdk.onAppResume();
    }

    /**
     * 获取参数，然后初始化
     */
    private void requestAceParams(Context context, final int gameId, final String appKey, int serverId) {
        // A network type of -1 ends setup here with no retry, so ACE stays uninitialized until
        // init is called again.
        int netType = NetworkUtils.getInstance(context).getNetworkType();
        if (netType == -1) {
            Logger.debug("FatiguePlatform", "doRedeemVerify Network error");
            return;
        }
        // onError and onFail only log, so a failed config request also leaves initialized false.
        AceConfigTask.create(context, gameId, serverId, appKey, new ResultCallback<AceResultResponse>() {
            @Override
            public void onError(int code, String msg) {
                Logger.debug("FatiguePlatform", "doAceParamRequest onError code: " + code + ", message: " + msg);
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.debug("FatiguePlatform", "doAceParamRequest onFail code: " + code + ", message: " + msg);
            }

            @Override
            public void onSuccess(AceResultResponse result, String msg) {
                Logger.debug("FatiguePlatform", "doAceParamRequest onSuccess result: " + GsonUtil2.toJson(result) + ", message: " + msg);
                if (result == null || result.getResult() == null) {
                    return;
                }
                AceResultResponse.AceResult resultValue = result.getResult();

                // If the server turns ACE off, the method returns without registering the receiver
                // or initializing the SDK.
                if (resultValue.isAceEnabled()) {
                    int gameID = resultValue.getAceAppId();
                    Logger.debug("FatiguePlatform", "doAceParamRequest onSuccess getAceAppKey: " + resultValue.getAceAppKey());

                    if (!TextUtils.isEmpty(appKey)) {
                        try {
                            byte[] keyBytes = CryptoUtil.decode(resultValue.getAceAppKey());
                            // 用appKey的后16位解密
                            String key = appKey.substring(appKey.length() - 16);
                            String gameKey = CryptoUtil.decrypt(keyBytes, key);
                            Logger.debug("FatiguePlatform", "doAceParamRequest onSuccess gameId: " + gameID + ", gameKey: ***");

                            // An empty decrypted key skips initialization without any error log.
                            if (!TextUtils.isEmpty(gameKey)) {
                                // The receiver is registered before initEx, so information the SDK
                                // publishes right after init is not lost.
                                if (tssReceiver == null) {
                                    tssReceiver = new TssReceiver();
                                    TP2Sdk.registTssInfoReceiver(tssReceiver);
                                }
                                TP2Sdk.initEx(gameID, gameKey);
                                initialized = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.error("FatiguePlatform", "doAceParamRequest onSuccess appKey null!");
                    }
                }
            }
        }).execute();
    }

    /**
     * 判断接入方是否有添加下ACE的lib classpath
     */
    private boolean isAceExcluded() {
        boolean isExcluded = false;
        // Once initialized, the class lookup is skipped and the method reports the SDK as present.
        if (!initialized) {
            try {
                // A missing class throws ClassNotFoundException (an Exception), while linkage
                // failures such as NoClassDefFoundError are Errors, so both catches below mark the
                // SDK as excluded.
                Class.forName(ACE_SDK_CLASS_NAME);
            } catch (Exception e) {
                isExcluded = true;
                Logger.debug("FatiguePlatform","AceManager isAceExclude exception return");
            } catch (Error e) {
                isExcluded = true;
                Logger.debug("FatiguePlatform","AceManager isAceExclude error return");
                e.printStackTrace();
            }
        }
        return isExcluded;
    }

    /**
     * 设置玩家信息，账号、区服或角色变化时通知ACE登录
     */
    public void setGameInfo(String userId, int serverId, String roleId, String token) {
        Logger.debug("FatiguePlatform","AceManager setGameInfo userId=" + userId + ", serverId=" + serverId + ", roleId=" + roleId + ", token=" + (token != null ? "***" : null));
        if (!initialized) {
            Logger.debug("FatiguePlatform","AceManager setGameInfo not init");
            return;
        }

        boolean needLogin = false;
        // The token is updated but does not set needLogin, so a token-only change reaches the SDK
        // only through later reports.
        if (this.token == null || !this.token.equals(token)) {
            this.token = token;
        }
        // A null cached userId always counts as changed. For example, calling setGameInfo(null, 0,
        // null, t) twice logs in both times, because the cache stays null.
        if (this.userId == null || !this.userId.equals(userId)) {
            this.userId = userId;
            needLogin = true;
        }
        // Because the field starts at 0, a first call with serverId 0 does not force a login by
        // itself.
        if (this.serverId != serverId) {
            this.serverId = serverId;
            needLogin = true;
        }
        if (this.roleId == null || !this.roleId.equals(roleId)) {
            this.roleId = roleId;
            needLogin = true;
        }

        if (needLogin) {
            Logger.debug("FatiguePlatform", "AceManager onUserLogin");
            //参数：类型、区服、账号id、角色id
            String user = userId;
            // A null userId is sent to the SDK as the text "null"; roleId is passed as it is, even
            // when null.
            if (user == null) {
                Logger.error("FatiguePlatform", "Error AceManager onUserLogin userId=" + user);
                user = "null";
            }
            TP2Sdk.onUserLogin(AceManager.USER_LOGIN_TYPE, serverId, user, roleId);
        }
    }

    /**
     * Reads the outer fields when each callback runs, so reports carry the latest setGameInfo
     * values. Type 1 is a detection result and type 2 a heartbeat; any other type is ignored, and
     * any exception, including a null decode result, is caught and printed.
     */
    private class TssReceiver implements TssInfoPublisher.TssInfoReceiver {
        @Override
        public void onReceive(int type, String tssInfo) {
            try {
                // 1：检测结果，2：心跳
                if (type == 1) {
                    String des_string = TP2Sdk.decTssInfo(tssInfo);
                    // A decoded value of "-1" is dropped without a report or a log.
                    if (des_string.equals("-1")) {
                        return;
                    }

                    // Only non-empty identity fields are added, but the decoded result is always
                    // added under the "ace" key.
                    Map<String, String> params = new HashMap<>();
                    if (!TextUtils.isEmpty(userId)) {
                        params.put(AceDfgaApi.KEY_USER_ID, userId);
                    }
                    if (!TextUtils.isEmpty(roleId)) {
                        params.put(AceDfgaApi.KEY_ROLE_ID, roleId);
                    }
                    if (serverId != 0) {
                        params.put(AceDfgaApi.KEY_SERVER_ID, String.valueOf(serverId));
                    }
                    params.put(AceDfgaApi.TYPE_ACE, des_string);
                    if (!TextUtils.isEmpty(token)) {
                        params.put(AceDfgaApi.KEY_SESSION_ID, token);
                    }
                    AceDfgaApi.INSTANCE.reportTencentAce(context, params);

                    Logger.debug("FatiguePlatform", String.format(Locale.getDefault(), "AceManager [TSS_INFO_TYPE_DETECT_RESULT TSS INFO]:%d|%s", type, des_string));
                    // The local log file under the external "log" directory is written only in
                    // debug builds and only when a context is known.
                    if (Logger.isDebug() && context != null) {
                        ApiClient.writeToFile(new File(context.getExternalFilesDir("log"), "function_ace_log.txt").getAbsolutePath(), String.format(Locale.getDefault(), "TSS_INFO_TYPE_DETECT_RESULT %d|%s", type, des_string));
                    }
                } else if (type == 2) {
                    // Heartbeats are decoded and logged but never reported.
                    String des_string = TP2Sdk.decTssInfo(tssInfo);
                    if (des_string.equals("-1")) {
                        return;
                    }
                    Logger.debug("FatiguePlatform", String.format(Locale.getDefault(), "AceManager [TSS_INFO_TYPE_HEARTBEAT TSS INFO]:%d|%s", type, des_string));
                    if (Logger.isDebug() && context != null) {
                        ApiClient.writeToFile(new File(context.getExternalFilesDir("log"), "function_ace_log.txt").getAbsolutePath(), String.format(Locale.getDefault(), "TSS_INFO_TYPE_HEARTBEAT %d|%s", type, des_string));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
