/*
 * Thin wrapper over android.util.Log with a debug switch that can only be turned on.
 */
package com.wellevia.unity.function.utils;

import android.util.Log;

/**
 * <p>日志工具：调试日志在setDebug()之后才输出，错误日志总是输出</p>
 */
public class LogUtil {
    /**
     * Not volatile, and nothing resets it. Once setDebug runs, debug output stays on for the life
     * of the process.
     */
    private static boolean isDebug = false;

    public static void setDebug() {
        isDebug = true;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
