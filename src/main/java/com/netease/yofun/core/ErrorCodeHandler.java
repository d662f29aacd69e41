/*
 * Static holder for reactions to server error codes.
 */
package com.netease.yofun.core;

import android.content.Context;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.network.HttpDispatcher;

/**
 * 服务器错误码的处理
 */
public final class ErrorCodeHandler {

    private ErrorCodeHandler() {
    }

    /**
     * 1008：设备信息失效。清除保存的接入配置与签名密钥，下次初始化时重新获取
     */
    public static void handle1008() {
        HttpDispatcher.getInstance().setSignKey("");
        // Null before Api.init has run, in which case the saved config stays in place.
        Context context = Api.getInstance().getApplication();
        if (context != null) {
            // clear removes every key in that file, not only the config entries.
            context.getSharedPreferences(ApiInfo.SP_FILE_CONFIG, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
