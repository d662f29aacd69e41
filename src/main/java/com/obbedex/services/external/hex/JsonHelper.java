/*
 * Builds one shared Gson whose naming strategy calls keyOf and whose exclusion strategy drops
 * every field without @Expose2. fromJson and toJson both use that instance, so reading and writing
 * agree on the same keys and the same fields.
 */
package com.obbedex.services.external.hex;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * Maps server JSON onto reply classes. Only fields marked @Expose2 take part; the key is the one
 * given by JsonKey, SerializedName, SerializedName2, JsonName or JsonField, else the field name.
 */
public class JsonHelper {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    // Called for each field that is kept; the annotations, not Gson's usual
                    // naming, decide the key.
                    return keyOf(f);
                }
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Applies both when reading and when writing, and only the field's own
                    // annotation counts.
                    return f.getAnnotation(Expose2.class) == null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No class is excluded as a whole; selection happens field by field.
                    return false;
                }
            })
            .create();

    /**
     * The first match wins in a fixed order, so a field carrying both JsonKey and JsonField uses
     * JsonKey's value. With none of them, the Java field name is the key.
     */
    static String keyOf(Field f) {
        if (f.isAnnotationPresent(JsonKey.class)) {
            return f.getAnnotation(JsonKey.class).value();
        }
        if (f.isAnnotationPresent(SerializedName.class)) {
            return f.getAnnotation(SerializedName.class).value();
        }
        if (f.isAnnotationPresent(SerializedName2.class)) {
            return f.getAnnotation(SerializedName2.class).value();
        }
        if (f.isAnnotationPresent(JsonName.class)) {
            return f.getAnnotation(JsonName.class).value();
        }
        if (f.isAnnotationPresent(JsonField.class)) {
            return f.getAnnotation(JsonField.class).value();
        }
        return f.getName();
    }

    /**
     * Returns null for empty or malformed input.
     */
    public static Object fromJson(String json, Class<?> cls) {
        // Whitespace-only input also counts as blank, so Gson never sees it.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            // Any exception, including a type mismatch such as text where an int is expected, is
            // logged and turned into null.
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * The reverse of fromJson: only @Expose2 fields, under the same keys.
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
