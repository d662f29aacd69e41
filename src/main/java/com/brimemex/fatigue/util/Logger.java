/*
 * Wraps android.util.Log in static helpers that all end in debug, info, warn, error or
 * printException. debug and info print only when isDebug allows it, while warn, error and
 * printException always print.
 */
package com.brimemex.fatigue.util;

import android.util.Log;

/**
 * 防沉迷SDK日志：默认Tag为"FatiguePlatform"。调试日志仅在该Tag可输出DEBUG级别时打印
 * （adb shell setprop log.tag.FatiguePlatform DEBUG），警告与错误总是打印。
 */
public class Logger {
    private static final String TAG = "FatiguePlatform";

    public static boolean isDebug() {
        // Log.isLoggable defaults to INFO for a tag, so DEBUG output stays off until the tag's
        // level is lowered.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // The check uses TAG even when another tag is passed, so debug output for every tag
        // follows the FatiguePlatform setting.
        if (isDebug()) {
            // String.valueOf prints a null msg as the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDefault(String msg) {
        debug(TAG, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        error(TAG, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void printException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
