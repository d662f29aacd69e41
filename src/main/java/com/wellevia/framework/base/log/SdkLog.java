/*
 * Wraps android.util.Log under one tag. Debug output depends on a process-wide flag, while
 * warnings and exceptions are always logged. The step, call and result helpers build their
 * messages and hand them to debug, so they print nothing while the flag is off, though the strings
 * are still built.
 */
package com.wellevia.framework.base.log;

import android.util.Log;

/**
 * 可开关的日志。debug 类日志仅在 setEnabled(true) 后输出，warn 与异常总是输出。
 * kv 为交替的键、值。
 */
public final class SdkLog {

    private static final String TAG = "BaseFramework";
    /**
     * Volatile, so a toggle made on one thread is seen by logging threads. It defaults to false.
     */
    private static volatile boolean enabled;

    private SdkLog() {
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logException(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }

    public static void logStep(String op, String key, String value) {
        debug(op + " step: " + key + "=" + value);
    }

    public static void logCall(String op, String[] kv) {
        debug(op + " call" + join(kv));
    }

    public static void logResult(String op, boolean success, String[] kv) {
        debug(op + (success ? " success" : " fail") + join(kv));
    }

    /**
     * Appends kv as pairs. An odd trailing key is dropped, and null gives an empty string.
     * Example: {"a","1","b"} yields " a=1".
     */
    private static String join(String[] kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; kv != null && i + 1 < kv.length; i += 2) {
            sb.append(' ').append(kv[i]).append('=').append(kv[i + 1]);
        }
        return sb.toString();
    }
}
