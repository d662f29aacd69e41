/*
 * Static Gson helpers. Every method except toJsonPlain builds a new Gson limited to
 * @Expose-annotated fields, so unannotated fields are neither written nor read. Each call creates
 * its own Gson and no state is shared between calls.
 */
package com.brimemex.userterm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonHelper {
    public static <T> String toJsonExposed(Object obj, Class<T> classOfT) {
        String tmp = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(obj, classOfT);
        // Callers always receive a non-null string.
        if (tmp == null) {tmp = "";}
        return tmp;
    }


    //返回空对象而不是null
    public static <T> T fromJsonOrNew(String json, Class<T> type) {
        // Gson returns null for null or empty input, which falls through to a default instance.
        // That needs an accessible no-argument constructor; if it fails, the trace is printed and
        // null is still returned. Malformed JSON throws here, unlike in fromJsonWithType.
        T t = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, (Type) type);
        if (null==t) {
            try {
                return type.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public static <T> T fromJsonWithType(String json, Type type) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        T obj = null;
        try {
            // Any parse or type error is caught and printed, and null is returned.
            obj = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static String toJsonPlain(Object obj) {
        // No @Expose filter here, so every non-transient field is written.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(obj);
    }
}
