/*
 * Decodes Base64 text with Android's decoder and returns an empty array, never null, for empty or
 * undecodable input.
 */
package com.wellevia.unity.function.utils;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Util {

    /**
     * Base64解码，空串或非法数据返回空数组（不返回null）
     */
    public static byte[] base64Decode(String data) {
        if (TextUtils.isEmpty(data)) {
            return new byte[0];
        }
        try {
            // Android's decoder throws IllegalArgumentException on malformed input, which is
            // caught below.
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
