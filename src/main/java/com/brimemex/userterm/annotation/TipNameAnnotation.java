/*
 * Attaches two required strings, str_ID and type, to a field or a class, and runtime retention
 * keeps them readable through reflection.
 */
package com.brimemex.userterm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface TipNameAnnotation {
    String str_ID();
    String type();
}
