/*
 * Makes random 32-character hex IDs by removing the four dashes from a random UUID.
 */
package com.wellevia.android.library.debugsdk.util;

import java.util.UUID;

public class DLogUtil {

    /**
     * 生成去掉横线的 32 位随机 UUID
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
