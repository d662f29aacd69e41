/*
 * JSON helpers built on Gson that create a fresh Gson on each call. All but toJson exclude fields
 * lacking @Expose, so only annotated fields are written or read.
 */
package com.brimemex.fatigue.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtil2 {

   public static String toJson(Object object) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(object);
    }

    public static <T> String toJsonExposed(Object obj, Class<T> clz) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create();
        String jsonStr = gson.toJson(obj, clz);
        if(jsonStr == null){
            return "";
        }else{
            return jsonStr;
        }
    }

    public static <T> T fromJson2(String jsonStr, Class<T> clz) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create();
        // A null result, as for null or empty input, is replaced by a no-arg instance of clz; if
        // that instance cannot be created, the method returns null. Malformed JSON throws, since
        // nothing here catches it.
        T t = gson.fromJson(jsonStr, (Type) clz);
        if(t == null){
            try {
                t = clz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public static <T>T fromJsonType(String json, Type type) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create();
        T reason = null;
        try {
            // Parse failures are swallowed and reported as null.
            reason = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reason;
    }

}
