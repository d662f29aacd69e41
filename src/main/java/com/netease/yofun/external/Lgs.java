/*
 * Static log helpers that join any arguments into one message.
 */
package com.netease.yofun.external;

import android.util.Log;

/**
 * 接入层日志：参数以逗号连接，Throwable 附带堆栈
 */
public final class Lgs {

    private Lgs() {
    }

    public static void v(String tag, Object... args) {
        Log.v(tag, join(args));
    }

    public static void e(String tag, Object... args) {
        Log.e(tag, join(args));
    }

    /**
     * No arguments give an empty message.
     */
    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // For example v(tag, "onPay", 3) logs "onPay, 3"; a null argument becomes "null".
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }
}
