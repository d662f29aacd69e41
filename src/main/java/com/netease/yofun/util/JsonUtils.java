/*
 * Wraps Gson parsing so callers get null instead of an exception.
 */
package com.netease.yofun.util;

import com.google.gson.Gson;

/**
 * JSON 解析，内容无效时返回 null
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // A new Gson is built on every call.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
