/*
 * Shortens identifiers before they are logged.
 */
package com.wellevia.framework.base.log;

public final class LogMessages {

    private LogMessages() {
    }

    /**
     * 日志中隐藏 ID：保留首尾各 4 位，如 "abcd****wxyz"；8 位及以下全部隐藏
     */
    public static String mask(String value) {
        // Null and empty values become an empty string, not the mask.
        if (value == null || value.isEmpty()) {
            return "";
        }
        if (value.length() <= 8) {
            return "****";
        }
        // Length 9 is the shortest value that is cut, for example "123456789" becomes
        // "1234****6789".
        return value.substring(0, 4) + "****" + value.substring(value.length() - 4);
    }
}
