/*
 * Keeps a single agreed flag in private SharedPreferences and reports whether a network is
 * available.
 */
package com.brimemex.userterm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevia.framework.base.NetworkUtils;

/**
 * 用户协议本地记录。联网时由服务端按用户与协议版本判断是否需要弹窗，离线时使用本地记录。
 */
public class UserTermStorage {
    private static final String FILE_NAME = "sp_user_term_tips_cache_file";
    private static final String AGREE_KEY = "sp_user_term_tips_agree_key";

    /**
     * A null context is ignored; apply updates the in-memory value at once and writes the file in
     * the background.
     */
    public static void saveAgreed(Context context) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(AGREE_KEY, true).apply();
    }

    /**
     * False until saveAgreed has run once; nothing in this class clears the flag.
     */
    public static boolean hasAgreed(Context context, int channelId) {
        return getPreferences(context).getBoolean(AGREE_KEY, false);
    }

    public static boolean shouldFetchRemoteTips(Context context) {
        return NetworkUtils.getInstance(context).checkNetworkState();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Going through the application context gives the same preferences whichever context the
        // caller passes.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
