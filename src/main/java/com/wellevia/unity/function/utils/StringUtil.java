/*
 * Replaces a null string with an empty one and returns any other string unchanged.
 */
package com.wellevia.unity.function.utils;

public class StringUtil {

    /**
     * null转为空字符串，避免回传Unity时出现null
     */
    public static String getNonNullString(String str) {
        return str == null ? "" : str;
    }
}
