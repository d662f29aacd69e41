/*
 * Turns an object into JSON with a new Gson built on each call; any field without @Expose is left
 * out.
 */
package com.brimemex.onesdk.bridge.utils;

import com.google.gson.GsonBuilder;

/**
 * 桥接JSON工具：只输出 @Expose 字段
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(object);
    }
}
