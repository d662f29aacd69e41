/*
 * Injects views into annotated fields by looking up each resource name at run time.
 */
package com.brimemex.userterm.util;

import android.view.View;

import com.brimemex.fatigue.util.ViewUtil;
import com.brimemex.userterm.annotation.TipNameAnnotation;

import java.lang.reflect.Field;

/**
 * 按 {@link TipNameAnnotation} 的资源名在 root 中查找控件并赋给 target 的字段
 */
public class ViewBinder {

    public static void bind(Object target, View root) {
        // getDeclaredFields covers only the target's own class, so annotated fields of a
        // superclass are not bound.
        for (Field field : target.getClass().getDeclaredFields()) {
            TipNameAnnotation annotation = field.getAnnotation(TipNameAnnotation.class);
            if (annotation == null) {
                continue;
            }
            int id = ViewUtil.getResourceId(root.getContext(), annotation.str_ID(), annotation.type());
            try {
                field.setAccessible(true);
                // A view that is not found is stored as null; a view of the wrong type makes set
                // throw IllegalArgumentException, which is not caught.
                field.set(target, root.findViewById(id));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
