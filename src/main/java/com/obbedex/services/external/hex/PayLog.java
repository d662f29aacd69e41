/*
 * Thin static wrappers that tag every pay SDK message with one prefix and pass it to Logger at the
 * same level.
 */
package com.obbedex.services.external.hex;

/**
 * 支付 SDK 日志，统一加 [MatrixPay] 前缀后交给 Logger。
 */
public class PayLog {

    private static final String PREFIX = "[MatrixPay] ";

    public static void info(String msg) {
        Logger.info(PREFIX + msg);
    }

    public static void debug(String msg) {
        Logger.debug(PREFIX + msg);
    }

    public static void warn(String msg) {
        Logger.warn(PREFIX + msg);
    }

    public static void error(String msg) {
        Logger.error(PREFIX + msg);
    }
}
