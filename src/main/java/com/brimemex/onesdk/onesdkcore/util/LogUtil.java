/*
 * Thin static wrapper over android.util.Log with one process-wide flag that is checked on every d
 * call.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.util.Log;

/**
 * OneSDK 日志，调试日志仅在 setDebug(true) 后输出，警告与错误总是输出
 */
public final class LogUtil {

    private static boolean debug = false;

    private LogUtil() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null", as in w and e.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
