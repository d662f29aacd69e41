/*
 * Converts between JSON and objects with one shared Gson instance. Parse failures are logged and
 * become null, while serialization errors reach the caller.
 */
package com.wellevia.unity.function.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * <p>Json工具：只处理带@Expose注解的字段</p>
 */
public class GsonUtil {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * 解析失败返回null
     */
    public static Object fromJson(String json, Type type) {
        try {
            // A null json string makes Gson return null without throwing, the same result as a
            // parse failure.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e("wp_Function", "fromJson error: " + e.getMessage());
            return null;
        }
    }

    public static String getJsonString(Object object) {
        // Unlike fromJson, this does not catch exceptions, so serialization errors propagate.
        return GSON.toJson(object);
    }
}
