/*
 * Turns a request object into sorted string params in two steps: collect reads non-null instance
 * fields by reflection into a map keyed by field name, and encode turns each value into text
 * inside a TreeMap, which ApiClient both sends and signs.
 */
package com.brimemex.onesdk.onesdkcore.net;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 把请求对象的字段转为表单参数：字段名即参数名，数字与字符串原样，Map 等对象转为 JSON。
 * 结果按参数名排序，既是请求体也是签名的内容。
 */
public final class ParamsEncoder {

    private ParamsEncoder() {
    }

    /**
     * clazz 及其父类声明的非静态字段，值为 null 的略过
     */
    public static Map<String, Object> collect(Object object, Class<?> clazz) {
        Map<String, Object> values = new HashMap<>();
        // Walks from clazz up to, but not including, Object; superclasses come later, so when both
        // a subclass and a superclass declare a non-null field of one name, the superclass value
        // wins.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value != null) {
                        values.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure surfaces as an unchecked exception instead of a silently
                    // missing param.
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    public static TreeMap<String, String> encode(Map<String, Object> values) {
        TreeMap<String, String> params = new TreeMap<>();
        Gson gson = new Gson();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Strings, numbers and booleans become plain text, e.g. 5 gives 5 and true gives true;
            // anything else goes through Gson, so a Map of a to "1" becomes {"a":"1"}.
            params.put(entry.getKey(), value instanceof String || value instanceof Number || value instanceof Boolean
                    ? String.valueOf(value) : gson.toJson(value));
        }
        return params;
    }
}
