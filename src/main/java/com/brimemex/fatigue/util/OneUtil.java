/*
 * Reads the current user id, token and channel ids from SDKInfoSyncAPI on every call, passing null
 * each time, so nothing is cached here.
 */
package com.brimemex.fatigue.util;

import android.text.TextUtils;

import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

/**
 * 当前渠道登录信息，经 SDKInfoSyncAPI 取自 OneSDK（未接入时为 0 或 ""）
 */
public class OneUtil {

    public static String getUserId() {
        return SDKInfoSyncAPI.getUserId(null);
    }

    public static String getToken() {
        return SDKInfoSyncAPI.getUserToken(null);
    }

    public static int getChannelId() {
        return SDKInfoSyncAPI.getChannelId(null);
    }

    public static int getSubChannelId() {
        return SDKInfoSyncAPI.getSubChannelId(null);
    }

    public static boolean oneHasLogin() {
        // A null or empty user id counts as not logged in.
        return !TextUtils.isEmpty(getUserId());
    }
}
